/*
 * Process-wide relay for activity results: the one shared instance passes each result to whichever
 * listener was last set and drops it when none is set.
 */
package com.app.platform.module.capture.handler

import android.content.Intent
import app.remind.ActivityResultListener

/**
 * 截屏授权等页面结果的转发：结果交给当前登记的监听者
 */
class ActivityResultHandler private constructor() {
    var listener: ActivityResultListener? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        listener?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private val instance = ActivityResultHandler()

        @JvmStatic
        fun get() = instance
    }
}
