/*
 * Receives a decoded Bitmap; ImageLoader.downloadBitmap delivers results through it.
 */
package app.image

import android.graphics.Bitmap

/**
 * 简单位图加载完成回调。
 */
interface BitmapCallback {
    fun onBitmapReady(bitmap: Bitmap)
}
