/*
 * Draws a laid-out view into a new ARGB_8888 bitmap of its current size. A view with zero width or
 * height yields null.
 */
package lib.platform.applet.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * 把视图当前的画面绘制成位图；未布局的视图返回 null
 */
object ViewCapture {
    @JvmStatic
    fun capture(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
