package lib.platform.container.ui.web.state

import android.content.Context
import android.widget.FrameLayout
import app.core.base.web.chrome.state.ErrorStateView

/**
 * 接入方提供的加载失败页
 */
abstract class CustomErrorLayout(context: Context) : FrameLayout(context), ErrorStateView
