package app.frame.cache.file.util

import app.common.AppContext

/** 缓存清理: clear() empties the app's cache directory; clearAll() also its external cache and web view data. */
object CacheCleaner {
    @JvmStatic
    fun clear() {
        AppContext.application.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun clearAll() {
        clear()
        AppContext.application.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        java.io.File(AppContext.application.applicationInfo.dataDir, "app_webview").deleteRecursively()
    }
}
