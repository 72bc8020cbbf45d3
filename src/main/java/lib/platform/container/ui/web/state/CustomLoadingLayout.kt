package lib.platform.container.ui.web.state

import android.content.Context
import android.widget.FrameLayout
import app.core.base.web.chrome.state.LoadingStateView

/**
 * 接入方提供的加载中页
 */
abstract class CustomLoadingLayout(context: Context) : FrameLayout(context), LoadingStateView
