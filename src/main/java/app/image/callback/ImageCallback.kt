/*
 * Reports load start, a bitmap with its source, or an error.
 */
package app.image.callback

import android.graphics.Bitmap

interface ImageCallback {
    fun onStart()
    fun onBitmapLoaded(bitmap: Bitmap?, fromNetwork: Boolean)
    fun onError(errorCode: Int, errorMessage: String?)
}
