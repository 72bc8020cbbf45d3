package base.core.app.support.util

import android.content.Context
import app.download.AssetPreloader
import app.storage.StoragePaths
import java.io.File

/**
 * The EJS page framework that ships in the app's assets ("framework"): ready for the pages once
 * copied into the app's storage and indexed.
 */
object EjsUtil {

    /** Copies the framework on first use (an existing copy is kept) and indexes it. */
    @JvmStatic
    fun initEjs(context: Context) {
        AssetPreloader.preload(ASSET_DIR)
    }

    /** Replaces the stored copy with the one in the assets (a new app version) and indexes it. */
    @JvmStatic
    fun refreshEjs(context: Context) {
        File(StoragePaths.preloadDir).deleteRecursively()
        AssetPreloader.preload(ASSET_DIR)
    }

    private const val ASSET_DIR = "framework"
}
