/*
 * Builds a drag shadow from a bitmap of the dragged view. The system first asks for metrics, which
 * size the drawable to the view and put the touch point at its centre, and then draws that bitmap
 * onto the shadow canvas.
 */
package app.message.fragment

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import app.util.toBitmap

open class MessageDragShadow(v: View) : View.DragShadowBuilder(v) {

    val shadowDrawable: Drawable

    init {
        val view = view
        // The bitmap is made once, at construction. Drawing reuses it and never reads the view
        // again.
        val bitmap = view.toBitmap()
        shadowDrawable = BitmapDrawable(null, bitmap)
    }

    override fun onDrawShadow(canvas: Canvas?) {
        super.onDrawShadow(canvas)
        shadowDrawable.draw(canvas!!)
    }

    override fun onProvideShadowMetrics(point: Point?, point1: Point?) {
        super.onProvideShadowMetrics(point, point1)
        val width = view.width
        val height = view.height
        shadowDrawable.setBounds(0, 0, width, height)
        if (point != null) {
            point.set(width, height)
        }
        if (point1 != null) {
            // The touch point sits at the middle of the view. For example, a 200x80 view gives a
            // 200x80 shadow with the touch point at (100, 40).
            point1.set(width / 2, height / 2)
        }
    }
}
