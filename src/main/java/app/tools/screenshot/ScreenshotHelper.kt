/*
 * A single shared instance is used in two steps. prepare stores the target, the file location and
 * the callback. capture then draws the target into an ARGB_8888 bitmap of the target's size,
 * writes it to folder/fileName as JPEG at quality 90, and reports the outcome once. A capture
 * without a fresh prepare finds no target and fails, and with no callback its result goes nowhere.
 */
package app.tools.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.gson.JsonObject
import java.io.File
import java.io.FileOutputStream

/**
 * Saves a picture of a page as JPEG: with type "1" the given view (the page's content), else the
 * whole window of [activity]. The callback gets {"path": file} or, on failure, {"error": text}.
 */
class ScreenshotHelper private constructor() {

    private var view: View? = null
    private var folder: String = ""
    private var type: String = "1"
    private var fileName: String = ""
    private var activity: Activity? = null
    private var callback: ((JsonObject) -> Unit)? = null

    fun prepare(view: View?, folder: String, type: String, fileName: String, activity: Activity?, callback: (JsonObject) -> Unit) {
        this.view = view
        this.folder = folder
        this.type = type
        this.fileName = fileName
        this.activity = activity
        this.callback = callback
    }

    fun capture() {
        val result = JsonObject()
        val target = if (type == "1") view else activity?.window?.decorView
        try {
            // A view not yet laid out has a width or height of 0, which Bitmap.createBitmap would
            // reject, so that case is reported as an error instead.
            if (target == null || target.width <= 0 || target.height <= 0) {
                throw IllegalStateException("nothing to capture")
            }
            val bitmap = Bitmap.createBitmap(target.width, target.height, Bitmap.Config.ARGB_8888)
            target.draw(Canvas(bitmap))
            val file = File(folder, fileName)
            // A folder that does not exist makes FileOutputStream throw, and that ends up in the
            // error property.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            bitmap.recycle()
            result.addProperty("path", file.absolutePath)
        } catch (e: Exception) {
            result.addProperty("error", e.message ?: e.toString())
        }
        // References are cleared before the callback runs. This way the shared instance holds no
        // page after a capture, and the callback may prepare the next one.
        val done = callback
        view = null
        activity = null
        callback = null
        done?.invoke(result)
    }

    companion object {
        private val INSTANCE = ScreenshotHelper()

        @JvmStatic
        fun getInstance(): ScreenshotHelper = INSTANCE
    }
}
