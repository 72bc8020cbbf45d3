/*
 * Service2 contract receiving the request code, result code and nullable Intent of an activity
 * result.
 */
package com.quaralia.ejs.service

import android.content.Intent
import service.api.Service2

interface IEjsWebLoaderServiceProvider : Service2 {

    /**
     * 调用web的时候，提供处理onActivityResult操作
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

}
