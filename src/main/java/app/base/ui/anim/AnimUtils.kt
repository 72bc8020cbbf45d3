/*
 * Default page change: the new page slides in from the right and the old one slides out to the
 * left.
 */
package app.base.ui.anim

import com.quaralia.ec.R

/**
 * 页面切换的默认动画：右侧滑入、向左滑出
 */
object AnimUtils {
    @JvmStatic
    fun defaultEnterAnim() = R.anim.base_slide_in_from_right

    @JvmStatic
    fun defaultExitAnim() = R.anim.base_slide_out_to_left
}
