/*
 * Builds a page shell around one inflated root layout holding a toolbar container, a refresh
 * layout and a content container. beforeInit, called from BaseLazyFragment.onViewCreated, attaches
 * the toolbar, creates the ToolbarHelper (which applies the page settings) and then sets the
 * refresh switches. Subclass content is bound through viewBindingProperty or
 * overrideViewBindingProperty, whose binders inflate it into rootBinding.contentContainer.
 * rootBinding, toolbarBinding and pageSettingsBean are lazy, so each is made once per fragment
 * instance, on first read.
 */
package app.ui.base

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.common.base.mvvm.databinding.RootBinding
import app.ui.binding.ToolbarBinding
import com.quaralia.base.ui.statusbar.StatusBarUtils
import app.frame.page.web.settings.PageSettings
import app.ui.toolbar.ToolbarHelper
import com.quaralia.base.mvvm.view.BaseControlActivity
import com.quaralia.base.mvvm.view.FragmentViewBindingProperty

abstract class BaseToolbarFragment : BaseLazyFragment() {
    /**
     * Set in generateToolbar; reading it before beforeInit has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarHelper: ToolbarHelper
    private object FragmentInflater : (Fragment) -> LayoutInflater {
        override fun invoke(p1: Fragment): LayoutInflater {
            return LayoutInflater.from(p1.context)
        }

    }

    private object DefaultFragmentInflater : (Fragment) -> LayoutInflater {
        override fun invoke(p1: Fragment): LayoutInflater {
            return LayoutInflater.from(p1.context)
        }
    }

    /**
     * Content binder that appends the inflated view after whatever contentContainer already holds.
     */
    fun <F : Fragment, V : ViewBinding> viewBindingProperty(
        viewBinder: (LayoutInflater) -> V,
        viewProvider: (F) -> LayoutInflater = FragmentInflater
    ): FragmentViewBindingProperty<F, V> {
        return FragmentViewBindingProperty(ToolbarAddingBinder(viewBinder, viewProvider, this))
    }

    /**
     * Content binder that clears contentContainer before adding, so the new view becomes its only
     * child.
     */
    fun <F : Fragment, V : ViewBinding> overrideViewBindingProperty(
        viewBinder: (LayoutInflater) -> V,
        viewProvider: (F) -> LayoutInflater = DefaultFragmentInflater
    ): FragmentViewBindingProperty<F, V> {
        return FragmentViewBindingProperty(ToolbarReplacingBinder(viewBinder, viewProvider, this))
    }

    private class ToolbarAddingBinder<F : Fragment, V : ViewBinding>(
        private val viewBinder: (LayoutInflater) -> V,
        private val viewProvider: (F) -> LayoutInflater,
        private val baseFragment: BaseToolbarFragment
    ) :
        (F) -> V {
        override fun invoke(fragment: F): V {
            val v = viewBinder.invoke(viewProvider(fragment))
            baseFragment.rootBinding.contentContainer.addView(v.root)
            return v
        }
    }

    private class ToolbarReplacingBinder<F : Fragment, V : ViewBinding>(
        private val viewBinder: (LayoutInflater) -> V,
        private val viewProvider: (F) -> LayoutInflater,
        private val baseFragment: BaseToolbarFragment
    ) :
        (F) -> V {
        override fun invoke(fragment: F): V {
            val v = viewBinder.invoke(viewProvider(fragment))
            baseFragment.rootBinding.contentContainer.removeAllViews()
            baseFragment.rootBinding.contentContainer.addView(v.root)
            return v
        }
    }

    override fun beforeInit() {
        generateToolbar()
        // 上拉加载，下拉刷新开关设置
        rootBinding.refreshLayout.run {
            // Example: the fragment asks for refresh and a host BaseControlActivity also enables
            // it, so the flag ends up false here; a host of any other type leaves the fragment's
            // own choice as is.
            var isRefreshLayoutEnable = enableRefresh()
            // 宿主Activity已开启刷新时，Fragment内不再开启
            if (activity is BaseControlActivity && isRefreshLayoutEnable) {
                isRefreshLayoutEnable = !(activity as BaseControlActivity).enableRefresh()
            }
            // Load-more and pull-to-refresh are always switched together from the same flag.
            setEnableLoadMore(isRefreshLayoutEnable)
            setEnableRefresh(isRefreshLayoutEnable)
        }

    }

    open fun generateToolbar() {
        // toolbarBinding.root is added as a child here; the ToolbarHelper constructor then runs
        // initToolbar on it.
        rootBinding.toolbarContainer.addView(toolbarBinding.root)
        toolbarHelper = ToolbarHelper(toolbarBinding, pageSettingsBean)
    }

    override fun onResume() {
        // 设置statusBar的颜色
        updateStatusBar()
        // The status bar font is set before super.onResume, so it is applied before any lazy
        // first-load setup runs.
        super.onResume()
    }

    override fun provideContentView(): View {
        return rootBinding.root
    }

    /**
     * 页面配置
     * 注释掉providePageSettings的实现，则会使用默认配置
     * @return PageSettings
     */
    open fun providePageSettings(): PageSettings {
        return PageSettings()
    }

    /**
     * 是否使用上拉加载，下拉刷新的功能
     * 默认false,关闭
     * @return Boolean
     */
    open fun enableRefresh(): Boolean {
        return false
    }

    /**
     * 更新状态栏
     */
    fun updateStatusBar() {
        // Nothing changes when the settings disable the status bar or when the fragment has no
        // activity.
        if (pageSettingsBean.isStatusBarEnabled) {
            activity?.run {
                if (pageSettingsBean.isDarkStatusBar) {
                    StatusBarUtils.setStatusBarDarkFont(this)
                } else {
                    StatusBarUtils.setStatusBarLightFont(this)
                }
            }
        }
    }

    /**
     * Inflated with the fragment's context on first read, so it must first be read once the
     * fragment is attached.
     */
    val rootBinding: RootBinding by lazy {
        RootBinding.inflate(LayoutInflater.from(context))
    }

    val toolbarBinding: ToolbarBinding by lazy {
        ToolbarBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * providePageSettings runs only on the first read, so the settings stay fixed for this
     * fragment instance.
     */
    val pageSettingsBean: PageSettings by lazy {
        providePageSettings()
    }

}
