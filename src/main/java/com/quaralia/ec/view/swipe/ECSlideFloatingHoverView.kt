/*
 * Full-size overlay that turns a drag starting near the left edge into a slide effect and a
 * quarter-circle panel in the bottom-right corner. The host forwards touches to handleTouch, which
 * records the start x, derives floatingShowProgress and slidingShowProgress from horizontal
 * travel, and tracks whether the finger is inside the panel radius. It vibrates on entering the
 * panel and fires onHoverCallback on release inside it. onDraw shifts slidingBitmap by
 * slidingShowProgress and moves the panel in from the corner by floatingShowProgress.
 */
package com.quaralia.ec.view.swipe

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import app.common.AppContext
import app.common.device.DensityUtil
import app.common.device.PermissionHelper
import com.quaralia.ec.R
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 右下角悬浮动作框的显示停留绘制
 *
 */
@SuppressLint("ViewConstructor")
class ECSlideFloatingHoverView(context: Context) : View(context) {

    val panelPaint = Paint().apply {
        isAntiAlias = true
        color = Color.GRAY
    }

    val textPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = DensityUtil.spToPx(14f)
    }

    /**
     * Lazy, so it is computed once from the width at first read and never updated; for a width of
     * 1080 it is 486 pixels.
     */
    val floatingSize: Float by lazy {
        measuredWidth * 0.45f
    }

    /**
     * A square of half-side floatingSize centred on the bottom-right corner, so the arc drawn in
     * it is a circle of radius floatingSize about that corner.
     */
    private val rectF: RectF by lazy {
        RectF(
            measuredWidth - floatingSize, measuredHeight - floatingSize,
            measuredWidth + floatingSize, measuredHeight + floatingSize
        )
    }

    /**
     * 按下时的触碰横坐标（屏幕坐标）
     */
    var enterX = -1f

    var onHoverCallback: (() -> Unit)? = null

    /**
     * Clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0; each assignment triggers a redraw.
     */
    var floatingShowProgress = 0f
        set(value) {
            field = let {
                if (value < 0) {
                    0f
                } else if (value > 1) {
                    1f
                } else {
                    value
                }
            }
            invalidate()
        }

    /**
     * Not clamped and not redrawn on assignment; handleTouch relies on the floatingShowProgress
     * assignment just before it to trigger the redraw.
     */
    var slidingShowProgress = 0f
    var slidingBitmap: Bitmap? = null
    var showFloating = true
    var sliding = false
    var isFloatingHovering = false
    var slideHorizontal = true // 为 true 时横向平移滑动的位图，否则纵向平移

    val bitmapPaint = Paint().apply {
        isAntiAlias = true
    }

    fun handleTouch(event: MotionEvent?): Boolean {
        event ?: return false
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isFloatingHovering = false
                // Only touches whose screen x is within 10% of the view width start a slide; for a
                // width of 1080 that is rawX up to 108.
                if (event.rawX <= measuredWidth * 0.1f) {
                    sliding = true
                    enterX = event.rawX
                }
                sliding
            }

            MotionEvent.ACTION_MOVE -> {
                if (!sliding) {
                    return false
                }
                // The panel is fully shown after travelling 55% of the width: with a width of
                // 1000, a start of 50 and a finger at 600, this gives 550/550 = 1 and
                // slidingShowProgress 0.55.
                floatingShowProgress = (event.rawX - enterX) / (measuredWidth * 0.55f)
                slidingShowProgress = (event.rawX - enterX) / (1f * measuredWidth)
                val lastHovering = isFloatingHovering
                // Hovering means the finger's screen point lies within floatingSize of the view's
                // bottom-right corner.
                isFloatingHovering = if (showFloating) {
                    sqrt(
                        (measuredWidth - event.rawX).toDouble()
                            .pow(2) + (measuredHeight - event.rawY).toDouble().pow(2)
                    ) <= floatingSize
                } else {
                    false
                }
                // Vibrates only on the transition into the panel, not on every move inside it.
                if (isFloatingHovering && !lastHovering) {
                    vibrate()
                }
                true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (sliding) {
                    floatingShowProgress = 0f
                    slidingShowProgress = 0f
                    sliding = false
                    // A cancel resets the slide but never fires the callback; isFloatingHovering
                    // itself is only cleared on the next ACTION_DOWN.
                    if (isFloatingHovering && event.action == MotionEvent.ACTION_UP) {
                        onHoverCallback?.invoke()
                    }
                    return true
                } else {
                    false
                }
            }

            else -> {
                false
            }
        }
    }

    fun updateSlidingProgress(progress: Float) {
        slidingShowProgress = progress
        invalidate()
    }

    @SuppressLint("MissingPermission")
    fun vibrate() {
        // Without the VIBRATE permission or the system service, this does nothing.
        if (PermissionHelper.hasPermission(context, Manifest.permission.VIBRATE)) {
            val vibrator: Vibrator =
                AppContext.application
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //创建一个立即震动的接口，只震动一次，参数1代表时间，第二个代表幅度。
                vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(20)
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        slidingBitmap?.let {
            //正在滑动，绘制左侧之前停留的view
            if (slidingShowProgress != 0f || sliding) {
                canvas?.save()
                if (slideHorizontal) {
                    canvas?.translate(measuredWidth * slidingShowProgress, 0f)
                } else {
                    canvas?.translate(0f, measuredHeight * slidingShowProgress)
                }
                canvas?.drawBitmap(it, 0f, 0f, bitmapPaint)
                canvas?.restore()
            }
        }
        if (showFloating) {

            // At progress 0 the offset is 1.02 times the width, so the panel sits off screen; at
            // progress 1 it is 0.02 times the width, or 0 while hovering. With a width of 1000 and
            // progress 0.5, the panel moves 520 pixels on both axes.
            val distanceX = measuredWidth *
                    (1 - floatingShowProgress + (if (!isFloatingHovering) 0.02f else 0f))
            canvas?.translate(distanceX, distanceX)
            // 以右下角为圆心绘制四分之一圆的悬浮面板
            canvas?.drawArc(rectF, -90f, -90f, true, panelPaint)

            canvas?.drawText(
                context.getString(R.string.ec_floating),
                measuredWidth - floatingSize / 2,
                measuredHeight - floatingSize / 3,
                textPaint
            )
        }
    }
}
