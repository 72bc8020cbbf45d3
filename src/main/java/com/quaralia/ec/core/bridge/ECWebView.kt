/*
 * Subclass of WebView that carries a bridge object for page JavaScript. Each bridge call passes
 * through optional visit and authority checks and then to an API looked up in a registry, and
 * results go back to the page as generated callback scripts. Construction applies the web settings
 * and installs wrapping chrome and view clients, so later client setters only swap the wrapped
 * delegates. bindApiRegistry reads lifecycleOwner when it runs, so bindLifecycleOwner must come
 * first or no checkers or port are bound, and scripts are only evaluated while an owner is set.
 */
package com.quaralia.ec.core.bridge

import timber.log.Timber
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.common.AppContext
import app.applet.AppletHost
import com.quaralia.ec.R
import app.auth.check.AuthorityCheckHelper
import app.auth.check.VisitChecker
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import app.service.ServiceLocator
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider
import lib.mobile.framework.service.transport.util.LogUtil
import com.quaralia.ec.view.ECWebFragment
import app.api.registry.ApiRegistry
import app.web.chrome.CachingWebViewClient
import app.web.chrome.DelegatingWebChromeClient
import app.jsbridge2.JsBridgeMessenger
import app.jsbridge2.JsResponseBuilder
import log.core.LogFormatter
import com.google.gson.JsonObject

import java.lang.ref.WeakReference

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch


/**
 * JS Bridge WebView
 */
open class ECWebView : WebView {

    /**
     * Every constructor ends in configureSettings, so settings and the wrapping clients are in
     * place before any caller can hand in a client.
     */
    constructor(context: Context?) : super(context!!) {
        configureSettings()
    }

    constructor(context: Context?, attr: AttributeSet?) : super(context!!, attr) {
        configureSettings()
    }

    constructor(context: Context?, attr: AttributeSet?, defStyle: Int) : super(
        context!!,
        attr,
        defStyle
    ) {
        configureSettings()
    }

