/*
 * Decides whether a JS bridge call may proceed under the visit type that the visit provider
 * reports for the lifecycle owner. checkVisit reads the black, white and check lists that the
 * ApiRegistry entry gives for the method. It then calls nextCallback, hands off to the provider's
 * activation flow, or reports an error through onError. Error text is wrapped as a Weex response
 * when the owner is an ECWeexCardView and as a callback script otherwise. In the check-list case,
 * nextCallback or onError may run later from the provider rather than before checkVisit returns.
 */
package app.auth.check

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.core.bridge.domain.ECVisitCheckActiveBean
import com.quaralia.ec.serviceprovider.IECVisitServiceProvider
import com.quaralia.ec.weex.ECWeexCardView
import app.api.registry.ApiRegistry
import app.jsbridge2.JsBridgeMessenger
import app.jsbridge2.JsResponseBuilder
import app.service.ServiceLocator

/**
 * 访问类型检查器
 * 规则：
 * 1. 黑名单：优先级最高，命中即拦截
 * 2. 白名单和检查列表都为空：直接放行
 * 3. 白名单：命中白名单直接放行
 * 4. 检查列表：命中后进入检查流程
 * 5. 其余情况：拦截
 */
class VisitChecker(val lifecycleOwner: LifecycleOwner) {

    val visitProvider: IECVisitServiceProvider? =
        ServiceLocator.loadService(IECVisitServiceProvider::class.java)

    /**
     * 执行访问类型检查
     */
    fun checkVisit(
        apiRegistry: ApiRegistry?,
        request: ECJsRequest?,
        nextCallback: () -> Unit,
        onError: ((String) -> Unit)?
    ) {
        // With no provider the visit type is empty, so it only matches lists that contain an empty
        // string.
        val activeVisitType = visitProvider?.provideCurrentVisitType(lifecycleOwner).orEmpty()
        // A null request or an empty port returns without calling either callback, because there
        // is no port to answer on.
        if (request == null) return

        val port = request.port.orEmpty()
        if (port.isEmpty()) return

        val apiName = request.apiName
        val method = request.methodName

        // A missing api or method name fails before any list lookup.
        if (apiName.isNullOrEmpty() || method.isNullOrEmpty()) {
            val errorMsg = "empty api name or method name"
            onError?.invoke(
                if (lifecycleOwner is ECWeexCardView) {
                    JsBridgeMessenger.buildWeexResponse(
                        port,
                        JsResponseBuilder.error(errorMsg),
                        request.iframePort
                    )
                } else {
                    JsBridgeMessenger.buildCallbackScript(
                        port,
                        JsResponseBuilder.error(errorMsg),
                        request.iframePort,
                        request.params
                    )
                }
            )
            return
        }

        // If the API is not registered, every list lookup below is null, so the call passes at the
        // empty-lists step.
        val apiRegistryCallback = apiRegistry?.findApi(apiName)

        // 1. 黑名单检查（最高优先级）
        apiRegistryCallback?.provideBlackListByMethodName(method)?.let { blackList ->
            if (blackList.contains(activeVisitType)) {
                val errorMsg = "$apiName.$method visit not available, which is in black list"
                onError?.invoke(
                    if (lifecycleOwner is ECWeexCardView) {
                        JsBridgeMessenger.buildWeexResponse(
                            port,
                            JsResponseBuilder.error(errorMsg),
                            request.iframePort
                        )
                    } else {
                        JsBridgeMessenger.buildCallbackScript(
                            port,
                            JsResponseBuilder.error(errorMsg),
                            request.iframePort,
                            request.params
                        )
                    }
                )
                return
            }
        }

        // 2. 白名单和检查列表都为空：不做限制，直接放行
        val whiteList = apiRegistryCallback?.provideWhiteListByMethodName(method)
        // For example, a null white list and an empty check list let the call through whatever the
        // visit type is.
        if (whiteList.isNullOrEmpty() &&
            apiRegistryCallback?.provideCheckListByMethodName(method).isNullOrEmpty()
        ) {
            nextCallback()
            return
        }

        // 3. 白名单命中：直接放行
        if (apiRegistryCallback?.provideWhiteListByMethodName(method)?.contains(activeVisitType) == true) {
            nextCallback()
            return
        }

        // 4. 检查列表：进入检查流程
        if (apiRegistryCallback?.provideCheckListByMethodName(method)?.contains(activeVisitType) == true) {
            // On refusal, the error carries the provider's tip text when one is given, or
            // otherwise a message naming the current visit type.
            val visitCheckActiveBean = ECVisitCheckActiveBean(
                apiName,
                method,
                request.params,
                onGrantedCallback = {
                    nextCallback()
                },
                onRefusedCallback = { importantTipsText: String? ->
                    val errorMsg = importantTipsText
                        ?: "$apiName.$method visit not available, current visit type is: $activeVisitType"
                    onError?.invoke(
                        if (lifecycleOwner is ECWeexCardView) {
                            JsBridgeMessenger.buildWeexResponse(
                                port,
                                JsResponseBuilder.error(errorMsg),
                                request.iframePort
                            )
                        } else {
                            JsBridgeMessenger.buildCallbackScript(
                                port,
                                JsResponseBuilder.error(errorMsg),
                                request.iframePort,
                                request.params
                            )
                        }
                    )
                }
            )
            val handler = createCheckActiveHandler()
            handler.invoke(visitCheckActiveBean)
            return
        }

        // 5. 未命中白名单或检查列表：拒绝访问
        val errorMsg = "API 在 $activeVisitType 当前环境下不可用"
        onError?.invoke(
            if (lifecycleOwner is ECWeexCardView) {
                JsBridgeMessenger.buildWeexResponse(
                    port,
                    JsResponseBuilder.error(errorMsg),
                    request.iframePort
                )
            } else {
                JsBridgeMessenger.buildCallbackScript(
                    port,
                    JsResponseBuilder.error(errorMsg),
                    request.iframePort,
                    request.params
                )
            }
        )
    }

    /**
     * 创建检查激活处理器
     */
    private fun createCheckActiveHandler(): (ECVisitCheckActiveBean) -> Unit = { visitCheckActiveBean ->
        if (visitProvider?.interceptCustomVisitTypeActive(
                lifecycleOwner,
                visitCheckActiveBean
            ) != true
        ) {
            // When the provider returns anything but true, or is absent, access is granted at
            // once; when it returns true, calling the bean's callbacks is left to the provider.
            visitCheckActiveBean.onGrantedCallback.invoke()
        }
    }
}
