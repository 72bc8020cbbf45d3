package app.common.util

import android.os.Environment
import app.common.AppContext
import java.io.File

/**
 * The app's own storage directories.
 */
object StorageUtil {
    /** Where taken pictures go: the app's external Pictures directory, else its files directory. */
    @JvmStatic
    fun getPictureDirectory(): String {
        val context = AppContext.application
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        dir.mkdirs()
        return dir.absolutePath
    }
}
