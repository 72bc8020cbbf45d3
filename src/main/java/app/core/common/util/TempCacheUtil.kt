package app.core.common.util

import app.download.OfflineFileUtils
import java.io.File

/**
 * The user's temporary files (screenshots, downloads in progress): their size and removal.
 */
object TempCacheUtil {

    /** Total size in bytes of the files under the temp directory. */
    @JvmStatic
    fun getSize(): Long = File(OfflineFileUtils.tempDir).walkTopDown().filter { it.isFile }.sumOf { it.length() }

    @JvmStatic
    fun clear() {
        OfflineFileUtils.deleteRecursive(OfflineFileUtils.tempDir)
    }
}
