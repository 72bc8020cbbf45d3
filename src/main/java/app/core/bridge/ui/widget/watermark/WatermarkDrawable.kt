/*
 * Draws the text as a grid of rows across its bounds, rotated -30 degrees about the centre, in a
 * translucent grey paint. setAlpha and setColorFilter change only that paint, so they affect every
 * repetition.
 */
package app.core.bridge.ui.widget.watermark

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A faint watermark over a page: [text] repeated in slanted rows across the whole area.
 */
class WatermarkDrawable(private val text: String?) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(0x26, 0x80, 0x80, 0x80)
        textSize = 40f
    }

    override fun draw(canvas: Canvas) {
        // A null or empty text draws nothing.
        val label = text ?: return
        if (label.isEmpty()) return
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()
        // Each repetition is placed one text width plus 120 px after the last. Rows are 200 px
        // apart.
        val step = paint.measureText(label) + 120f
        // save and restore keep the rotation from carrying over to later drawing on the same
        // canvas.
        canvas.save()
        canvas.rotate(-30f, width / 2, height / 2)
        // Before rotation, rows and columns start one size before the bounds and end two sizes
        // after. For 1080x1920 bounds, y runs from -1920 up to below 3840.
        var y = -height
        while (y < height * 2) {
            var x = -width
            while (x < width * 2) {
                canvas.drawText(label, x, y, paint)
                x += step
            }
            y += 200f
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * TRANSLUCENT is returned because the paint colour is partly transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
