/*
 * Covers a container with grey placeholder blocks until hide is called. attach stacks one block
 * per module in a vertical column on a white overlay, adds the overlay to the parent as its
 * full-size last child and can pulse the column's alpha. hide cancels the stored animator, then
 * removes the overlay.
 */
package com.quaralia.ec.ui.skeleton

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * 页面渲染完成前盖在内容上的骨架屏：每个模块一块灰色占位，可带呼吸动画
 */
class ECSkeletonLayout(context: Context) : FrameLayout(context) {
    private var animator: ValueAnimator? = null

    fun hide() {
        // Cancelling first stops the infinitely repeating animator, which would otherwise keep
        // running on the removed column.
        animator?.cancel()
        (parent as? ViewGroup)?.removeView(this)
    }

    companion object {
        private const val DEFAULT_HEIGHT_DP = 80

        /**
         * modList 为骨架屏配置的各模块，取其 "height"（dp，缺省 80）为占位块高度；为空时整块占位
         */
        @JvmStatic
        fun attach(context: Context, parent: ViewGroup, animated: Boolean, modList: List<Map<String, Any>>?): ECSkeletonLayout {
            val layout = ECSkeletonLayout(context)
            layout.setBackgroundColor(Color.WHITE)
            val density = context.resources.displayMetrics.density
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            // Each height comes from a Number (truncated by toInt), then from a numeric string
            // such as "120", else 80; a null or empty list gives a single -1 entry, meaning one
            // block that fills the whole height.
            val heights = if (modList.isNullOrEmpty()) listOf(-1)
            else modList.map { (it["height"] as? Number)?.toInt() ?: it["height"]?.toString()?.toIntOrNull() ?: DEFAULT_HEIGHT_DP }
            for (height in heights) {
                val block = View(context).apply { setBackgroundColor(Color.parseColor("#FFEFEFEF")) }
                // A negative height fills the column; otherwise dp is scaled by density, so 80 at
                // density 3 gives 240 px, with 36 px side margins and a 24 px top margin.
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    if (height < 0) LinearLayout.LayoutParams.MATCH_PARENT else (height * density).toInt()
                )
                params.setMargins((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), 0)
                column.addView(block, params)
            }
            layout.addView(column)
            parent.addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            if (animated) {
                layout.animator = ObjectAnimator.ofFloat(column, "alpha", 1f, 0.4f).apply {
                    duration = 800
                    repeatMode = ValueAnimator.REVERSE
                    repeatCount = ValueAnimator.INFINITE
                    start()
                }
            }
            return layout
        }
    }
}
