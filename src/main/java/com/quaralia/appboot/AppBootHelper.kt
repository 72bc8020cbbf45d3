package com.quaralia.appboot

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.quaralia.ui.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * The boot check that runs before the launch screen sets itself up: when a check address is
 * configured (appboot_check_json_url), the app asks it first; if it cannot be reached the user may
 * continue or leave. Without an address the launch goes straight on.
 */
object AppBootHelper {

    private var checkUrl: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(context: Context) {
        checkUrl = context.getString(R.string.appboot_check_json_url)
    }

    @JvmStatic
    fun checkBoot(activity: Activity, onPassed: () -> Unit) {
        val url = checkUrl
        if (TextUtils.isEmpty(url)) {
            onPassed()
            return
        }
        Thread {
            val reached = try {
                val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
                client.newCall(Request.Builder().url(url!!).build()).execute().use { it.isSuccessful }
            } catch (e: Exception) {
                false
            }
            mainHandler.post {
                if (activity.isFinishing) return@post
                if (reached) {
                    onPassed()
                } else {
                    AlertDialog.Builder(activity)
                        .setMessage(R.string.appboot_load_fail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.appboot_continue) { _, _ -> onPassed() }
                        .setNegativeButton(R.string.appboot_exit_app) { _, _ -> activity.finish() }
                        .show()
                }
            }
        }.start()
    }
}
