package app.bridge.api

import com.google.gson.JsonObject

/**
 * 桥接总接口
 */
interface JsBridge<L> {
    /**
     * 获取api
     */
    fun provideApi(): BridgeApi

    /**
     * 获取Api等级
     */
    fun provideApiLevel(): Int

    /**
     * 获取桥接名称
     */
    fun provideApiName(): String

    /**
     * 获取桥接方法
     */
    fun provideMethodNames(): List<String>

    /**
     * 获取黑名单
     */
    fun provideBlackListByMethodName(methodName: String?): HashSet<String>

    /**
     * 获取白名单
     */
    fun provideWhiteListByMethodName(methodName: String?): HashSet<String>

    /**
     * 获取验证列表
     */
    fun provideCheckListByMethodName(methodName: String?): HashSet<String>

    /**
     * 注入生命周期管理
     */
    fun injectLifecycleOwner(owner: L)

    /**
     * 调用某个桥接方法
     */
    fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>? = null
    )
}
