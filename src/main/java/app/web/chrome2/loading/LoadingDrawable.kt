/*
 * Draws a 270-degree stroked arc whose start angle a repeating linear animator turns from 0 to 360
 * degrees once a second. Each animation step stores the angle and invalidates the drawable so that
 * draw repaints it. start, stop and isRunning map onto the animator. The Builder makes a
 * round-capped blue arc 3dp wide.
 */
package app.web.chrome2.loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * 转动的圆弧加载图；Builder 的 style 目前只有 0（默认）
 */
class LoadingDrawable private constructor(strokeWidth: Float, color: Int) : Drawable(), Animatable {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
        this.color = color
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    private var angle = 0f
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            angle = it.animatedValue as Float
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        // The oval is inset by half the stroke width because a stroke is centred on its path;
        // without the inset the arc's outer half would be clipped at the bounds. At density 2 the
        // 3dp stroke is 6px, so the inset is 3px.
        val inset = paint.strokeWidth / 2
        oval.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        canvas.drawArc(oval, angle, 270f, false, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun start() = animator.start()

    /**
     * cancel leaves angle at its last value, so a stopped drawable keeps showing the arc where it
     * stopped.
     */
    override fun stop() = animator.cancel()

    override fun isRunning() = animator.isRunning

    class Builder(private val context: Context, private val style: Int) {
        fun build(): LoadingDrawable =
            LoadingDrawable(3 * context.resources.displayMetrics.density, Color.parseColor("#FF1677FF"))
    }
}
