/*
 * Builds fileIndex, which maps bare file names to full paths under the preload folder. preload
 * first makes sure that folder holds the asset files. It reuses the folder when it is non-empty,
 * or else copies the bundled assets into it on a background thread. It then reads the folder's
 * assets.json and indexes every file under each directory listed there.
 */
package app.download

import timber.log.Timber
import android.annotation.SuppressLint
import app.storage.StoragePaths
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import log.core.LogFormatter
import java.io.File

object AssetPreloader {
    /**
     * Later preloads add to or overwrite entries, and when two files share a name only the last
     * one indexed is kept.
     */
    val fileIndex = HashMap<String, String>()//映射src路径与文件路径

    @SuppressLint("CheckResult")
    private fun ensureFileIndex(assetDir: String?, callback: (String) -> Unit) {
        val destination = StoragePaths.preloadDir
        File(destination).run {
            // An existing preload folder with entries is reused without copying again.
            if (exists() && isDirectory && !list().isNullOrEmpty()) {
                Timber.tag("EC").w(LogFormatter.format("straight inner folder"))
                callback(destination)//直接读本地缓存的资源
                return
            }
        }
        // The callback runs on the main thread, and only when the copy reported success and the
        // folder ended up non-empty; failures are only logged.
        OfflineFileUtils.copyAssetsAsync(assetDir, destination).subscribe({
            File(destination).run {
                if (it && exists() && isDirectory && !list().isNullOrEmpty()) {
                    callback(destination)
                }
            }
        }, {
            logError(it)
        })
    }

    private fun logError(err: Throwable) {
        Timber.tag("EC").i(LogFormatter.format(err.toString()))
    }

    fun preload(assetDir: String?) {
        if (assetDir.isNullOrEmpty()) {
            Timber.tag("EC").w(LogFormatter.format("empty asset path, preload stop"))
            return
        }
        ensureFileIndex(assetDir) { filePath ->
            val readText = OfflineFileUtils.readFileText("$filePath/assets.json")
            //读assets.json 并存储
            // A folder without assets.json reads as empty text, which indexes nothing.
            val assets = (JsonParser.parseString(readText) as? JsonObject)?.get("assets")
            if (assets != null && assets.isJsonArray) {
                // Each entry is appended straight onto the folder path, so "/js" lists files under
                // "<folder>/js", and a file ".../js/app.js" is keyed "app.js".
                JsonParser.parseString(readText).asJsonObject["assets"]
                    .asJsonArray.forEach { jsonArr ->
                        OfflineFileUtils.listFilesRecursive("$filePath${jsonArr.asString}").forEach { file ->
                            if (file.isNotEmpty()) {
                                val srcKey = file.substring(file.lastIndexOf("/") + 1)
                                fileIndex[srcKey] = file//映射src路径与文件路径
                            }
                        }
                    }
            }
        }
    }
}
