package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.valvirio.api.ECLoginApi
import com.google.gson.JsonObject

import androidx.lifecycle.LifecycleOwner

import app.bridge.api.JsBridge

@Keep
class ECLoginApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Needed by dealLoginResult and saveToken. isLogin does not take it, so isLogin works even
     * before injectLifecycleOwner.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    val api: ECLoginApi by lazy { ECLoginApi() }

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
        // A null or empty method name returns without invoking the callback.
        if(methodName.isNullOrEmpty()){
            return
        }
        // No parameters are checked here. params, even null, go straight to ECLoginApi, and
        // unknown names get no callback.
        when(methodName){
            "dealLoginResult" -> api.dealLoginResult(lifecycleOwner,params, callback)
            "isLogin" -> api.isLogin(params, callback)
            "saveToken" -> api.saveToken(lifecycleOwner,params, callback)
        }
    }

    /**
     * @description: 根据方法名称获取黑名单列表
     * @param apiName api接口的方法名称
     * @return HashSet<String>
     */
    override fun provideBlackListByMethodName(apiName: String?): HashSet<String> {
        // Every name, listed or not, gets a new empty set.
        val set = HashSet<String>()
        when(apiName){
            "isLogin" -> {}
            "saveToken" -> {}
            "dealLoginResult" -> {}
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
            "isLogin" -> {}
            "saveToken" -> {}
            "dealLoginResult" -> {}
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
            "isLogin" -> {}
            "saveToken" -> {}
            "dealLoginResult" -> {}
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
     * @return ECLoginApi
     */
    override fun provideApi(): ECLoginApi {
        return api
    }

    /**
     * @description: 获取被代理Api的方法名称
     * @return ArrayList<String> 方法名称集合
     */
    override fun provideMethodNames(): ArrayList<String> {
        val names = ArrayList<String>()
        // Each name must match a branch label in invoke exactly.
        names.add("dealLoginResult")
        names.add("isLogin")
        names.add("saveToken")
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
        return "login"
    }
}
