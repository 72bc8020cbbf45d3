package app.delegate

import com.quaralia.base.mvvm.event.SingleLiveData
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

/**
 * 第三方库代理者
 */
interface AudioDelegator {

    /**
     * 开始录音
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun startRecording(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 停止录音
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun stopRecording(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 开始播放
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun startPlaying(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 取消录音
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun cancelRecording(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 停止播放
     *
     * @param host          宿主
     * @param params        参数
     * @param callback      响应
     */
    fun stopPlaying(host: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 获取录音状态LiveData
     *
     * @return  LiveData
     */
    val stateLiveData: SingleLiveData<AudioState>
}