    /**
     * Created anew by each bindApiRegistry call, which fills in the registry, callback sink,
     * checkers and port fields read here.
     */
    inner class InnerJavascriptInterface {
        private val authorityServiceProvider =
            ServiceLocator.loadService(IECAuthorityServiceProvider::class.java)
        /**
         * When null, the visit step is skipped and onRePermitted runs at once.
         */
        var permissionHandler: VisitChecker? = null
        /**
         * When null, or when isLoadingLocal is true, invokeApi runs without the authority step.
         */
        var callbackHandler: AuthorityCheckHelper? = null
        var apiRegistry: ApiRegistry? = null
        /**
         * Receives finished script text to run in the page; bindApiRegistry sets it to
         * jsCallbackListener.
         */
        var jsCallback: ((String) -> Unit)? = null
        var isLoadingLocal: Boolean = false

        // 小程序 landing 时绑定的 appId
        var mpPort: String = ""

        // H5 landing 时绑定的 url
        var h5Port: String = ""

        /**
         * 为日志标签追加小程序 appId 或 H5 页面地址后缀
         */
        private fun appendPortSuffix(site: String): String {
            // mpPort wins whenever it is non-empty: with mpPort "abc" the tag is
            // "EC_JsRequest_mp_abc", otherwise with h5Port "p" it is "EC_JsRequest_h5_p".
            return if (mpPort.isEmpty()) {
                "${site}_h5_$h5Port"
            } else {
                "${site}_mp_$mpPort"
            }
        }

        /**
         * JavaScript-interface methods run on a WebView background thread; replies reach the page
         * later through jsCallback, which moves evaluation into the lifecycle scope.
         */
        @JavascriptInterface
        @Keep
        fun call(message: String): String {
            // The page sends the message percent-encoded; it is decoded before parsing.
            val decodedParams = Uri.decode(message)
            // Declared outside the try so the catch block can still address an error reply once
            // parsing has succeeded.
            var jsRequest: ECJsRequest? = null
            try {
                Timber.tag(appendPortSuffix("EC_JsRequest")).w(LogFormatter.format(decodedParams))
                jsRequest = JsBridgeMessenger.parseRequest(decodedParams)
                Timber.tag(appendPortSuffix("EC_JsRequest")).d(LogFormatter.format(jsRequest))

                // 访问校验通过后执行：加载本地页面时直接调用，否则先做权限校验
                val onRePermitted: () -> Unit = {
                    if (isLoadingLocal) {
                        invokeApi(jsRequest)
                    } else if (callbackHandler == null) {
                        invokeApi(jsRequest)
                    } else {
                        // invokeApi is passed as the success action, so the API runs only if the
                        // authority checker calls it.
                        callbackHandler?.checkAuthority(jsRequest, { invokeApi(jsRequest) }, jsCallback)
                    }
                }
                // 触发访问拦截
                if (permissionHandler == null) {
                    onRePermitted()
                } else {
                    // onRePermitted is handed over as the continuation, so the authority step and
                    // the API run only when the visit checker invokes it.
                    permissionHandler?.checkVisit(apiRegistry, jsRequest, onRePermitted, jsCallback)
                }
            } catch (e: Exception) {
                // Only exceptions thrown synchronously inside the try reach here; if parsing
                // itself failed, jsRequest is null and the error is only logged.
                val errMsg = "API 调用失败错误信息：${e.message}"
                val port = jsRequest?.port
                if (port != null) {
                    val script = JsBridgeMessenger.buildCallbackScript(
                        port,
                        JsResponseBuilder.error(errMsg),
                        jsRequest?.iframePort,
                        jsRequest?.params
                    )
                    jsCallback?.invoke(script)
                }
                LogUtil.e(errMsg)
            }
            // Always returns an empty string; no result is returned synchronously.
            return ""
        }

        /**
         * 执行子项目方法
         */
        private fun invokeApi(jsRequest: ECJsRequest?) {
            // Looks up the API by apiName. If none is bound, an error callback goes to the request
            // port, or nothing is sent when the port is null or empty because there is no target.
            val subModuleApi = apiRegistry?.findApi(jsRequest?.apiName)
            if (subModuleApi == null) {
                val port = jsRequest?.port
                if (port.isNullOrEmpty()) {
                    Timber.tag("EC").v(
                        LogFormatter.format(AppContext.application.getString(R.string.ec_error_empty_port) + ": $jsRequest")
                    )
                    return
                }
                val script = JsBridgeMessenger.buildCallbackScript(
                    port,
                    JsResponseBuilder.error(AppContext.application.getString(R.string.ec_error_api_not_bound) + " : $jsRequest"),
                    jsRequest?.iframePort,
                    jsRequest?.params
                )
                jsCallback?.invoke(script)
                return
            }

            Timber.tag(appendPortSuffix("EC_Js")).e(
                LogFormatter.format("${subModuleApi.javaClass.simpleName} invoking")
            )

            // 从请求中获取额外回调端口
            val extraCallback = HashMap<String, (JsonObject?) -> Unit>()
            // Each extra port becomes a lambda under the same key that posts to that port. For
            // example {"onProgress": "p_12"} gives extraCallback["onProgress"], which sends its
            // JSON to "p_12" with the request's iframePort.
            jsRequest?.extraCallbackPorts?.entries?.forEach { entry ->
                val c: (JsonObject?) -> Unit = { jsonObject: JsonObject? ->
                    // 发起额外回调
                    val script = JsBridgeMessenger.buildParamCallbackScript(
                        entry.value, jsonObject, jsRequest.iframePort
                    )
                    jsCallback?.invoke(script)
                }
                extraCallback[entry.key] = c
            }

            // 普通回调
            val callback: ((JsonObject?) -> Unit)? = callback@{ jsonObject: JsonObject? ->
                // 检测是否需要启动长期生存周期
                var longTermPort = jsonObject?.get("result")?.let {
                    // Only an object-valued result can carry ecLongTermPort; a primitive, array or
                    // missing result leaves longTermPort null.
                    if (it.isJsonObject) {
                        it.asJsonObject["ecLongTermPort"]?.asString
                    } else {
                        null
                    }
                }

                // 非长期生存周期调用
                if (longTermPort.isNullOrEmpty()) {
                    val port = jsRequest?.port
                    if (port.isNullOrEmpty()) {
                        Timber.tag("EC").v(
                            LogFormatter.format(AppContext.application.getString(R.string.ec_error_empty_port) + ": $jsRequest")
                        )
                        // A normal reply with no port is dropped after a verbose log.
                        return@callback
                    }
                    val script = JsBridgeMessenger.buildCallbackScript(
                        port, jsonObject, jsRequest?.iframePort, jsRequest?.params
                    )
                    Timber.tag(appendPortSuffix("EC_JsCallback")).w(LogFormatter.format(script))
                    jsCallback?.invoke(script)
                } else {
                    // The marker key is removed from the API's own object before sending. For
                    // example {"result":{"ecLongTermPort":"lt_3","v":1}} reaches port "lt_3" as
                    // {"result":{"v":1}}.
                    jsonObject?.get("result")?.asJsonObject?.remove("ecLongTermPort")
                    val port = jsRequest?.iframePort // 根据入参的iframePort
                    val script = JsBridgeMessenger.buildCallbackScript(
                        longTermPort, jsonObject, port, jsRequest?.params
                    )
                    Timber.tag(appendPortSuffix("EC_JsCallback_LongTerm")).w(LogFormatter.format(script))
                    jsCallback?.invoke(script)
                }
            }

            // 将普通回调与需要监听长期生存周期的回调共同传递下去
            val weakCallback = WeakReference<((JsonObject?) -> Unit)>(callback)
            // Passes port, method name and params together with the normal callback and the map of
            // extra callbacks; the API may call them later.
            subModuleApi.invoke(
                jsRequest?.port,
                jsRequest?.methodName,
                jsRequest?.params,
                weakCallback.get(),
                extraCallback
            )
        }
    }

