/*
 * Shows a settings menu as a list of SettingItemBean rows rendered by MineModuleAdapter. Row
 * clicks and the logout button share onClick, which dispatches on the view id to routed pages, an
 * update check or an exit confirmation. onCreate sets the layout, runs initData to read intent
 * extras and fill the rows, runs initView (the adapter needs those rows), then starts a silent
 * update check. checkUpdate creates the AppUpdater lazily and reuses it, and onDestroy releases
 * it. Each check result turns a "new" marker on the version row on or off.
 */
package com.quaralia.app.v820.main.usercenter

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.main.component.factory.ComponentFactory
import app.core.callback.ResponseCallback
import app.popup.DialogUtils
import base.frame.app.databinding.ActivitySystemSettingBinding
import app.util2.PageJumper
import com.quaralia.app.R
import com.quaralia.app.adapter.MineModuleAdapter
import com.quaralia.app.bean.SettingItemBean
import com.quaralia.app.bean.UpdateBean
import com.quaralia.app.impl.IMainMine
import com.quaralia.core.util.EpointAppManager
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.ui.baseactivity.FrmBaseActivity
import com.google.gson.JsonObject
import java.util.LinkedList
import lib.frame.core.service.util.AppUtil
import app.base.main.util.AppUpdater

@Route(path = "/activity/systemsetting")
open class SystemSettingActivity : FrmBaseActivity() {

