/*
 * Routes a WebView's chrome callbacks. Prompts whose message starts with "EpointJSBridge" are
 * answered by jsInterface. The other callbacks go to the delegate, and some of them fall back to
 * the default WebChromeClient. Both delegate and jsInterface are mutable and may be null.
 */
package app.web.chrome

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.quaralia.ec.core.bridge.ECWebView

/**
 * ECWebView 的 WebChromeClient：页面以 prompt("EpointJSBridge://...") 发起的桥调用交给 jsInterface，
 * 其余回调转给页面设置的 delegate
 */
class DelegatingWebChromeClient : WebChromeClient() {
    var delegate: WebChromeClient? = null
    var jsInterface: ECWebView.InnerJavascriptInterface? = null

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult): Boolean {
        // Copied into a local because a mutable property cannot be smart-cast after its null
        // check, and because the check and the call must see the same object.
        val bridge = jsInterface
        if (bridge != null && message != null && message.startsWith("EpointJSBridge")) {
            // The bridge's return value becomes the prompt's result, and returning true tells the
            // WebView the prompt was handled, so no dialog is shown.
            result.confirm(bridge.call(message))
            return true
        }
        // Prompts that are not bridge calls, or that arrive while no jsInterface is set, go to the
        // delegate, or else to the default.
        return delegate?.onJsPrompt(view, url, message, defaultValue, result)
            ?: super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // These display callbacks have no default fallback: with no delegate set they do nothing.
        delegate?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        delegate?.onReceivedTitle(view, title)
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        delegate?.onReceivedIcon(view, icon)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        delegate?.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        delegate?.onHideCustomView()
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean =
        delegate?.onJsAlert(view, url, message, result) ?: super.onJsAlert(view, url, message, result)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean =
        delegate?.onJsConfirm(view, url, message, result) ?: super.onJsConfirm(view, url, message, result)

    override fun onPermissionRequest(request: PermissionRequest?) {
        delegate?.onPermissionRequest(request) ?: super.onPermissionRequest(request)
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        delegate?.onGeolocationPermissionsShowPrompt(origin, callback)
            ?: super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean = delegate?.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
}
