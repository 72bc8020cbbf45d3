/*
 * Draws a marker for one scan result onto a canvas, mapping the result's border rectangle from
 * image coordinates into view coordinates through the ScanResultView scale factors. The mapping
 * swaps the axes and mirrors x, so the resulting rectangles have left greater than right. The last
 * drawn rectangle is kept in scanRect.
 */
package com.quaralia.ui.component.scan

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import com.huawei.hms.ml.scan.HmsScan

/**
 * 在扫描结果视图上绘制识别到的二维码/条形码位置。
 */
open class HmsScanGraphic(private val scanResultView: ScanResultView, var hmsScan: HmsScan?) {
    /**
     * Null until drawGraphic runs with a non-null hmsScan.
     */
    var scanRect: RectF? = null
    var rectPaint: Paint = Paint()

    init {
        rectPaint.color = Color.parseColor("#3c80e6")
        rectPaint.style = Paint.Style.FILL_AND_STROKE

        // 边框的宽度
        rectPaint.strokeWidth = STROKE_WIDTH
    }


    /**
     * 在画布中绘制检测框
     */
    fun drawGraphic(canvas: Canvas) {

        // 检测框
        val scan = hmsScan ?: return
        val borderRect = RectF(scan.borderRect)

        // 将检测框旋转并缩放到画布坐标
        val rect = RectF().apply {
            // Image y becomes view x measured from the right edge, and image x becomes view y. For
            // example, canvas width 1080, width factor 2, top 100 and bottom 300 give left 880 and
            // right 480.
            left = canvas.width - scaleX(borderRect.top)
            top = scaleY(borderRect.left)
            right = canvas.width - scaleX(borderRect.bottom)
            bottom = scaleY(borderRect.right)
        }
        rect.apply {
            // 如果矩形框宽度大于 `Point_WIDTH`，则缩小为固定大小
            if (left - right > Point_WIDTH) {
                val position = (left - right - Point_WIDTH) / 2
                left -= position
                right = left - Point_WIDTH
                top += position
                bottom = top + Point_WIDTH
            }
        }

        // 画布中的矩形框
        scanRect = rect
        val positionPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = STROKE_WIDTH
        }

        // 在画布中绘制圆角矩形框
        canvas.drawRoundRect(
            rect,
            Point_WIDTH,
            Point_WIDTH,
            positionPaint
        )
        // With left above right, subtracting from left and adding to right pulls each edge in by
        // STROKE_WIDTH. This fill therefore sits inside the white one and leaves a white rim, with
        // a corner radius of 70.
        canvas.drawRoundRect(
            rect.left - STROKE_WIDTH,
            rect.top + STROKE_WIDTH,
            rect.right + STROKE_WIDTH,
            rect.bottom - STROKE_WIDTH,
            Point_WIDTH - 10f,
            Point_WIDTH - 10f,
            rectPaint
        )
    }

    /**
     * 将虚拟图像的x轴坐标转换为实际屏幕的x轴坐标
     */
    fun scaleX(horizontal: Float): Float {
        return horizontal * scanResultView.getWidthScaleFactor()
    }

    /**
     * 将虚拟图像的y轴坐标转换为实际的屏幕y轴坐标
     */
    fun scaleY(vertical: Float): Float {
        return vertical * scanResultView.getHeightScaleFactor()
    }

    companion object {
        const val STROKE_WIDTH = 5.0f
        private const val Point_WIDTH = 80.0f
    }

}
