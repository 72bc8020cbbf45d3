package app.web.oauth

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.content.ContextCompat
import app.core.callback.ResponseCallback
import app.common.AppContext
import app.common.ConfigStore
import app.common.util.MessageTipUtil
import app.location.WebCookieHelper
import app.web.chrome2.WebHistoryClient
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import log.core.LogConfig
import log.core.LogFormatter
import log.tree.Logger
import service.locator.ServiceLocator

/**
 * 登录授权认证
 */
open class OauthWebViewClient(private val fragmentRef: WeakReference<ECWebFragment>): WebHistoryClient(fragmentRef) {

    /**
     * May be null; the cookie-mode check then fails and the URL falls through to normal handling.
     */
    private val commonInfoProvider by lazy {
        ServiceLocator.findService(ICommonInfoProvider::class.java)
    }

    // 去掉末尾的 rest 并保证以 / 结尾
    private val oauthRestUrl: String by lazy {
        var url = ConfigStore.getString("oauth-rest-url")
        if (url.endsWith("rest/")) url = url.removeSuffix("rest/")
        else if (url.endsWith("rest")) url = url.removeSuffix("rest")
        if (!url.endsWith("/")) url = "$url/"
        url
    }

    /**
     * Last intercepted authorize URL, reloaded after a token refresh; empty until one is seen.
     */
    private var oauthWebUrl = ""

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        try {
            // In cookie mode, a redirect to login/oauth2login under the OAuth base is treated as
            // an expired cookie.
            if (commonInfoProvider?.oauthMobileAuthorize == "cookie"
                && oauthRestUrl != ""
                && url != null && url.startsWith("${oauthRestUrl}login/oauth2login")
            ) {
                // cookie 过期，刷新 token 后重新加载
                Logger.tag(LogConfig.getTag()).log(LogFormatter.format("cookie过期需要刷新"))
                val map = HashMap<String, String>()
                map["method"] = "refreshToken"
                map["isautologout"] = "0"
                map["isforce"] = "1"
                PluginRouter.getInstance().route(
                    AppContext.application,
                    "sso.provider.serverOperation",
                    map,
                    object : ResponseCallback<JsonObject> {
                        override fun onResponse(response: JsonObject?) {
                            // Without a saved authorize URL the current page is reloaded with
                            // fresh cookies.
                            if (oauthWebUrl.isEmpty()) {
                                webView?.let {
                                    it.loadUrl(MessageTipUtil.formatUrl(WebCookieHelper.syncCookies(it.url)))
                                }
                            } else {
                                webView?.loadUrl(MessageTipUtil.formatUrl(WebCookieHelper.syncCookies(oauthWebUrl)))
                            }
                        }

                        override fun onFailure(code: Int, message: String?, response: JsonObject?) {
                            // postValue is used because the callback thread is not known to be the
                            // main thread.
                            fragmentRef.get()?.viewModel?.errorLiveData?.postValue(Exception(message ?: ""))
                        }
                    })
                // Cancels the login navigation; the page reloads only once the refresh answers.
                return true
            }
        } catch (e: Throwable) {
            // Any error in the refresh path falls back to default handling.
            return super.shouldOverrideUrlLoading(webView, url)
        }

        if (oauthRestUrl != "") {
            // 拦截认证接口
            if (url!!.startsWith("${oauthRestUrl}rest/oauth2/authorize")) {
                Logger.tag(LogConfig.getTag()).log(LogFormatter.format("设置cookie"))
                oauthWebUrl = url
                val syncedUrl = WebCookieHelper.syncCookies(url)
                webView?.loadUrl(MessageTipUtil.formatUrl(syncedUrl))
                return true
            }
        }
        return super.shouldOverrideUrlLoading(webView, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val scheme = request?.url?.scheme
        // Schemes other than http, https, file and native are handed to an external app.
        return if (!scheme.isNullOrEmpty()
            && !scheme.startsWith("http")
            && !scheme.startsWith("https")
            && !scheme.startsWith("file")
            && !scheme.startsWith("native")
        ) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request!!.url.toString()))
                // Required because the activity is started from the application context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(AppContext.application, intent, null)
            } catch (e: Exception) {
                // With no app for the scheme the error is only logged, and the URL is still
                // consumed.
                e.printStackTrace()
            }
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }
}