    /**
     * Read from the intent in initData and forwarded to the other-settings page.
     */
    private var showLogout = false
    private var partTime = false
    private var binding: ActivitySystemSettingBinding? = null
    private var presenter: IMainMine.IPresenter? = null
    var adapter: MineModuleAdapter? = null
    /**
     * Insertion order in initData is the display order of the rows.
     */
    val settingItems: MutableList<SettingItemBean> = LinkedList()
    private var updateHelper: AppUpdater? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewBinding = ActivitySystemSettingBinding.inflate(layoutInflater)
        setLayout(viewBinding.root)
        binding = viewBinding
        initData()
        initView()
        checkUpdate(true)
    }

    open fun initData() {
        showLogout = intent.getBooleanExtra("show_logout", false)
        partTime = intent.getBooleanExtra("part_time",false)
        settingItems.apply {
            add(SettingItemBean(R.id.setting_item_safe, R.mipmap.all_btn_accountsecurity, getString(R.string.set_account_save)))
            add(SettingItemBean(R.id.setting_item_device, R.mipmap.personal_btn_device2, getString(R.string.manager_device), !partTime))
            // The login-settings row is added only when the "part_time" extra is true.
            if(partTime){
                add(SettingItemBean(R.id.setting_item_login, R.mipmap.all_btn_loginsetup, getString(R.string.setting_login), partTime))
            }
            add(SettingItemBean(R.id.setting_item_setting, R.mipmap.all_btn_othersettings, getString(R.string.user_center_other_setting), true))
            add(SettingItemBean(R.id.setting_item_version, R.mipmap.all_btn_update, getString(R.string.about_text_update)))
            add(SettingItemBean(R.id.setting_item_about, R.mipmap.all_btn_aboutus, getString(R.string.about_title)))
        }
    }

    open fun initView() {
        pageControl?.searchModel?.let {
            it.reset()
            it.setBackgroundColor(R.color.main_fragment_grey_background)
        }
        binding?.apply {
            // Shows the app's version name prefixed with "V", for example "V1.2.0".
            versionText.text = "V".plus(AppUtil.getVersionName(this@SystemSettingActivity))
            logoutButton.apply {
                visibility = View.VISIBLE
                // The logout button goes through the same dispatch as the list rows.
                setOnClickListener { onClick(this) }
            }
            recyclerView.layoutManager = LinearLayoutManager(context)
            // The adapter is created by name. A null result leaves the list without an adapter,
            // and an object of another type makes the cast throw.
            adapter = ComponentFactory.create("MineModuleAdapter", settingItems) as MineModuleAdapter?
            recyclerView.adapter = adapter
            // Dispatch depends on the clicked row view carrying one of the ids handled in onClick.
            adapter?.setOnItemClickListener { _, view, _ -> view?.let { onClick(it) } }
        }
    }

    open fun onClick(view: View) {
        when (view.id) {
            R.id.setting_item_device -> {
                PageJumper.openUrlDirect(this, getString(R.string.mini_devicelist))
            }

            R.id.setting_item_safe -> {
                PageRouter.getsInstance().build("/activity/securitysetting")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation(this)
            }

            R.id.setting_item_setting -> {
                PageRouter.getsInstance().build("/activity/othersetting")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                    .withBoolean("show_logout", showLogout).navigation(this)
            }

            R.id.setting_item_version -> {
                // Unlike the silent check in onCreate, this check shows loading and the result
                // dialog.
                checkUpdate(false)
            }

            R.id.setting_item_about -> {
                PageRouter.getsInstance().build("/activity/aboutActivity")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation(this)
            }

            R.id.setting_item_login -> {
                PageRouter.getsInstance().build("/activity/loginSettingActivity")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation(this)
            }

            R.id.btn_logout -> {
                // Only the confirm button exits the app. The cancel button has no listener.
                DialogUtils.showConfirmDialog(pageControl.context, pageControl.context.getString(R.string.prompt),
                    pageControl.context.getString(R.string.user_quit), { _, _ ->
                        EpointAppManager.getInstance().exitApp()
                    }, null)
            }
        }
    }

    override fun onDestroy() {
        pageControl?.onDestroy()
        // Clearing pageControl here is what the null check in checkUpdate's failure callback
        // guards against.
        pageControl = null
        presenter?.onDestroy()
        updateHelper?.release()
        updateHelper = null
        super.onDestroy()
    }

    /**
     * isSilence true means no loading text and no result dialog. The updater is only built when
     * pageControl exists.
     */
    open fun checkUpdate(isSilence: Boolean) {
        if (pageControl != null && updateHelper == null) {
            updateHelper = AppUpdater(pageControl)
            updateHelper?.apply {
                setAutoCheck(true)
                setShowResult(true)
            }
        }
        updateHelper?.setShowLoading(!isSilence)
        // A new request starts only when no check is already running, so repeated taps do not
        // stack requests.
        if (updateHelper == null || !updateHelper!!.isChecking()) {
            if (!isSilence) {
                showLoading(getString(R.string.about_checkupdate))
            }
            updateHelper?.requestUpdate( object :ResponseCallback<UpdateBean>{
                override fun onResponse(bean: UpdateBean?) {
                    hideLoading()
                    // If the screen was destroyed meanwhile, updateHelper is null and processing
                    // stops after loading is hidden.
                    val helper =  updateHelper ?: return
                    for (it in settingItems) {
                        if (it.viewId == R.id.setting_item_version) {
                            val hasVersion = helper.hasNewVersion()
                            // Refresh only when the "new" marker no longer matches the check result
                            if (it.rightIcon == -1) {
                                if (!hasVersion) {
                                    continue
                                }
                            } else {
                                if (hasVersion) {
                                    continue
                                }
                            }
                            if (hasVersion) {
                                it.rightIcon = R.mipmap.settings_icon_new
                            } else {
                                it.rightIcon = -1
                            }
                            // The list is redrawn only when the marker actually changed.
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    if (!isSilence) {
                        updateHelper?.showCheckResult()
                    }

                }

                override fun onFailure(
                    code: Int,
                    message: String?,
                    response: JsonObject?
                ) {
                    // Skipped after onDestroy has cleared pageControl, so no hint is shown on a
                    // dead screen.
                    if (pageControl != null) {
                        hideLoading()
                        pageControl.setHint(message)
                    }
                }

            })
        }
    }

}
