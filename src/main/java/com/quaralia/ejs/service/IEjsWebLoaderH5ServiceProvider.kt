/*
 * Service2 contract for handling activity results with a header map and an optional
 * EjsResultCallback; its default body does nothing, so overriding is optional.
 */
package com.quaralia.ejs.service

import android.content.Intent
import app.frame.ejs.offline.EjsResultCallback
import service.api.Service2

interface IEjsWebLoaderH5ServiceProvider : Service2 {

    /**
     * 提供处理onActivityResult操作
     */
    fun handleH5Result(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        head: Map<String, Any?>,
        callback: EjsResultCallback?
    ) {
    }
}
