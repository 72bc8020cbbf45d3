package app.frame.page.web.settings

import android.content.pm.ActivityInfo
import androidx.annotation.AnimRes
import com.quaralia.core.ui.page.PageAnimations

/**
 * 页面的外观设置：工具栏、状态栏、嵌套、返回与关闭按钮、退出动画等
 */
data class PageSettings(
    var showToolbar: Boolean = true,
    private val hasStatusBar: Boolean = true,
    var isDarkStatusBar: Boolean = true,
    var fitStatusBar: Boolean = false,
    val isNested: Boolean = false,
    var immersiveStatusBar: Boolean = false,
    val useImmersionBar: Boolean = false,
    val smartEnablePlaceholder: Boolean = false,
    val enableSupportScreenshot: Boolean = false,
    var enableSwipeRefreshLayout: Boolean = false,
    val swipeBackEnabled: Boolean = true,
    val needDelegate: Boolean = true,
    val isRootPage: Boolean = false,
    val isShowBack: Boolean = true,
    val isShowClose: Boolean = true,
    @AnimRes private val exitAnim: Int = -1,
    // The settings of an activity (PageSettingsBean): navigation bar, bar heights (-1 hides the
    // status bar), orientation and the transition shown when it finishes.
    var showNavbar: Boolean = true,
    val statusBarHeight: Int = 0,
    val navigationHeight: Int = 0,
    val orientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
    @AnimRes private val enterAnim: Int = -1,
) {
    val isStatusBarEnabled: Boolean get() = hasStatusBar
    val isToolbarVisible: Boolean get() = showToolbar && showNavbar
    /** The page lies under a transparent status bar and the toolbar keeps the bar's height free. */
    val isStatusBarOverlay: Boolean get() = immersiveStatusBar && fitStatusBar
    private var cacheEnabled = true

    /** Transitions of the pages that an activity pushes and pops. */
    var pushEnterAnim: Int = PageAnimations.pushEnterAnim()
    var pushExitAnim: Int = PageAnimations.pushExitAnim()
    var popEnterAnim: Int = PageAnimations.popEnterAnim()
    var popExitAnim: Int = PageAnimations.popExitAnim()

    fun screenOrientation(): Int = orientation
    fun hideStatusBar(): Boolean = !hasStatusBar || statusBarHeight < 0
    fun darkStatusBarFont(): Boolean = isDarkStatusBar
    fun enterAnim(): Int = enterAnim
    fun exitAnim(): Int = exitAnim
    fun isAppearBack(): Boolean = isShowBack
    fun setToolbarVisible(visible: Boolean) { showToolbar = visible }
    fun setShowNavBar(show: Boolean) { showNavbar = show }
    fun setDarkNavText(dark: Boolean) { isDarkStatusBar = dark }
    fun setImmersive(immersive: Boolean) { immersiveStatusBar = immersive }
    fun setLayoutUnderStatusBar(under: Boolean) { fitStatusBar = !under }
    fun setRefreshEnabled(enabled: Boolean) { enableSwipeRefreshLayout = enabled }
    fun setCacheEnabled(enabled: Boolean) { cacheEnabled = enabled }

    companion object {
        /** 5431: the settings' own push and pop transitions, 5432: the frame's [PageAnimations]. */
        var animStyle: Int = 5431
    }
}
