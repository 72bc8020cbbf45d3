/*
 * Builds a tip on show() from whatever the setters last stored: a TextView with padding, a rounded
 * background and an optional start icon. The tip is added to the parent set by attachTo, with
 * layout params that suit that parent's type. Its removal is posted to the main looper to run
 * duration milliseconds later, and when cancelable a tap removes it sooner. Values are read only
 * inside show(), so setters called afterwards change the next tip and not the one on screen, and
 * each show() adds a new view.
 */
package lib.core.ui.tips

import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * A short tip bar shown over the top of a layout: a line of text (with an optional icon) on a
 * rounded background, a given distance from the top, removed after its duration or, when
 * cancelable, on a tap.
 */
class TipView {
    private var message: CharSequence? = null
    private var textColor = 0xFF333333.toInt()
    private var backgroundColor = 0xFFFFFFFF.toInt()
    private var cancelable = true
    /**
     * Converted to pixels in show(), where it becomes the tip's top margin whatever the parent
     * type.
     */
    private var offsetDp = 0
    private var duration = 2000L
    /**
     * Zero means no icon; a non-zero id is drawn only while showIcon is true.
     */
    private var iconRes = 0
    private var showIcon = true
    private var parent: ViewGroup? = null

    fun setMessage(message: CharSequence?) { this.message = message }

    fun setTextColor(color: Int) { textColor = color }

    fun setBackgroundColor(color: Int) { backgroundColor = color }

    fun setCancelable(cancelable: Boolean) { this.cancelable = cancelable }

    fun setOffsetDp(offsetDp: Int) { this.offsetDp = offsetDp }

    /**
     * Milliseconds, widened to Long because postDelayed takes a long delay.
     */
    fun setDuration(duration: Int) { this.duration = duration.toLong() }

    fun setIcon(iconRes: Int) { this.iconRes = iconRes }

    fun setShowIcon(showIcon: Boolean) { this.showIcon = showIcon }

    fun attachTo(parent: ViewGroup): TipView {
        this.parent = parent
        return this
    }

    fun show() {
        // Without attachTo, nothing is shown and nothing is posted.
        val container = parent ?: return
        val context = container.context
        val dm = context.resources.displayMetrics
        // Converts dp to pixels for this display and truncates the result; at density 2.0, dp(16)
        // gives 32.
        fun dp(v: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), dm).toInt()
        val tip = TextView(context).apply {
            text = message
            setTextColor(textColor)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(16), dp(10), dp(16), dp(10))
            compoundDrawablePadding = dp(8)
            if (showIcon && iconRes != 0) setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            background = GradientDrawable().apply {
                setColor(backgroundColor)
                cornerRadius = dp(4).toFloat()
            }
        }
        // RelativeLayout and FrameLayout parents get horizontal centring, by a rule or by gravity;
        // any other parent gets plain margin params, so there only the top margin is set.
        val params: ViewGroup.LayoutParams = when (container) {
            is RelativeLayout -> RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                topMargin = dp(offsetDp)
            }
            is FrameLayout -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
                topMargin = dp(offsetDp)
            }
            else -> ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(offsetDp)
            }
        }
        container.addView(tip, params)
        // The same Runnable serves both the tap and the timer.
        val remove = Runnable { container.removeView(tip) }
        if (cancelable) tip.setOnClickListener { remove.run() }
        Handler(Looper.getMainLooper()).postDelayed(remove, duration)
    }
}
