/*
 * Extracts a card zip into a folder named after the card under the card list directory, and checks
 * every entry path so it cannot escape that folder. unzip first streams the archive with
 * ZipInputStream's default charset. If that fails with IllegalArgumentException on Android 7 or
 * later, it reads the archive again through ZipFile with GBK names. Any other failure becomes an
 * IllegalArgumentException carrying the localized unzip-failed message.
 */
package app.download

import android.os.Build
import app.common.AppContext
import app.download.progress.DownloadProgress
import app.storage.StoragePaths
import com.quaralia.ec.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object ZipExtractor {

    fun unzip(cardZipPath: String?, cardDirName: String?, progress: ((DownloadProgress) -> Unit)?): String {
        if (cardZipPath.isNullOrEmpty()) throw IllegalArgumentException("empty file to unzip: $cardZipPath")
        if (cardDirName.isNullOrEmpty()) throw IllegalArgumentException("empty path to unzip: $cardDirName")
        if (!cardZipPath.endsWith(".zip")) throw IllegalArgumentException("illegal file: $cardZipPath")

        // This path is returned as is and always ends with a separator.
        val desFile = "${StoragePaths.cardListDir}$cardDirName${File.separator}"
        val progressItem = DownloadProgress(100L,100L)

        kotlin.runCatching {
            ZipInputStream(FileInputStream(cardZipPath)).use { zipFile ->
                var entry: ZipEntry?
                while (zipFile.nextEntry.also { entry = it } != null) {
                    val entryName = entry!!.name
                    if (entry!!.isDirectory) {
                        // Directory entry names end with "/", which is dropped before the folder
                        // is created.
                        val name = entryName.substring(0, entryName.length - 1)
                        entryFile(desFile, name).mkdirs()
                    } else {
                        val file = entryFile(desFile, entryName)
                        if (!file.exists()) {
                            file.parentFile.mkdirs()
                            file.createNewFile()
                        }
                        // Existing files are truncated and overwritten, so extracting again into
                        // the same folder replaces their content.
                        val fos = FileOutputStream(file)
                        val buffer = ByteArray(1024)
                        var len = 0
                        while (zipFile.read(buffer).also { len = it } != -1) {
                            fos.write(buffer, 0, len)
                            fos.flush()
                        }
                        fos.close()
                    }
                }
            }
        }.onFailure {
            // entryFile's rejection is also an IllegalArgumentException, so a path escape reaches
            // the GBK retry, where the same check throws again out of unzip.
            if (it !is IllegalArgumentException || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                throw IllegalArgumentException(AppContext.application.getString(R.string.ec_error_unzip_failed))
            }
            //Android7支持GBK解压缩，默认编码解压失败时重试
            ZipFile(cardZipPath, Charset.forName("GBK")).use { zipFile ->
                val dirFile = File(desFile)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()//不存在则创建文件夹
                }
                for (en in Collections.list(zipFile.entries())) {
                    val name = en.name
                    if (en.isDirectory) {
                        val name1 = name.substring(0, name.length - 1)
                        entryFile(desFile, name1).mkdirs()
                    } else {
                        val file = entryFile(desFile, name)
                        if (!file.exists()) {
                            file.parentFile.mkdirs()
                            file.createNewFile()
                        }
                        val fos = FileOutputStream(file)
                        val buffer = ByteArray(1024)
                        var len = 0
                        val zipInputStream = zipFile.getInputStream(en)
                        while (zipInputStream.read(buffer).also { len = it } != -1) {
                            fos.write(buffer, 0, len)
                            fos.flush()
                        }
                        zipInputStream.close()
                        fos.close()
                    }
                }
            }
        }
        // Called once after extraction, with a fixed item built from 100L and 100L.
        progress?.invoke(progressItem)
        return desFile
    }

    private fun entryFile(baseDir: String, entryName: String): File {
        val base = File(baseDir).canonicalFile
        val file = File(baseDir + entryName)
        val target = file.canonicalFile
        // Comparing against base plus separator stops a sibling such as "cards/ab" from passing
        // for base "cards/a". For example, entry "../b.txt" resolves outside base and throws.
        if (target != base && !target.path.startsWith(base.path + File.separator)) {
            throw IllegalArgumentException(AppContext.application.getString(R.string.ec_error_unzip_failed))
        }
        return file
    }
}
