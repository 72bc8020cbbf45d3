/*
 * Lets the user pick an app language and keeps it only if a tab-list reload succeeds. Tapping a
 * row stores its code in selectedLocale and enables the toolbar save button when the code differs
 * from the cached language. save sets the locale and starts loadTabList. observeData then either
 * switches to the main activity on a fresh task or restores savedLocale with an error toast.
 * Meanwhile observeViewState shows a loading dialog while loads are pending.
 */
package com.quaralia.valvirio.features.setting.view

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaralia.app.R
import com.quaralia.app.databinding.WplActivitySettingLanguageBinding
import mobile.platform.ui.widget.recycler.OnItemClickListener
import com.quaralia.base.mvvm.view.ActivityViewBindingProperty
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import app.core.main.component.factory.ComponentFactory
import com.quaralia.valvirio.base.WplBaseActivity
import com.quaralia.valvirio.features.setting.adapter.WplLanguageSettingAdapter
import com.quaralia.valvirio.service.provider.IWplLanguageServiceProvider
import com.quaralia.valvirio.widget.view.WplTBTextView
import app.tab.TabListViewModel
import app.util2.LocaleManager
import service.locator.ServiceLocator

@Route(path = "/activity/languages")
class WplLanguageSettingActivity : WplBaseActivity() {

    /**
     * The inflated layout is added into the base activity's content container rather than used as
     * the content view.
     */
    private val bindingProperty = ActivityViewBindingProperty { activity: FragmentActivity ->
        WplActivitySettingLanguageBinding.inflate(LayoutInflater.from(activity)).apply {
            rootBinding.contentContainer.addView(root)
        }
    }

    private val binding: WplActivitySettingLanguageBinding by bindingProperty

    private val viewModel by generateViewModel { TabListViewModel::class.java }

    // 语言名称列表
    private var languageNames: Array<String>? = null

    // 当前语言
    private var savedLocale: String = ""

    // 选择的语言
    private var selectedLocale: String = ""

    // 语言列表适配器
    private var adapter: WplLanguageSettingAdapter? = null

    private val languageService =
        ServiceLocator.findService(IWplLanguageServiceProvider::class.java)


    override fun initView() {
        toolbarHelper.setTitle(getString(R.string.wpl_setting_language_title))
        // Save starts non-clickable and is enabled only when a tap picks a language other than the
        // saved one.
        nbRight = WplTBTextView(this).apply {
            text = getString(R.string.save)
            setOnClickListener { save() }
            isClickable = false
        }
        toolbarHelper.addRightView(nbRight, -1)
        binding.rvLanguage.layoutManager = LinearLayoutManager(this)
        binding.rvLanguage.addItemDecoration(DividerItemDecoration(this, 1))
    }

    override fun initData() {
        savedLocale = LocaleManager.getCachedLanguage()
        languageNames = resources.getStringArray(R.array.wpl_language_name)
        // The adapter comes from ComponentFactory under this key. If the result is null, the list
        // stays empty and no listener is attached.
        adapter = ComponentFactory.create(
            "LanguageSettingAdapter",
            languageNames as Array<String>,
            savedLocale
        ) as WplLanguageSettingAdapter?
        binding.rvLanguage.adapter = adapter
        adapter?.listener = OnItemClickListener { parent, view, position ->
            if (view != null) {
                // The tag holds the language code set by the adapter.
                selectedLocale = view.tag.toString()
                // Tapping back to the saved language disables save again.
                nbRight.isClickable = !TextUtils.equals(savedLocale, selectedLocale)
            }
        }
    }

    override fun observeData() {
        viewModel.tabListLiveData.observe(this) {
            if (it) {
                // 数据获取成功，切换语言
                LocaleManager.applyAppLocale()
                languageService?.changeLanguage(selectedLocale)
                // NEW_TASK with CLEAR_TASK discards the current back stack, including this screen,
                // before opening the main activity.
                PageRouter.getsInstance()
                    .build("/activity/mainActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation()
                return@observe
            }
            // 数据获取失败，切换语言失败，恢复原有语言
            toast(getString(R.string.wpl_setting_language_set_error))
            // The locale was already changed in save, so a failed load must put the cached one
            // back.
            LocaleManager.setLanguage(savedLocale)
        }
    }

    lateinit var nbRight: TextView
    override fun observeViewState() {
        viewModel.loadingCountLiveData.observe(this) {
            // The dialog stays up while the count is positive and is hidden once it reaches zero.
            if (it > 0) {
                showLoading(getString(R.string.wpl_setting_language_loading))
            } else {
                hideLoading()
            }
        }
    }

    private fun save() {
        // The language is set before loading so observeData can keep it on success or revert it on
        // failure.
        LocaleManager.setLanguage(selectedLocale)
        viewModel.loadTabList()
    }
}
