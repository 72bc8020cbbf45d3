/*
 * Copies bundled assets and folders to storage, lists and deletes file trees, and builds per-user
 * storage paths. Asset copying walks the AssetManager tree recursively, treats any entry with no
 * children as a file and streams it in 64 KiB chunks. copyAssetsAsync runs that walk on the IO
 * scheduler and delivers the result on the main thread. The path getters chain rootPath, userDir
 * and then the Temp and Attach folders. Each getter is recomputed on every access from the current
 * storage state and login.
 */
package app.download

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import android.os.Environment
import app.common.AppContext
import app.common.util.PinyinUtils
import app.service.ServiceLocator
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import log.core.LogFormatter
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object OfflineFileUtils {

    /**
     * Counts the .js and .css files copied by copyDirectory across all calls; nothing here resets
     * it.
     */
    var jsFileCount = 0

    // 拷贝assets中的单个文件
    private fun copyAssetFile(assetFilePath: String, destinationPath: String): Boolean {
        val am = AppContext.application.assets
        // Any open, read or write failure is logged and reported as false instead of being thrown.
        try {
            am.open(assetFilePath).use { input: InputStream ->
            FileOutputStream(File(destinationPath)).use { fos ->
            val buffer = ByteArray(1 shl 16) //1024 * 64
            var len = 0
            while (len != -1) {
                len = input.read(buffer)
                if (-1 != len) {
                    fos.write(buffer, 0, len)
                }
            }
            fos.flush()
            fos.close()
            input.close()
            }
            }
            return true
        } catch (e: Exception) {
            Timber.tag("EC").i(LogFormatter.format(e.toString()))
        }
        return false
    }

    // 在IO线程拷贝，主线程返回结果
    fun copyAssetsAsync(assetPath: String?, destination: String?): Observable<Boolean> {
        // Nothing is copied until the returned Observable is subscribed to.
        return Observable.just(0).subscribeOn(Schedulers.io()).map {
            copyAssetsRecursive(assetPath, destination)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    fun listFilesRecursive(path: String): List<String> {
        val res = ArrayList<String>()
        kotlin.runCatching {
            val ff = File(path)
            // Only plain files are returned, depth first. A missing path gives an empty list, and
            // an exception stops the walk but keeps what was already collected.
            if (ff.exists()) {
                if (ff.isDirectory) {
                    ff.list().forEach { res.addAll(listFilesRecursive("$path/$it")) }
                } else
                    res.add(path)
            }
            null
        }.onFailure { it.printStackTrace() }.getOrNull()
        return res
    }

    fun copyAssetsRecursive(assetPath: String?, destination: String?): Boolean {
        if (assetPath.isNullOrEmpty() || destination.isNullOrEmpty()) {
            return false
        }
        val am = AppContext.application.assets

        kotlin.runCatching {
            // AssetManager lists no children for a file, so an empty listing is copied as a single
            // file.
            val assets = am.list(assetPath)
            if (assets != null) {
                if (assets.isNotEmpty()) {
                    File(destination).mkdirs()//如果是个目录
                    var ok = true
                    for (asset in assets) {
                        // The recursive call comes first so that every child is still attempted
                        // after an earlier failure.
                        ok = copyAssetsRecursive("$assetPath/$asset", "$destination/$asset") && ok
                    }
                    // This return and the ones below leave the whole function from inside the
                    // inline runCatching block. A null listing counts as success, and the final
                    // false is reached only after an exception.
                    return ok//需要全部成功
                } else return copyAssetFile(assetPath, destination)
            }
            return true
        }.onFailure { it.printStackTrace() }.getOrNull()
        return false
    }

    // 拷贝目录
    @Throws(IOException::class)
    fun copyDirectory(sourcePath: String?, newPath: String?): Boolean {
        if (sourcePath.isNullOrEmpty() || newPath.isNullOrEmpty()) {
            return false
        }

        File(sourcePath).run { if (!exists()) return false }
        File(newPath).mkdirs()

        (File(sourcePath).list()).forEach {
            var temp: File?
            if (sourcePath.endsWith(File.separator)) temp = File("$sourcePath$it") else temp = File("$sourcePath${File.separator}$it")
            // 开始操作文件/文件夹
            if (temp.isFile) {
                FileInputStream(temp).use { input ->
                FileOutputStream("$newPath/${temp.name}").use { fos ->
                val buffer = ByteArray(1 shl 16) //1024 * 64
                var len = 0
                while (len != -1) {
                    len = input.read(buffer)
                    if (-1 != len) {
                        fos.write(buffer, 0, len)
                    }
                }
                fos.flush()
                fos.close()
                input.close()
                }
                }
                when {
                    temp.name.endsWith(".js") -> jsFileCount++
                    temp.name.endsWith(".css") -> jsFileCount++
                }
            }
            // A failing subfolder stops the loop and returns false, leaving the files already
            // copied in place.
            if (temp.isDirectory//如果是子文件夹
                && !copyDirectory("$sourcePath/$it", "$newPath/$it")) return false
        }
        return true
    }

    /**
     * 获取根目录
     */
    val rootPath: String
        get() {
            // External app storage is used when media is mounted or the storage is not removable,
            // with internal filesDir as the fallback when it is unavailable. The result always
            // ends with a separator.
            val path = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                AppContext.application.getExternalFilesDir(null)?.absolutePath ?: AppContext.application.filesDir.absolutePath
            } else {
                AppContext.application.filesDir.absolutePath
            }
            return "${path}${File.separator}epoint${File.separator}"
        }

    // 临时目录
    val tempDir get() = "${userDir}Temp${File.separator}"

    // 临时目录用户区分
    val userDir: String
        get() {
            var uid = ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)?.getUserInfo()?.optString("loginid")
            // Without a login id every user shares the "Vistor" folder; otherwise the id goes
            // through PinyinUtils.hanzi2pinyin with each "u:" replaced by "v".
            uid = if (uid.isNullOrEmpty()) {
                "Vistor"
            } else {
                PinyinUtils.hanzi2pinyin(uid).replace("u:", "v")
            }
            return "${rootPath}${uid}${File.separator}"
        }

    fun getAttachDir(subdir: String? = null): String {
        // For example, subdir "img" gives "<userDir>Attach/img/", and a null or empty subdir gives
        // "<userDir>Attach/".
        return "${userDir}Attach${File.separator}" + (if (subdir.isNullOrEmpty()) "" else subdir + File.separator)
    }

    fun readFileText(filePath: String): String {
        val file = File(filePath)
        // A missing file reads as an empty string rather than throwing.
        if (!file.exists()) {
            return ""
        }
        return file.readText()
    }

    // 递归删除文件或目录
    fun deleteRecursive(filePath: String?): Boolean {
        // An empty path or a missing file counts as already deleted.
        if (filePath.isNullOrEmpty()) return true//空路径
        val file = File(filePath)
        if (!file.exists()) return true
        if (file.isFile) {
            return file.delete()
        } else if (file.isDirectory) {
            var ok = true
            val files = file.list()
            // Children are removed first, since a directory only deletes once it is empty; every
            // child is attempted even after one fails.
            files.forEach { if (!deleteRecursive("$filePath${File.separator}$it")) ok = false }
            if (!file.delete()) return false
            return ok
        }
        return true
    }
}
