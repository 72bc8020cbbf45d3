/*
 * Turns WebView load-failure codes and HTTP status codes into localized user-facing strings. Both
 * functions pick a string resource id with a when expression and fall back to the generic
 * unknown-error resource for any unlisted code. They read the text through the application held by
 * AppContext, so that must be set up before either is called.
 */
package app.auth.check

import android.webkit.WebViewClient
import app.common.AppContext
import com.quaralia.ec.R

/**
 * 错误消息映射工具类
 */
object ErrorMessages {
    /**
     * 获取 WebViewClient 错误码对应的错误消息
     */
    fun getErrorMessage(errorCode: Int): String {
        // Each listed WebViewClient error constant has its own resource; any other code, including
        // constants from newer platform levels, gets the unknown-error text.
        val resId = when (errorCode) {
            WebViewClient.ERROR_HOST_LOOKUP -> R.string.ec_web_error_host_lookup
            WebViewClient.ERROR_UNKNOWN -> R.string.ec_web_error_unknown
            WebViewClient.ERROR_CONNECT -> R.string.ec_web_error_connect
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> R.string.ec_web_error_failed_ssl_handshake
            WebViewClient.ERROR_IO -> R.string.ec_web_error_io
            WebViewClient.ERROR_AUTHENTICATION -> R.string.ec_web_error_authentication
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> R.string.ec_web_error_unsupported_auth_scheme
            WebViewClient.ERROR_BAD_URL -> R.string.ec_web_error_bad_url
            WebViewClient.ERROR_FILE -> R.string.ec_web_error_file
            WebViewClient.ERROR_FILE_NOT_FOUND -> R.string.ec_web_error_file_not_found
            WebViewClient.ERROR_PROXY_AUTHENTICATION -> R.string.ec_web_error_proxy_authentication
            WebViewClient.ERROR_REDIRECT_LOOP -> R.string.ec_web_error_redirect_lookup
            WebViewClient.ERROR_TIMEOUT -> R.string.ec_web_error_timeout
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> R.string.ec_web_error_unsupported_auth_scheme
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> R.string.ec_web_error_too_many_requests
            else -> R.string.ec_web_error_unknown
        }
        return AppContext.application.getString(resId)
    }

    /**
     * 获取 HTTP 状态码对应的错误消息
     */
    fun getHttpErrorMessage(statusCode: Int): String {
        // Only 404 has its own text; for example 500 and 403 both resolve to the unknown-error
        // string.
        val resId = when (statusCode) {
            404 -> R.string.ec_web_error_404
            else -> R.string.ec_web_error_unknown
        }
        return AppContext.application.getString(resId)
    }
}
