/*
 * Acts as the Weex-side endpoint of the JS bridge. postMessage URI-decodes and parses each message
 * into a request, then either answers the card notification requests itself or sends the request
 * through an optional visit check to an API found in a registry. Every reply goes back to JS as
 * the global "onJSAPIResponse" event on the Weex instance, addressed by a port. The registry is
 * built lazily on the first message, from the owner given to bindLifecycle, so bindLifecycle must
 * run before messages arrive. Building it also attaches a page-lifecycle observer, and destroy
 * undoes all of this.
 */
package com.quaralia.ec.weex

import timber.log.Timber
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.applet.AppletHost
import app.auth.check.VisitChecker
import app.api.registry.ApiRegistry
import app.jsbridge2.JsBridgeMessenger
import app.jsbridge2.JsResponseBuilder
import app.hotreload.JsCallbackRegistry
import app.service.ServiceLocator
import app.common.AppContext
import log.core.LogFormatter
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.serviceprovider.IECApiServiceProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback

// 对 JSBridge 调用的解码、编码、透传、绑定等逻辑进行代理
class ECWeexMessageModule : WXSDKEngine.DestroyableModule() {

    /**
     * Created once, from the first non-null owner passed to bindLifecycle; while null, postMessage
     * calls APIs without any visit check.
     */
    private var visitChecker: VisitChecker? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Assigned only in bindWrapperPackage; once it is non-null, checkBinding does nothing, so the
     * registry is built at most once per binding.
     */
    var apiWrapperPackage: ApiRegistry? = null
    /**
     * Used only to build log tag suffixes in withTagSuffix.
     */
    private var innerAppId: String? = null
    private var pageEventObserver: LifecycleEventObserver? = null
    /**
     * Kept so destroy removes the observer from the same lifecycle it was added to, even after
     * lifecycleOwner has been cleared.
     */
    private var observedLifecycle: Lifecycle? = null

    /**
     * May be null, in which case only the default module set below is loaded.
     */
    private val apiServiceProvider = ServiceLocator.loadService(IECApiServiceProvider::class.java)

