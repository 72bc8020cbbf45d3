package base.framework.common.util.io

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/** 文件工具: copy, delete, append, open with another app, and resolve a picked file to a path. */
object FileUtils {
    @JvmStatic
    fun copyFile(path: String, newPath: String) {
        val target = File(newPath)
        target.parentFile?.mkdirs()
        File(path).copyTo(target, overwrite = true)
    }

    /** Deletes a file or a whole directory; true when nothing is left. */
    @JvmStatic
    fun delete(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

    /** Deletes a directory with everything in it. */
    @JvmStatic
    fun deleteDir(dir: File?): Boolean = delete(dir)

    @JvmStatic
    fun deleteFile(file: File?): Boolean = file != null && file.isFile && file.delete()

    /** Creates the parent directories of a file path. */
    @JvmStatic
    fun createDirs(filePath: String) {
        File(filePath).parentFile?.mkdirs()
    }

    @JvmStatic
    fun appendText(filePath: String, text: String) {
        File(filePath).appendText(text + "\n")
    }

    /** Opens the file with an app that handles its type; false when none does. */
    @JvmStatic
    fun openFile(context: Context, file: File): Boolean {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(file), type)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: android.os.FileUriExposedException) {
            false
        }
    }

    @JvmStatic
    fun openDownloadedFile(context: Context, filePath: String): Boolean = openFile(context, File(filePath))

    /**
     * The path of the file that a picker returned: a file URI's own path, or a content URI's data
     * copied into the cache directory. Null when nothing was picked.
     */
    @JvmStatic
    fun resolveFilePath(context: Context, data: Intent): String? {
        val uri = data.data ?: return null
        if (uri.scheme == null || uri.scheme == "file") {
            return uri.path
        }
        var name = "picked_file"
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = File(it.getString(0)).name
        }
        if (name.isEmpty() || name == "." || name == "..") name = "picked_file"
        val target = File(context.cacheDir, name)
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        } ?: return null
        return target.absolutePath
    }

    /** True when [file]'s canonical path lies inside [dir]; false when either can't be resolved. */
    @JvmStatic
    fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            val basePath = dir.canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            file.canonicalPath.startsWith(prefix)
        } catch (e: Exception) {
            false
        }
    }
}
