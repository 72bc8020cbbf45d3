package app.frame.page.web.settings

import androidx.annotation.AnimRes

/**
 * 页面的外观设置：工具栏、状态栏、嵌套、返回与关闭按钮、退出动画等
 */
data class PageSettings(
    val showToolbar: Boolean = true,
    val hasStatusBar: Boolean = true,
    val isDarkStatusBar: Boolean = true,
    val fitStatusBar: Boolean = false,
    val isNested: Boolean = false,
    val immersiveStatusBar: Boolean = false,
    val useImmersionBar: Boolean = false,
    val smartEnablePlaceholder: Boolean = false,
    val enableSupportScreenshot: Boolean = false,
    val enableSwipeRefreshLayout: Boolean = false,
    val swipeBackEnabled: Boolean = true,
    val needDelegate: Boolean = true,
    val isRootPage: Boolean = false,
    val isShowBack: Boolean = true,
    val isShowClose: Boolean = true,
    @AnimRes val exitAnim: Int = -1,
) {
    val isStatusBarEnabled: Boolean get() = hasStatusBar
}
