/*
 * Content provider that only uses its creation hook to call WebViewPool.schedulePrewarm. Because
 * the provider holds no data, every query, insert, delete, update and type lookup returns null or
 * zero rows. It must still be declared in the manifest for onCreate to run.
 */
package com.quaralia.ec.core.initializer

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import app.webview.WebViewPool

/**
 * 初始化ec组件所需资源
 * 比Application中的onCreate早
 */
class ECContentProvider : ContentProvider() {
    /**
     * Returning true tells the system the provider loaded; nothing else is set up here.
     */
    override fun onCreate(): Boolean {
        WebViewPool.schedulePrewarm()
        return true
    }

    override fun getType(uri: Uri): Nothing? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Nothing? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Nothing? {
        return null
    }

    /**
     * Delete and update report zero rows changed for any Uri, since there is nothing stored.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
