package app.auth.check

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import app.common.AppContext

/**
 * 图标资源转位图。
 *
 * Draws a drawable resource into a bitmap of its own size; null when the resource is missing.
 */
object IconProvider {
    @JvmStatic
    fun iconBitmap(iconRes: Int): Bitmap? {
        val drawable = try {
            AppContext.application.getDrawable(iconRes)
        } catch (e: Exception) {
            null
        } ?: return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
