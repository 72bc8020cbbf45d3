/*
 * Clears and measures cached data from several places: the app cache directory, TempCacheUtil, two
 * WebView databases and the delegate service. When a session plugin is set, getCacheSize also asks
 * that plugin for its size. getCacheSize adds up raw byte counts from these sources and formats
 * the total only once, at the end.
 */
package app.valvirio.auth

import android.text.TextUtils
import util.UserSession
import app.common.AppContext
import app.framework.common.support.file.FileUtil
import app.common.ServiceLocator
import app.core.common.util.TempCacheUtil
import com.quaralia.plugin.router.PluginRouter
import java.io.File

/**
 * 缓存管理器，负责统计与清理应用内各类缓存数据
 */
object CacheManager {
    /**
     * 清理所有缓存，包括应用缓存目录、临时缓存、WebView 数据库及图片缓存
     */
    fun clearCache() {
        TempCacheUtil.clear()
        // Removes the application cache directory through FileUtil, so files from any component
        // that writes there are lost as well.
        FileUtil.deleteDir(File(AppContext.application.cacheDir.absolutePath))
        AppContext.application.deleteDatabase("webview.db")
        AppContext.application.deleteDatabase("webviewCache.db")
        ServiceLocator.delegateService.clearCache()
    }

    /**
     * 获取当前缓存总大小，并格式化为可读字符串
     */
    fun getCacheSize(): String {
        var cacheSize = FileUtil.getFolderSize(File(AppContext.application.cacheDir.absolutePath))
        cacheSize += TempCacheUtil.getSize()
        val cacheDirectory = ServiceLocator.delegateService.getCacheDirectory()
        if (cacheDirectory != null) {
            // Measures the parent of the delegate's cache directory, not the directory itself, so
            // sibling folders under that parent count too.
            cacheSize += FileUtil.getFolderSize(cacheDirectory.parentFile)
        }
        // Asks the plugin for its size only when a session plugin name is set; otherwise plugin
        // data adds nothing.
        if (!TextUtils.isEmpty(UserSession.getInstance().getSessionPluginName())) {
            val param = java.util.HashMap<String, String>()
            param["method"] = "getCacheSize"
            val result = PluginRouter.getInstance()
                .syncCall(AppContext.application, UserSession.getInstance().getSessionPluginName(), "provider", "localOperation", param, null)
            if (result != null && result.has("cache")) {
                val cacheStr = result["cache"].asString
                // A "cache" value that is not a plain number adds 0; for example "12k" gives 0 and
                // "2048" gives 2048.
                cacheSize += cacheStr.toLongOrNull() ?: 0L
            }
        }
        return FileUtil.formetFileSize(cacheSize)
    }
}
