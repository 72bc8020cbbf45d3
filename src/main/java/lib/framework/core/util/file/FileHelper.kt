/*
 * Opens a local file in another app: it wraps the file in a FileProvider content URI, grants read
 * access and shows a chooser titled with the file name.
 */
package lib.framework.core.util.file

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/**
 * 用系统中能处理该类型的应用打开本地文件
 */
object FileHelper {
    const val AUTHORITY = "com.quaralia.app.ec.fileprovider"

    @JvmStatic
    fun openFile(activity: Activity, file: File) {
        val uri = FileProvider.getUriForFile(activity, AUTHORITY, file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, file.name))
    }
}
