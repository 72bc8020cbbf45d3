package plugin.handler

import android.content.Context
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import reactive.core.ApiRequest

/**
 * 插件调用抽象类，提供默认处理方式
 */
abstract class PluginHandler {

    /**
     * 异步调用,执行对应插件
     *
     * @param context 上下文
     * @param params  调用参数
     * @param callback  异步回调
     */
    abstract fun invoke(context: Context?, params: Map<String, String?>?, callback: ResponseCallback<JsonObject?>?)

    /**
     * 异步调用, 带有输入参数
     * 插件未重写时回调失败
     *
     * @param context 上下文
     * @param params  调用参数
     * @param input 输入
     * @param callback  异步回调
     */
    open fun invoke(context: Context?, params: Map<String, String?>?, input: Any?, callback: ResponseCallback<JsonObject?>?) {
        // Plugins that implement only the three-argument invoke end here and fail with code -1.
        // The call is not forwarded to that method.
        callback?.onFailure(-1, "this method has not been override by plugin", null)
    }

    /**
     * 异步调用，无输入参数
     *
     * @param context 上下文
     * @param params  调用参数
     * @return 默认为null
     */
    open fun rxInvoke(context: Context?, params: Map<String, String?>?): ApiRequest<JsonObject>? = null

    /**
     * 异步调用, 带有输入参数
     *
     * @param context 上下文
     * @param params  调用参数
     * @param input 输入
     * @return 默认为null
     */
    open fun rxInvoke(context: Context?, params: Map<String, String?>?, input: Any?): ApiRequest<JsonObject>? = null

    /**
     * 同步调用，无输入参数
     *
     * @param context 上下文
     * @param params  调用参数
     * @return 默认为null
     */
    open fun syncInvoke(context: Context?, params: Map<String, String?>?): JsonObject? = null

    /**
     * 同步调用, 带有输入参数
     *
     * @param context 上下文
     * @param params  调用参数
     * @param input 输入
     * @return 默认为null
     */
    open fun syncInvoke(context:Context?, params:Map<String, String?>?, input: Any?): JsonObject? = null

    /**
     * 校验对象是否为空
     *
     * @param entity    检验对象
     * @param callback  回调
     * @return  校验通过后为true
     */
    open fun checkNotNull(entity: Any?, callback: ResponseCallback<*>?) =
        entity
            ?.let { true }
            ?: dataError(callback).run {  false }

    /**
     * 错误回调
     *
     * @param callback 回调
     */
    open fun dataError(callback: ResponseCallback<*>?) {
        // Uses the same code -1 as the not-overridden failure, so only the message tells them
        // apart. checkNotNull calls this and returns false for a null entity.
        callback?.onFailure(-1, "illegal arguments", null)
    }

    /**
     * 插件校验
     *
     * @return 默认为true
     */
    open fun ejsValid(): Boolean = true

}
