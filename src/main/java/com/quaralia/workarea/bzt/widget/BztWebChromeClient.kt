/*
 * Extends ECWebChromeClient in three ways. Alerts from URLs containing "withoutmeeting" are
 * confirmed without a dialog. Camera and microphone requests are granted only when the requester's
 * scheme, host and port match the fragment's page URL. File inputs go to one lazily created
 * BztWebInputFileChooser. The fragment is held weakly, so each path allows for it being gone.
 */
package com.quaralia.workarea.bzt.widget

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.workarea.bzt.util.filechooser.BztWebInputFileChooser
import app.web.chrome2.ECWebChromeClient
import java.lang.ref.WeakReference

open class BztWebChromeClient(private val fragmentRef: WeakReference<ECWebFragment>) : ECWebChromeClient(fragmentRef) {

    /**
     * Created on the first file request with the activity of that moment, then reused.
     */
    private var fileChooser: BztWebInputFileChooser? = null

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return if (url != null && url.contains("withoutmeeting")) {
            result?.confirm()
            true
        } else {
            super.onJsAlert(view, url, message, result)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // Throws if the WebView passes null.
        val permissionRequest = request!!
        val granted = ArrayList<String>()
        // Other resources are ignored. If none match, the request is neither granted nor denied
        // here.
        for (s in permissionRequest.resources) {
            if (s == "android.webkit.resource.AUDIO_CAPTURE") {
                //授予录音权限
                granted.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
            } else if (s == "android.webkit.resource.VIDEO_CAPTURE") {
                //授予摄像头权限
                granted.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
            }
        }
        if (granted.isNotEmpty()) {
            // 只授予本页面打开地址同源的请求
            val page = Uri.parse(fragmentRef.get()?.pageUrl ?: "")
            val origin = permissionRequest.origin
            if (!page.host.isNullOrEmpty() && page.scheme.equals(origin?.scheme, true) && page.host.equals(origin?.host, true) && page.port == origin?.port) {
                permissionRequest.grant(granted.toTypedArray())
            } else {
                permissionRequest.deny()
            }
        }
    }

    override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
        val activity = fragmentRef.get()?.activity
        // With no activity the field stays null, the call below does nothing, and creation is
        // retried on the next request.
        if (fileChooser == null) {
            fileChooser = if (activity != null) {
                BztWebInputFileChooser(activity)
            } else {
                null
            }
        }
        fileChooser?.showFileChooser(callback, params)
        // true tells the WebView that this client handles the callback.
        return true
    }

}
