/*
 * A crosshair for measuring pixel distances while debugging. onMeasure puts the crossing at the
 * centre, and each touch down or move moves it under the finger. onDraw then draws a yellow
 * horizontal line, a red vertical line and four labels. The labels give the distance in px from
 * the crossing to the left, right, top and bottom edges. currentPointX and currentPointY are the
 * only state shared between the touch, measure and draw paths.
 */
package com.quaralia.ec.ui.widget.ruler

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import app.common.device.DensityUtil

/*
*
* 调试用尺子View
*
* */
class ECDebugRulerView(context: Context?) : View(context) {

    // 当前分割线X位置 px
    var currentPointX = 0F

    // 当前分割线Y位置 px
    var currentPointY = 0F

    // 一般文字大小 px
    val mTextSize = DensityUtil.dp2px(14F).toFloat()

    // 水平线画笔
    private var yellowPaint: Paint = Paint().apply {
        // Centre-aligned, so the L and R labels are centred on their x positions.
        color = Color.YELLOW
        textSize = mTextSize
        textAlign = Paint.Align.CENTER
    }

    // 垂直线画笔
    private var redPaint: Paint = Paint().apply {
        // Left-aligned, so the T and B labels start at the vertical line and run to its right.
        color = Color.RED
        textSize = mTextSize
        textAlign = Paint.Align.LEFT
    }

    /**
     * The L label sits halfway between the left edge and the line, but never left of 3 text sizes.
     * The R label sits halfway between the line and the right edge, capped 3 text sizes from it.
     * Example: width 1080, text size 42, line at x=40: L centres at max(20, 126)=126 and R at
     * min(560, 954)=560. T and B are capped at width minus 5 text sizes, and sit near the middle
     * of the segment above or below the crossing.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 画水平分割线
        canvas?.drawLine(
            0F, currentPointY, width.toFloat(), currentPointY, yellowPaint
        )
        // 画垂直分段线
        canvas?.drawLine(
            currentPointX, 0F, currentPointX, height.toFloat(), redPaint
        )
        // 画左边的刻度值
        canvas?.drawText(
            "L:" + String.format("%.1f", currentPointX) + "px",
            (currentPointX / 2F).coerceAtLeast(mTextSize * 3),
            currentPointY.coerceAtLeast(mTextSize),
            yellowPaint
        )
        // 画右边的刻度值
        canvas?.drawText(
            "R:" + String.format("%.1f", width - currentPointX) + "px",
            (width / 2 + currentPointX / 2).coerceAtMost(width - mTextSize * 3),
            currentPointY.coerceAtLeast(mTextSize),
            yellowPaint
        )
        // 画顶部的刻度值
        canvas?.drawText(
            "T:" + String.format("%.1f", currentPointY) + "px",
            currentPointX.coerceAtMost(width - mTextSize * 5),
            currentPointY / 2 + mTextSize,
            redPaint
        )

        // 画底部的刻度值
        canvas?.drawText(
            "B:" + String.format("%.1f", height - currentPointY) + "px",
            currentPointX.coerceAtMost(width - mTextSize * 5),
            height / 2F + currentPointY / 2,
            redPaint
        )

    }

    /**
     * Any later measure pass moves the crossing back to the centre, discarding the last touched
     * position.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        currentPointX = measuredWidth / 2F
        currentPointY = measuredHeight / 2F
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only down and move reposition the lines; up and cancel leave them where the finger last
        // was.
        if (event != null && (event.action == MotionEvent.ACTION_DOWN
                    || event.action == MotionEvent.ACTION_MOVE)
        ) {
            currentPointX = event.x
            currentPointY = event.y
        }
        // Redraws on every event, even ones that did not move the crossing.
        invalidate()

        // Returning true claims the whole gesture, so move events keep arriving after the down.
        return true
    }
}
