/*
 * Turns a file picker's result Intent into local file paths. resolvePath chooses between one path
 * and a JSON array. resolveUri gives each uri a path, copying content into cacheDir/picked under
 * the name that displayName reads from the provider.
 */
package app.common.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

/**
 * Turns what a file picker returned into local paths: a file uri as it is, a content uri copied
 * into the cache. One pick gives its path; several give [{"path": ...}, ...].
 */
object FilePathUtil {

    @JvmStatic
    fun resolvePath(context: Context, data: Intent): String {
        val clip = data.clipData
        // Only more than one clip item gives the array. Items that fail to resolve are left out,
        // so the array can be shorter, or even [].
        if (clip != null && clip.itemCount > 1) {
            val list = JsonArray()
            for (i in 0 until clip.itemCount) {
                val path = resolveUri(context, clip.getItemAt(i).uri) ?: continue
                list.add(JsonObject().apply { addProperty("path", path) })
            }
            return list.toString()
        }
        // A single pick prefers data, then the first clip item; nothing resolvable gives "".
        val uri = data.data ?: clip?.getItemAt(0)?.uri ?: return ""
        return resolveUri(context, uri) ?: ""
    }

    private fun resolveUri(context: Context, uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        // File(it).name keeps only the last path segment, so a display name a/b.txt becomes b.txt.
        // An empty name, . or .. falls back to a timestamped name.
        val name = displayName(context, uri)?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "picked_${System.currentTimeMillis()}"
        val dir = File(context.cacheDir, "picked").apply { mkdirs() }
        val target = File(dir, name)
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            } ?: return null
            target.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    private fun displayName(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
}
