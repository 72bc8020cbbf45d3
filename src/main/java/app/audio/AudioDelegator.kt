/*
 * Connects a callback-based bridge API to the AudioRecorder singleton and Android MediaPlayer
 * playback. Each operation reads options from a JsonObject, reports success or an error message
 * through the optional callback, and posts an AudioState to stateLiveData. Playback keeps its
 * current player in playerRef and replaces it whenever the old one is released or unusable, while
 * startPlaying's completion listener releases it and clears the reference.
 */
package app.audio

import android.media.MediaPlayer
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.google.gson.JsonObject
import app.common.device.AudioRecorder
import app.delegate.AudioState
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * 音频相关
 */
class AudioDelegator : app.delegate.AudioDelegator {
    private val recorder by lazy { AudioRecorder.getInstance() }
    private var playerRef = WeakReference<MediaPlayer>(null)
    /**
     * Holds the player most recently started by startPlaying; while it is set, the same player
     * held weakly by playerRef cannot be garbage collected.
     */
    private var activePlayer: MediaPlayer? = null
    override val stateLiveData: SingleLiveData<AudioState> = SingleLiveData()

    /**
     * 结束录音并返回录音文件路径和时长
     */
    override fun stopRecording(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (AudioRecorder.getInstance().isRecording()) {
            val status = AudioRecorder.getInstance().finishRecord()
            // Both successState and finishState count as a finished recording; any other status is
            // reported as an error with an empty message and no state is posted.
            if (status == AudioRecorder.getInstance().successState || status == AudioRecorder.getInstance().finishState) {
                callback?.let {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("path", AudioRecorder.getInstance().getFilePath())
                    jsonObject.addProperty("duration", AudioRecorder.getInstance().getDuration())
                    it.invokeSuccess(jsonObject)
                }
                stateLiveData.postValue(AudioState.RECORDING_STOP)
            } else {
                callback?.invokeError("")
            }
        } else {
            callback?.invokeError("当前不再录音")
        }
    }

    /**
     * 停止录音
     */
    override fun cancelRecording(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Does not check isRecording, so RECORDING_STOP and success are reported even when nothing
        // was being recorded.
        AudioRecorder.getInstance().cancelRecord()
        stateLiveData.postValue(AudioState.RECORDING_STOP)
        callback?.invokeSuccess()
    }

    /**
     * 开始录音
     */
    override fun startRecording(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // 1. 从参数中提取信息
        val rootPath = params?.get("folderPath")?.asString
        val fileName = params?.get("fileName")?.asString
        val minSecond = params?.get("minDuration")?.asInt ?: 1
        val maxSecond = params?.get("maxDuration")?.asInt ?: 120

        // 2. 配置录音机
        rootPath?.takeIf { it.isNotEmpty() }?.let { recorder.setFolderPath(it) }
        fileName?.takeIf { it.isNotEmpty() }?.let { recorder.setFileName(it) }

        // 3. 验证录音时长
        if (minSecond !in 1..120) {
            callback?.invokeError("音频录制最短时间在1-120秒之间")
            return
        }
        // Absent options default to 1 and 120 seconds, and the default minimum of 1 is never
        // passed on: minDuration 5 sets 5, while minDuration 1 leaves the recorder's own minimum.
        if (minSecond > 1) recorder.setMinDuration(minSecond)

        // The maximum must be strictly greater than the minimum: min 5 with max 5 is rejected, min
        // 5 with max 6 passes, and no upper cap is applied to the maximum here.
        if (maxSecond <= minSecond || maxSecond < 1) {
            callback?.invokeError("音频录制最长时间不能小于最短时间")
            return
        }
        recorder.setMaxDuration(maxSecond)

        // 4. 开始录音
        recorder.startRecord()
        stateLiveData.postValue(AudioState.RECORDING_START)
        callback?.invokeSuccess()
    }

    /**
     * 停止播放
     */
    override fun stopPlaying(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        try {
            // Only a player that is currently playing is stopped and released; PLAYING_STOP and
            // success are still reported when nothing was playing.
            if (playerRef.get()?.isPlaying == true) {
                playerRef.get()?.stop()
                playerRef.get()?.release()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        stateLiveData.postValue(AudioState.PLAYING_STOP)
        callback?.invokeSuccess()
    }

    /**
     * 开始播放音频文件
     */
    override fun startPlaying(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // 1. 验证参数
        val path = params?.get("path")?.asString
        if (path.isNullOrEmpty()) {
            callback?.invokeError("empty path")
            return
        }

        // 2. 使用协程在IO线程处理播放逻辑
        lifecycleOwner.lifecycleScope.launch {
            // The file check, player setup and the blocking prepare() run on Dispatchers.IO
            // through flowOn. Any exception, including FileNotFoundException, reaches catch and is
            // reported with its toString(), and the single emitted value makes collect post
            // PLAYING_START on the lifecycle scope.
            flow<Int> {
                val file = File(path)
                if (!file.exists()) {
                    throw FileNotFoundException()
                }

                // 初始化或复用MediaPlayer
                if (playerRef.get() == null) {
                    playerRef = WeakReference(MediaPlayer())
                }
                var mediaPlayer = playerRef.get()!!

                // 处理播放器状态
                val isPlaying = try {
                    // isPlaying throws IllegalStateException on a released player, for example one
                    // released by stopPlaying, and that case is handled by switching to a fresh
                    // player.
                    mediaPlayer.isPlaying
                } catch (e: IllegalStateException) {
                    mediaPlayer = MediaPlayer().also { playerRef = WeakReference(it) }
                    false
                }

                if (isPlaying) {
                    mediaPlayer.stop()
                    mediaPlayer.release()
                    // 已释放的播放器不能再使用
                    mediaPlayer = MediaPlayer().also { playerRef = WeakReference(it) }
                }

                // 配置并开始播放
                activePlayer = mediaPlayer
                mediaPlayer.setDataSource(file.absolutePath)
                mediaPlayer.prepare()
                mediaPlayer.start()

                // The callback gets success only here, when playback completes; starting
                // successfully only posts PLAYING_START and reports nothing to the callback.
                mediaPlayer.setOnCompletionListener {
                    onPlaybackComplete(callback, mediaPlayer)
                }

                emit(0)
            }.flowOn(Dispatchers.IO)
                .catch { error ->
                    callback?.invokeError(error.toString())
                }
                .collect {
                    stateLiveData.postValue(AudioState.PLAYING_START)
                }
        }
    }

    /**
     * Releases whichever player playerRef currently holds and then clears the reference, so the
     * next startPlaying builds a new player.
     */
    private fun onPlaybackComplete(callback: ((JsonObject) -> Unit)?, mediaPlayer: MediaPlayer) {
        playerRef.get()?.release()
        playerRef.clear()
        stateLiveData.postValue(AudioState.PLAYING_STOP)
        callback?.invokeSuccess()
    }
}
