package com.quaralia.ui.component.scan

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.huawei.hms.ml.scan.HmsScan

/**
 * Marks the codes found in a camera frame over the preview; a tap on a mark picks that code.
 * The camera frame is landscape while the view is portrait, so its width maps to the frame's
 * height and its height to the frame's width.
 */
class ScanResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val graphics = ArrayList<HmsScanGraphic>()
    private var cameraWidth = 0
    private var cameraHeight = 0
    private var onClickQrCode: ((HmsScan) -> Unit)? = null

    fun setCameraInfo(width: Int, height: Int) {
        cameraWidth = width
        cameraHeight = height
    }

    fun getWidthScaleFactor(): Float = if (cameraHeight > 0) width.toFloat() / cameraHeight else 1f

    fun getHeightScaleFactor(): Float = if (cameraWidth > 0) height.toFloat() / cameraWidth else 1f

    fun add(graphic: HmsScanGraphic) {
        graphics.add(graphic)
        invalidate()
    }

    fun clear() {
        graphics.clear()
        invalidate()
    }

    fun setOnClickQrCordeListener(listener: (HmsScan) -> Unit) {
        onClickQrCode = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (graphic in graphics) {
            graphic.drawGraphic(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            for (graphic in graphics) {
                val rect = graphic.scanRect ?: continue
                // The drawn rect is mirrored (left > right), so test both orders.
                val inX = event.x in minOf(rect.left, rect.right)..maxOf(rect.left, rect.right)
                val inY = event.y in minOf(rect.top, rect.bottom)..maxOf(rect.top, rect.bottom)
                val scan = graphic.hmsScan
                if (inX && inY && scan != null) {
                    onClickQrCode?.invoke(scan)
                    return true
                }
            }
        }
        return true
    }
}