    /**
     * Runs from every constructor; the lint suppression covers enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureSettings() {
        // 支持JS交互
        this.settings.javaScriptEnabled = true
        // Scripts cannot open new windows without a user gesture.
        this.settings.javaScriptCanOpenWindowsAutomatically = false

        // 自动匹配屏幕
        this.settings.useWideViewPort = true
        this.settings.loadWithOverviewMode = true
        this.settings.builtInZoomControls = false

        // Content-provider URLs cannot be loaded. File URLs may load, but scripts in them cannot
        // read other files or cross origins.
        this.settings.allowContentAccess = false
        this.settings.allowFileAccessFromFileURLs = false
        this.settings.allowFileAccess = true
        this.settings.cacheMode = WebSettings.LOAD_DEFAULT
        this.settings.domStorageEnabled = true
        this.settings.allowUniversalAccessFromFileURLs = false

        // 启用第三方cookie
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

        // Support mixed content, allowing HTTPS applications to load resources from HTTP URLs.
        this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // Do not block images loaded from the network.
        this.settings.blockNetworkImage = false

        // 接管 Client
        super.setWebChromeClient(chromeClientDecorator)
        // super is used because this class's own setters only replace delegates; calling them here
        // would never install the wrappers.
        super.setWebViewClient(webClient)

        // 配置下载控制
        setDownloadListener { downloadUrl, _, _, _, _ ->
            try {
                val uri = Uri.parse(downloadUrl)
                if (uri.isHierarchical) {
                    val mIntent = Intent(Intent.ACTION_VIEW)
                    mIntent.data = uri
                    context.startActivity(mIntent)
                } else {
                    Timber.tag("EC_WebView").e(LogFormatter.format("无法打开的地址：$downloadUrl"))
                }
            } catch (e: Exception) {
                // Catches failures such as no activity able to handle the intent, so a download
                // tap cannot crash the view.
                e.printStackTrace()
            }
        }

        // Transparent background
        setBackgroundColor(ContextCompat.getColor(AppContext.application, R.color.ec_transparent))
    }

    /**
     * Wrapper that holds both the current bridge object and the caller's chrome client.
     */
    private val chromeClientDecorator by lazy {
        DelegatingWebChromeClient()
    }

    /**
     * 配置 [WebChromeClient]
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        // Stores the client as the delegate only; the wrapper stays installed on the view.
        chromeClientDecorator.delegate = client
    }

    private val webClient = CachingWebViewClient()

    /**
     * 配置 [WebViewClient]
     */
    override fun setWebViewClient(client: WebViewClient) {
        // Same pattern as the chrome client: the caching wrapper stays in place and only its
        // delegate changes.
        webClient.delegate = client
    }

