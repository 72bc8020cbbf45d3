package com.quaralia.ec.ui.widget.loading

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver

class BitmapLayoutListener(private val observer: ViewTreeObserver, private val view: View, private val loadingView: ECLoadingView, private val drawable: Drawable?) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (observer.isAlive) {
            //Processing borders
            val bitmap_width = (this.loadingView.width - loadingView.stroke_width - 2 * loadingView.padding_x).toInt()
            val bitmap_height = (this.loadingView.height - loadingView.stroke_width - 2 * loadingView.padding_y).toInt()

            // Removed once the bitmap can be built (or there is nothing to draw), so it is built at most once per registration.
            if (drawable == null || (bitmap_width > 0 && bitmap_height > 0)) observer.removeOnGlobalLayoutListener(this)

            //Determine whether the boundaries are available
            if (drawable != null && bitmap_width > 0 && bitmap_height > 0) {
                this.loadingView.bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888)
                this.loadingView.bitmap?.let {
                    //Draw trimmed image
                    val canvas: Canvas = Canvas(it)
                    drawable.setBounds(0, 0, bitmap_width, bitmap_height)
                    drawable.draw(canvas)

                    loadingView.invalidate()
                }
            }
        } else {
            // A dead observer cannot be used, so the listener is removed through the view's
            // current observer.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