    private fun bindWrapperPackage(hostActivity: LifecycleOwner) {
        val wrapperPackage = ApiRegistry(hostActivity)

        // A set, so names repeated in the extra configs are loaded only once.
        val needLoadedApis = hashSetOf(
            // common util api 模块
            "event", "device", "io", "miniH5", "navigator", "page", "runtime", "storage", "ui",
            "util",
            // 屏幕流相关模块
            "stream", "audio"
        )
        // Extra modules are added only for AppletHost owners, chosen by that host's app id.
        if (hostActivity is AppletHost) {
            apiServiceProvider?.provideExtraApiConfigs(hostActivity.provideAppId(), hostActivity)
                ?.forEach {
                    needLoadedApis.add(it)
                }
        }
        // Must run before getApi below, or the "event" lookup would have nothing to find.
        wrapperPackage.loadServiceApis(needLoadedApis)
        apiWrapperPackage = wrapperPackage

        // 维护小程序 event 事件管理器完整生命周期
        val eventModule = wrapperPackage.getApi<ECAppletEventApi>("event")
        // ON_CREATE fires two events in a fixed order, and every other lifecycle event is ignored;
        // if no "event" API is loaded, each call is skipped.
        val pageObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    eventModule?.callEvent("OnPageCreated")
                    eventModule?.callEvent("OnPageInit")
                }
                Lifecycle.Event.ON_RESUME -> {
                    eventModule?.callEvent("OnMiniPageResume")
                }
                Lifecycle.Event.ON_PAUSE -> {
                    eventModule?.callEvent("OnPagePause")
                }
                else -> {
                }
            }
        }
        pageEventObserver = pageObserver
        observedLifecycle = hostActivity.lifecycle
        // A newly added observer receives the events it missed to reach the owner's current state,
        // so page events still fire when binding happens late, e.g. on the first message after
        // resume.
        hostActivity.lifecycle.addObserver(pageObserver)

        // Signals the end of binding to observers of bindWrapperPackageLiveData; postValue
        // delivers on the main thread.
        bindWrapperPackageLiveData.postValue(true)
    }

    /**
     * May be called repeatedly: the owner is replaced each time, but visitChecker stays tied to
     * the first non-null owner, and an already built registry is not rebuilt.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
        if (visitChecker == null && lifecycleOwner != null) {
            visitChecker = VisitChecker(lifecycleOwner)
        }
        // innerAppId is set only for card views; for any other owner it keeps its previous value.
        if (lifecycleOwner is ECWeexCardView) innerAppId = lifecycleOwner.provideAppId()
    }

    val bindWrapperPackageLiveData = SingleLiveData<Boolean>()

    /**
     * If no owner is bound, this only logs, so the registry stays null and doCall then reports the
     * API as not bound.
     */
    private fun checkBinding() {
        if (apiWrapperPackage != null) {
            return
        }
        lifecycleOwner?.let {
            bindWrapperPackage(it)
        } ?: Timber.tag("EC_Weex").i(LogFormatter.format("apiWrapperPackage not bound"))
    }

    /**
     * @param jsCallback 当前 Callback 实现类，所在 JSBridge 调用的生命周期通常来说是 postMessage 或依附于 postMessage 的 提前出参 Callback
     */
    @JSMethod(uiThread = true)
    fun postMessage(message: String, jsCallback: JSCallback?) {
        checkBinding()

        // Messages arrive URI-encoded and are decoded before parsing.
        val uriDecodedData = Uri.decode(message)
        Timber.tag(withTagSuffix("EC_JsRequest")).w(LogFormatter.format(uriDecodedData))

        // Parsing may yield null; a null request skips both card branches and goes on to the visit
        // check or tryDoCall.
        val jsRequest: ECJsRequest? = JsBridgeMessenger.parseRequest(uriDecodedData)
        Timber.tag(withTagSuffix("EC_JsRequest")).d(LogFormatter.format(jsRequest))

        // 注册当前卡片的“新消息通知回调”
        if (jsRequest?.apiName == "card" && jsRequest.methodName == "registerNotification") {
            // 维护当前回调对象的引用链
            JsCallbackRegistry.callbacks[this@ECWeexMessageModule.hashCode()] = jsCallback
            return
        }
        // 向当前卡片发送新消息通知
        if (jsRequest?.apiName == "card" && jsRequest.methodName == "sendNotification") {
            // Echoes the request's params back on its port, or on an empty port if it has none,
            // without calling any API.
            val response = JsBridgeMessenger.buildResponseMap(
                jsRequest.port ?: "",
                jsRequest.params,
                jsRequest.iframePort
            )
            mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", response)
            return
        }
        // tryDoCall runs directly when visitChecker is null, and also when checkVisit itself
        // returns null; a rejection's JSON string is turned into a map before it is fired.
        visitChecker?.checkVisit(
            apiWrapperPackage, jsRequest,
            { tryDoCall(jsRequest, jsCallback) },
            { unauthorizedResponseJson ->
                mWXSDKInstance?.fireGlobalEventCallback(
                    "onJSAPIResponse",
                    Gson().fromJson<HashMap<String, Any>>(
                        unauthorizedResponseJson,
                        HashMap<String, Any>().javaClass
                    )
                )
            }) ?: tryDoCall(jsRequest, jsCallback)
    }

    /**
     * Keeps exceptions from doCall from reaching Weex; an error reply is sent only when the
     * request has a port.
     */
    private fun tryDoCall(request: ECJsRequest?, jsCallback: JSCallback?) {
        try {
            doCall(request, jsCallback)
        } catch (e: Exception) {
            // 在这里拦截使得应用崩溃的异常
            e.printStackTrace()
            // request 的可用性必须经过保证
            request?.port?.let {
                // Unlike buildResponseMap, this yields a JSON string, hence the Gson parse into a
                // map below.
                val errorResponse = JsBridgeMessenger.buildWeexResponse(
                    it,
                    // "API 的调用发生了不可预计的错误，请联系开发人员进行排查！"
                    JsResponseBuilder.error("\u0041\u0050\u0049\u0020\u7684\u8c03\u7528\u53d1\u751f\u4e86\u4e0d\u53ef\u9884\u8ba1\u7684\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u5f00\u53d1\u4eba\u5458\u8fdb\u884c\u6392\u67e5\uff01"),
                    request.iframePort
                )
                mWXSDKInstance?.fireGlobalEventCallback(
                    "onJSAPIResponse",
                    Gson().fromJson<HashMap<String, Any>>(
                        errorResponse,
                        HashMap<String, Any>().javaClass
                    )
                )
            }
        }
    }

    fun doCall(request: ECJsRequest?, jsCallback: JSCallback?) {
        // If there is no registry or no API for apiName, the run branch below reports the failure.
        apiWrapperPackage?.findApi(request?.apiName)?.let { translator ->
            Timber.tag(withTagSuffix("EC_Js")).e(LogFormatter.format("${translator::class.java.simpleName} invoking"))

            // Each entry of extraCallbackPorts gets its own callback replying on its own port, so
            // one call can answer on several ports.
            val iframePortCallbacks = hashMapOf<String, (JsonObject?) -> Unit>()
            request?.extraCallbackPorts?.forEach { (methodName, port) ->
                iframePortCallbacks[methodName] = { result ->
                    val response = JsBridgeMessenger.buildResponseMap(port, result, request.iframePort)
                    Timber.tag(withTagSuffix("EC_JsCallback")).w(LogFormatter.format(response))
                    mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", response)
                }
            }
            // Example: a result of {"result":{"ecLongTermPort":"p7"}} is answered on "p7" with
            // that field removed; a result without it is answered on request.port.
            val callback: (JsonObject?) -> Unit = { result ->
                // 取得可能为长期回调的 port
                val longTermCallbackPort =
                    result?.get("result")?.takeIf { it.isJsonObject }?.asJsonObject?.get("ecLongTermPort")?.asString
                val defaultCallbackPort = request?.port
                if (longTermCallbackPort.isNullOrEmpty()) {
                    // 当前为单一事件回调，返调用 port 为初始 port
                    if (defaultCallbackPort.isNullOrEmpty()) {
                        // 初始调用 port 异常情况
                        Timber.tag("EC_Callback")
                            .e(LogFormatter.format(AppContext.application.getString(R.string.ec_error_empty_port) + ": $request"))
                    } else {
                        // request is non-null here, because its port was found to be non-empty.
                        JsBridgeMessenger.buildResponseMap(
                            defaultCallbackPort,
                            result,
                            request!!.iframePort
                        )
                            .let { response ->
                                Timber.tag(withTagSuffix("EC_JsCallback")).w(LogFormatter.format(response))
                                mWXSDKInstance?.fireGlobalEventCallback(
                                    "onJSAPIResponse",
                                    response
                                )
                            }
                    }
                } else {
                    // 当前为长期事件回调
                    result!!
                    // 移除 ecLongTermPort 字段，避免外部干扰
                    result["result"].asJsonObject.remove("ecLongTermPort")

                    // result is non-null here because the long-term port was read from it; the
                    // field is stripped from it before the response is built.
                    JsBridgeMessenger.buildResponseMap(
                        longTermCallbackPort,
                        result,
                        request?.iframePort
                    )
                        .let { response ->
                            Timber.tag(withTagSuffix("EC_JsCallback")).w(LogFormatter.format(response))
                            mWXSDKInstance?.fireGlobalEventCallback(
                                "onJSAPIResponse",
                                response
                            )
                        }
                }
            }
            translator.invoke(
                request?.port,
                request?.methodName,
                request?.params,
                callback,
                iframePortCallbacks
            )
        }
            ?: run {
                val port = request?.port
                // With no port there is nowhere to reply, so the failure is only logged.
                if (port.isNullOrEmpty()) {
                    Timber.tag("EC_WeexCallback").v(
                        LogFormatter.format(AppContext.application.getString(R.string.ec_error_empty_port) + ": $request")
                    )
                } else {
                    val errorResponse = JsBridgeMessenger.buildResponseMap(
                        port,
                        JsResponseBuilder.error(AppContext.application.getString(R.string.ec_error_api_not_bound) + " : " + request),
                        request!!.iframePort
                    )
                    Timber.tag(withTagSuffix("EC_JsCallback")).w(LogFormatter.format(errorResponse))
                    mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", errorResponse)
                }
            }
    }

    /**
     * Entry point for callers that already hold a parsed request; it skips decoding, the card
     * branches, the visit check and tryDoCall's exception guard.
     */
    fun doCallWithCheckBinding(request: ECJsRequest?, jsCallback: JSCallback?) {
        checkBinding()
        doCall(request, jsCallback)
    }

    /**
     * Example: tag "EC_Js" gives "EC_Js_weex" with no app id and "EC_Js_weex_abc" with app id
     * "abc".
     */
    private fun withTagSuffix(tag: String) =
        if (innerAppId.isNullOrEmpty()) "${tag}_weex" else "${tag}_weex_$innerAppId"

    /**
     * Removes the registry entry under the same hashCode key used at registration; after this,
     * checkBinding finds no owner, so the registry is not rebuilt.
     */
    override fun destroy() {
        JsCallbackRegistry.callbacks.remove(this@ECWeexMessageModule.hashCode())
        visitChecker = null
        mWXSDKInstance = null
        lifecycleOwner = null
        pageEventObserver?.let { observedLifecycle?.removeObserver(it) }
        pageEventObserver = null
        observedLifecycle = null
        apiWrapperPackage?.reset()
        apiWrapperPackage = null
    }
}