    // 暴露窗口状态更新
    fun setWindowVisibilityChanged(visibility: Int) {
        // Gives outside callers access to the protected base handler, bypassing any override.
        super.onWindowVisibilityChanged(visibility)
    }

    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Scripts are launched in the owner's lifecycle scope, which runs on the main thread, so
     * evaluateJavascript is not called from the bridge thread. With no owner the script is
     * dropped.
     */
    private val jsCallbackListener: (String) -> Unit = { result ->
        lifecycleOwner?.lifecycleScope?.launch {
            flow {
                emit(result)
            }.collect {
                evaluateJavascript(it, null)
            }
        }
    }

    // 绑定 H5 运行时生命周期
    fun bindLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        // Appends a fixed marker to the user agent string on each call.
        this.settings.userAgentString =
            this.settings.userAgentString + "Epoint/ECode_2.1.0-sp6"
        if (lifecycleOwner is AppletHost) {
            val appId = lifecycleOwner.provideAppId()
            if (!appId.isNullOrEmpty()) {
                // The second marker is added only for an AppletHost with a non-empty appId, and
                // only if it is not already present.
                if (!this.settings.userAgentString.contains("EpointMiniH5/M7_2.1.0-sp6")) {
                    this.settings.userAgentString =
                        this.settings.userAgentString + " EpointMiniH5" + "/M7_2.1.0-sp6"
                }
            }
        }
        this.lifecycleOwner = lifecycleOwner
    }

    // 绑定 Api 入口
    fun bindApiRegistry(registry: ApiRegistry?) {
        // Replaces any earlier bridge object, so its handlers and port values are discarded.
        chromeClientDecorator.jsInterface = InnerJavascriptInterface()
        chromeClientDecorator.jsInterface?.apiRegistry = registry
        chromeClientDecorator.jsInterface?.jsCallback = jsCallbackListener

        // Without a bound owner both checkers stay null and every call goes straight to invokeApi.
        lifecycleOwner?.let {
            chromeClientDecorator.jsInterface?.permissionHandler = VisitChecker(it)
            chromeClientDecorator.jsInterface?.callbackHandler = AuthorityCheckHelper(it)
        }

        // 绑定 port
        (lifecycleOwner as? AppletHost)?.provideAppId()?.takeIf {
            it.isNotEmpty()
        }?.let {
            chromeClientDecorator.jsInterface?.let {
                it.mpPort = ((lifecycleOwner as? AppletHost)?.provideAppId() ?: "")
            } ?: return
        } ?: (lifecycleOwner as? ECWebFragment)?.let {
            chromeClientDecorator.jsInterface?.let {
                it.h5Port = ((lifecycleOwner as? ECWebFragment)?.pageUrl ?: "")
            }
        }
    }

    // 加载本地页面时跳过权限校验
    fun setIsLoadingLocal(isLoadingLocal: Boolean) {
        // Has no effect before bindApiRegistry or after release. A later bindApiRegistry resets it
        // to false because it builds a new bridge object.
        chromeClientDecorator.jsInterface?.isLoadingLocal = isLoadingLocal
    }

    /**
     * Clears the checkers before dropping the bridge object; calls after this find no bridge
     * object and no owner to post scripts through.
     */
    fun release() {
        chromeClientDecorator.jsInterface?.permissionHandler = null
        chromeClientDecorator.jsInterface?.callbackHandler = null
        chromeClientDecorator.jsInterface = null
        lifecycleOwner = null
        refreshStateListener = null
    }

    var startX = 0

    var startY = 0

    /**
     * Receives false on every touch-down and the vertical clamp flag on every over-scroll.
     */
    var refreshStateListener: ((Boolean) -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            refreshStateListener?.invoke(false)
        }
        return super.onTouchEvent(ev)
    }

    override fun onOverScrolled(x: Int, y: Int, clampX: Boolean, clampY: Boolean) {
        // clampY is true when vertical scrolling has hit the top or bottom edge, for example
        // pulling down at the top of the page.
        refreshStateListener?.invoke(clampY)
        super.onOverScrolled(x, y, clampX, clampY)
    }
}
