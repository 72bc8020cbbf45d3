package app.delegate

import com.quaralia.base.mvvm.event.SingleLiveData
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

/**
 * 第三方库代理者
 */
interface LocationDelegator {
    /**
     * 获取当前位置坐标
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun startLocation(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 停止获取当前位置坐标
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun stopLocation(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)


    /**
     * 获取当前位置信息
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun requestLocation(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 开始上传位置信息
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun startTracking(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 停止上传位置信息
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun stopTracking(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 获取当前位置LiveData
     *
     * @return  LiveData
     */
    val stateLiveData: SingleLiveData<LocationState>
}
