package app.auth.check

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * 位图与字符串互转。
 *
 * A bitmap travels as Base64 PNG text, so it can be kept in the string settings; empty text for no
 * bitmap, and null back for text that is not an image.
 */
object BitmapCodec {
    @JvmStatic
    fun encodeToString(bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decodeFromString(text: String?): Bitmap? {
        if (text.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(text, Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
