/*
 * Exposes the methods of one lazily built ECInternalLoginApi to a JS bridge under the name
 * "internallogin". invoke picks a branch by methodName. For some methods it first checks that
 * required string params are present and non-empty, reporting any gap through callback with
 * JsResponseBuilder.error. It then forwards the injected lifecycleOwner, params and callback to
 * the api. The host must call injectLifecycleOwner before any call that reaches the api, because
 * lifecycleOwner is lateinit. provideMethodNames advertises the same names that invoke matches.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.valvirio.api.ECInternalLoginApi
import com.google.gson.JsonObject

import androidx.lifecycle.LifecycleOwner

import app.bridge.api.JsBridge

import app.jsbridge2.JsResponseBuilder

@Keep
class ECInternalLoginApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Set only by injectLifecycleOwner; reading it earlier throws
     * UninitializedPropertyAccessException, which only happens once a call passes validation and
     * is forwarded.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Built on first access, whether from invoke or provideApi, and the same instance is then
     * reused for every call and returned by provideApi.
     */
    val api: ECInternalLoginApi by lazy { ECInternalLoginApi() }

    /**
     * @param apiName api接口名称
     * @param methodName api接口的方法名称
     * @param params 方法的参数
     * @param callback 回调方法
     * @param callbackMap 回调方法缓存map
     */
    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbackMap: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty name returns without invoking callback, so the caller gets no response.
        if (methodName.isNullOrEmpty()) {
            return
        }
        // There is no else branch, so a name that matches no label also returns silently; labels
        // must match provideMethodNames exactly.
        when (methodName) {
            "faceLogin" -> {
                try {
                    // The first test is true when params is null, the key is absent or the value
                    // is JSON null. For example, {} gives get("agree") = null, and null != false
                    // is true, so it reports an error; {"agree": ""} passes the first test, but
                    // asString gives "", which is empty, so it also reports an error.
                    if (params?.get("agree")?.isJsonNull != false || params?.get("agree")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: agree"))
                        return
                    }
                } catch (e: Exception) {
                    // A value such as a JSON object may make asString throw; the exception text
                    // becomes the error response instead of escaping invoke.
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.faceLogin(lifecycleOwner,params, callback)
            }
            "smsEnable" -> api.smsEnable(lifecycleOwner,params, callback)
            "getDeviceInfo" -> api.getDeviceInfo(lifecycleOwner,params, callback)
            "jumpPrivacy" -> {
                try {
                    if (params?.get("type")?.isJsonNull != false || params?.get("type")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: type"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.jumpPrivacy(lifecycleOwner,params, callback)
            }
            "moblieLogin" -> {
                try {
                    // Checks run in order, so when both params are missing only the loginid error
                    // is reported.
                    if (params?.get("loginid")?.isJsonNull != false || params?.get("loginid")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: loginid"))
                        return
                    }
                    if (params?.get("password")?.isJsonNull != false || params?.get("password")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: password"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // Reached only when both loginid and password are non-empty strings.
                api.moblieLogin(lifecycleOwner,params, callback)
            }
            "agreePrivacy" -> {
                try {
                    if (params?.get("agree")?.isJsonNull != false || params?.get("agree")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: agree"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.agreePrivacy(lifecycleOwner,params, callback)
            }
            "arcfaceEnable" -> api.arcfaceEnable(lifecycleOwner,params, callback)
            "getUserInfo" -> api.getUserInfo(lifecycleOwner,params, callback)
            "deviceCodeLogin" -> {
                try {
                    // The same check as the other branches; only token is required here.
                    if (params?.get("token")?.isJsonNull != false || params?.get("token")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: token"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.deviceCodeLogin(lifecycleOwner,params, callback)
            }
        }
    }

    /**
     * @description: 根据方法名称获取黑名单列表
     * @param apiName api接口的方法名称
     * @return HashSet<String>
     */
    override fun provideBlackListByMethodName(apiName: String?): HashSet<String> {
        val set = HashSet<String>()
        // Every branch is empty, so the set stays empty for any apiName, listed or not; the same
        // holds for the check and white lists below.
        when (apiName) {
            "faceLogin" -> {}
            "smsEnable" -> {}
            "getDeviceInfo" -> {}
            "jumpPrivacy" -> {}
            "moblieLogin" -> {}
            "agreePrivacy" -> {}
            "arcfaceEnable" -> {}
            "getUserInfo" -> {}
            "deviceCodeLogin" -> {}
        }
        return set
    }

    /**
     * @description: 根据方法名称获取检测名单列表
     * @param apiName api接口的方法名称
     * @return HashSet<String>
     */
    override fun provideCheckListByMethodName(apiName: String?): HashSet<String> {
        val set = HashSet<String>()
        when (apiName) {
            "faceLogin" -> {}
            "smsEnable" -> {}
            "getDeviceInfo" -> {}
            "jumpPrivacy" -> {}
            "moblieLogin" -> {}
            "agreePrivacy" -> {}
            "arcfaceEnable" -> {}
            "getUserInfo" -> {}
            "deviceCodeLogin" -> {}
        }
        return set
    }

    /**
     * @description: 根据方法名称获取白名单列表
     * @param apiName api接口的方法名称
     * @return HashSet<String>
     */
    override fun provideWhiteListByMethodName(apiName: String?): HashSet<String> {
        val set = HashSet<String>()
        when (apiName) {
            "faceLogin" -> {}
            "smsEnable" -> {}
            "getDeviceInfo" -> {}
            "jumpPrivacy" -> {}
            "moblieLogin" -> {}
            "agreePrivacy" -> {}
            "arcfaceEnable" -> {}
            "getUserInfo" -> {}
            "deviceCodeLogin" -> {}
        }
        return set
    }

    /**
     * @description: 注入上下文
     */
    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * @description: 获取被代理的Api
     * @return ECInternalLoginApi
     */
    override fun provideApi(): ECInternalLoginApi {
        return api
    }

    /**
     * @description: 获取被代理Api的方法名称
     * @return ArrayList<String> 方法名称集合
     */
    override fun provideMethodNames(): ArrayList<String> {
        // The order here differs from the order in invoke, which only matters to code that relies
        // on this list's order; each entry must have a matching branch in invoke, or calls to it
        // are dropped.
        val names = ArrayList<String>()
        names.add("moblieLogin")
        names.add("agreePrivacy")
        names.add("jumpPrivacy")
        names.add("faceLogin")
        names.add("getUserInfo")
        names.add("arcfaceEnable")
        names.add("smsEnable")
        names.add("deviceCodeLogin")
        names.add("getDeviceInfo")
        return names
    }

    /**
     * @description: 获取被代理的 api 接口 level
     * @return Int
     */
    override fun provideApiLevel(): Int {
        // A fixed level for every method of this wrapper; apiName does not change it.
        return 1
    }

    /**
     * @description: 获取被代理的 api 接口 名称
     * @return String
     */
    override fun provideApiName(): String {
        // The bridge name this wrapper reports for itself; it is independent of the apiName
        // argument that invoke receives.
        return "internallogin"
    }
}
