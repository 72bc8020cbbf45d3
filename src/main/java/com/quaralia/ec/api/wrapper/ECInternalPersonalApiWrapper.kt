package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.valvirio.api.ECInternalPersonalApi
import com.google.gson.JsonObject

import androidx.lifecycle.LifecycleOwner

import app.bridge.api.JsBridge

import app.jsbridge2.JsResponseBuilder

@Keep
class ECInternalPersonalApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Must be injected before invoke, or the changeOu call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    val api: ECInternalPersonalApi by lazy { ECInternalPersonalApi() }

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
        // A null or empty method name, or any name other than changeOu, returns without invoking
        // the callback.
        if(methodName.isNullOrEmpty()){
            return
        }
        when(methodName){
            "changeOu" -> {
                try {
                    // Fails when params is null, or ouGuid is absent, JSON null or an empty
                    // string. asString throws on a nested object, and the catch reports that.
                    if(params?.get("ouGuid")?.isJsonNull != false || params?.get("ouGuid")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: ouGuid"))
                        return
                    }
                } catch (e: Exception){
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // This call is outside the try, so exceptions raised by changeOu are not caught
                // here.
                api.changeOu(lifecycleOwner,params, callback)
            }
        }
    }

    /**
     * @description: 根据方法名称获取黑名单列表
     * @param apiName api接口的方法名称
     * @return HashSet<String>
     */
    override fun provideBlackListByMethodName(apiName: String?): HashSet<String> {
        // Every name gets a new empty set.
        val set = HashSet<String>()
        when(apiName){
            "changeOu" -> {}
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
        when(apiName){
            "changeOu" -> {}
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
        when(apiName){
            "changeOu" -> {}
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
     * @return ECInternalPersonalApi
     */
    override fun provideApi(): ECInternalPersonalApi {
        return api
    }

    /**
     * @description: 获取被代理Api的方法名称
     * @return ArrayList<String> 方法名称集合
     */
    override fun provideMethodNames(): ArrayList<String> {
        val names = ArrayList<String>()
        // Must match the branch label in invoke exactly.
        names.add("changeOu")
        return names
    }

    /**
     * @description: 获取被代理的 api 接口 level
     * @return Int
     */
    override fun provideApiLevel(): Int {
        return 1
    }

    /**
     * @description: 获取被代理的 api 接口 名称
     * @return String
     */
    override fun provideApiName(): String {
        return "internalpersonal"
    }
}
