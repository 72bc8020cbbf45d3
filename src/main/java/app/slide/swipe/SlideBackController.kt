/*
 * Follows one touch gesture from DOWN to UP. While a slide that began at the left edge is in
 * progress, it drags the window content right, and it finishes the activity if the gesture ends
 * far enough right. Callers feed it touch events and skip normal dispatch when it returns true.
 */
package app.slide.swipe

import android.app.Activity
import android.view.MotionEvent

/**
 * 从屏幕左缘向右滑动超过三分之一屏宽时关闭页面
 */
class SlideBackController(private val activity: Activity) {
    private var horizontalSlide = true
    private var floatingVisible = false
    private var startX = -1f
    private var sliding = false

    fun setHorizontalSlide(enable: Boolean) {
        horizontalSlide = enable
    }

    /**
     * 浮窗模式下滑动返回交给浮窗面板处理，这里不再关闭页面
     */
    fun setFloatingVisible(visible: Boolean) {
        floatingVisible = visible
    }

    /**
     * @return true 表示事件已被滑动返回消费
     */
    fun handleTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null || !horizontalSlide || floatingVisible) return false
        val width = activity.window.decorView.width
        val edge = EDGE_DP * activity.resources.displayMetrics.density
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.rawX
                // The edge is 24 dp in px, so at density 3 a DOWN counts only within 72 px of the
                // left. DOWN itself is never consumed, so children still see it.
                sliding = ev.rawX <= edge
            }
            MotionEvent.ACTION_MOVE -> if (sliding) {
                activity.window.decorView.translationX = (ev.rawX - startX).coerceAtLeast(0f)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (sliding) {
                sliding = false
                activity.window.decorView.translationX = 0f
                // Only UP can finish the activity. At width 1080 the finger must travel more than
                // 360 px; CANCEL just snaps the window back.
                if (ev.actionMasked == MotionEvent.ACTION_UP && width > 0 && ev.rawX - startX > width / 3f) {
                    activity.finish()
                }
                return true
            }
        }
        return false
    }

    companion object {
        private const val EDGE_DP = 24
    }
}
