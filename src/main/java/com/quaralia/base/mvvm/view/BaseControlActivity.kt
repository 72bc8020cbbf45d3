/*
 * A base activity that builds a shared root layout, with toolbar, refresh and content containers,
 * and applies page settings before subclasses initialise. beforeInit sets the orientation, the
 * status bar style, the toolbar and whether refresh is enabled, in that order. It reads all of
 * these from pageSettingsBean, which comes from the overridable providePageSettings on first use.
 * The root layout serves as the content view. Subclass bindings made with viewBindingProperty are
 * inflated lazily and attached to its content container.
 */
package com.quaralia.base.mvvm.view

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import lib.shared.ui.page.settings.PageSettingsBean
import app.common.base.mvvm.databinding.RootBinding
import app.ui.binding.ToolbarBinding
import app.ui.toolbar.ToolbarHelper
import com.quaralia.base.ui.statusbar.StatusBarUtils

/**
 * @description 控制类 [SuperBaseActivity] 子类触发的UI行为。
 * 例如：[toolbarBinding]、[toolbarHelper]
 */
abstract class BaseControlActivity : SuperBaseActivity() {

    val rootBinding by lazy { RootBinding.inflate(layoutInflater) }

    /**
     * Assigned only in generateToolbar during beforeInit; reading it earlier throws.
     */
    lateinit var toolbarHelper: ToolbarHelper

    /**
     * Built once on first access, so an override of providePageSettings is called only once.
     */
    val pageSettingsBean by lazy { providePageSettings() }

    val toolbarBinding by lazy { ToolbarBinding.inflate(layoutInflater) }

    open fun providePageSettings() = PageSettingsBean()
    /**
     * 开启刷新功能
     */
    open fun enableRefresh(): Boolean {
        return false
    }
    /**
     * 生成Toolbar
     */
    private fun generateToolbar() {
        // The toolbar view is put into the root layout's container before the helper that drives
        // it is created.
        rootBinding.toolbarContainer.addView(toolbarBinding.root)
        toolbarHelper = ToolbarHelper(toolbarBinding, pageSettingsBean)
    }

    /**
     *设置当前页面方向
     */
    private fun setOrientation() {
        // An int extra named orientation takes priority over the page setting, and the page
        // setting is also its fallback default.
        if (intent.hasExtra("orientation")) {
            requestedOrientation = intent.getIntExtra("orientation", pageSettingsBean.screenOrientation())
        } else {
            requestedOrientation = pageSettingsBean.screenOrientation()
        }
    }

    /**
     * 生成 ContentView
     */
    override fun provideContentView(): View = rootBinding.root

    /**
     * 初始化之前的准备动作
     */
    override fun beforeInit(): Boolean {
        setOrientation()
        updateStatusBar()
        generateToolbar()
        // Refresh stays disabled unless a subclass overrides enableRefresh to return true.
        rootBinding.refreshLayout.setEnableRefresh(enableRefresh())
        return true
    }
    /**
     * 设置当前状态栏模式
     */
    fun updateStatusBar() {
        // Hiding the bar and choosing the font colour are independent, so a page can hide the bar
        // and still pick dark or light font.
        if (pageSettingsBean.hideStatusBar()) StatusBarUtils.hideStatusBar(this)
        if (pageSettingsBean.darkStatusBarFont()) {
            StatusBarUtils.setStatusBarDarkFont(this)
        } else {
            StatusBarUtils.setStatusBarLightFont(this)
        }
    }

    override fun finish() {
        super.finish()
        // The custom transition is applied only when both animations are set; if either is -1, the
        // transition is left alone.
        if (-1 != pageSettingsBean.enterAnim() && -1 != pageSettingsBean.exitAnim()) {
            overridePendingTransition(pageSettingsBean.enterAnim(), pageSettingsBean.exitAnim())
        }
    }



    /**
     * 获取ViewBinding的生产方式
     *
     * 使用方式: private val binding by viewBindingProperty(LoginActivityBinding::inflate)
     *
     * @param viewProvider 将Activity转换为inflater
     * @param viewBinder 将inflater转换为ViewBinding
     */
    inline fun <A : FragmentActivity, reified V : ViewBinding> viewBindingProperty(
            noinline viewBinder: (LayoutInflater) -> V,
            crossinline viewProvider: (A) -> LayoutInflater = { activity ->
                LayoutInflater.from(activity)
            }
    ): ActivityViewBindingProperty<A, V> =
            ActivityViewBindingProperty { activity: A ->
                viewBinder(viewProvider(activity)).apply {
                    // Each time viewBinder runs, the new binding's root is added to the content
                    // container. So the first read of the delegate both inflates and attaches the
                    // page layout. By default, the inflater comes from LayoutInflater.from on the
                    // activity.
                    rootBinding.contentContainer.addView(this.root)
                }
            }




}
