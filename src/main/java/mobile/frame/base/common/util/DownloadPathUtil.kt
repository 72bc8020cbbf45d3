package mobile.frame.base.common.util

import android.os.Environment
import app.common.AppContext
import java.io.File

/**
 * 下载文件的保存目录（以 "/" 结尾）
 */
object DownloadPathUtil {
    @JvmStatic
    fun getDownloadDir(): String {
        val app = AppContext.application
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(app.filesDir, "download")
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
