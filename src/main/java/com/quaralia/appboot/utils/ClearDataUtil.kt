package com.quaralia.appboot.utils

import android.content.Context
import app.common.AppContext
import java.io.File

/**
 * Wipes the app's stored data: the private files (files, cache, databases, preferences) and the
 * public ones (the app's folders on external storage).
 */
class ClearDataUtil private constructor() {

    private val context: Context
        get() = AppContext.application

    fun clearPrivateFile() {
        val dataDir = context.filesDir.parentFile ?: return
        for (name in listOf("files", "cache", "databases", "shared_prefs", "app_webview")) {
            deleteContents(File(dataDir, name))
        }
    }

    fun clearPublicFile() {
        context.getExternalFilesDir(null)?.let { deleteContents(it) }
        context.externalCacheDir?.let { deleteContents(it) }
    }

    private fun deleteContents(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        private val holder by lazy { ClearDataUtil() }

        @JvmStatic
        fun getInstance(): ClearDataUtil = holder
    }
}
