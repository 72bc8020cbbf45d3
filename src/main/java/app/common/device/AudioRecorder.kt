package app.common.device

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.common.AppContext
import java.io.File

/**
 * Records the microphone to an AAC file. A recording ends by [finishRecord] (kept when it lasted
 * at least the minimum), by reaching the maximum length (kept), or by [cancelRecord] (deleted).
 */
class AudioRecorder private constructor() {

    /** [finishRecord]: the recording is kept. */
    val successState = 1
    /** [finishRecord]: the recording had already ended at its maximum length and is kept. */
    val finishState = 2
    /** [finishRecord]: shorter than the minimum, deleted. */
    val tooShortState = 3
    /** [finishRecord]: nothing was recorded. */
    val failState = -1

    private var folderPath: String? = null
    private var fileName: String? = null
    private var minDuration = 1
    private var maxDuration = 120
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L
    private var duration = 0
    private var reachedMax = false
    private val handler = Handler(Looper.getMainLooper())
    private val maxReached = Runnable {
        if (stopRecorder()) reachedMax = true
    }

    fun setFolderPath(path: String) {
        folderPath = path
    }

    fun setFileName(name: String) {
        fileName = name
    }

    fun setMinDuration(seconds: Int) {
        minDuration = seconds
    }

    fun setMaxDuration(seconds: Int) {
        maxDuration = seconds
    }

    @Synchronized
    fun isRecording(): Boolean = recorder != null || reachedMax

    @Synchronized
    fun startRecord() {
        if (recorder != null) cancelRecord()
        val folder = File(folderPath ?: File(AppContext.application.cacheDir, "audio").path)
        folder.mkdirs()
        val target = File(folder, fileName ?: "record_${System.currentTimeMillis()}.m4a")
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(target.path)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            mediaRecorder.release()
            throw e
        }
        recorder = mediaRecorder
        file = target
        reachedMax = false
        duration = 0
        startTime = SystemClock.elapsedRealtime()
        handler.postDelayed(maxReached, maxDuration * 1000L)
    }

    /** Ends the recording; returns [successState], [finishState], [tooShortState] or [failState]. */
    @Synchronized
    fun finishRecord(): Int {
        if (reachedMax) {
            reachedMax = false
            return finishState
        }
        if (!stopRecorder()) return failState
        if (duration < minDuration) {
            file?.delete()
            return tooShortState
        }
        return successState
    }

    @Synchronized
    fun cancelRecord() {
        stopRecorder()
        reachedMax = false
        file?.delete()
    }

    fun getFilePath(): String = file?.path ?: ""

    /** Length of the last recording in seconds. */
    fun getDuration(): Int = duration

    @Synchronized
    private fun stopRecorder(): Boolean {
        val mediaRecorder = recorder ?: return false
        handler.removeCallbacks(maxReached)
        recorder = null
        duration = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
        return try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            // stop() fails when no data was captured.
            file?.delete()
            false
        } finally {
            mediaRecorder.release()
        }
    }

    companion object {
        private val INSTANCE = AudioRecorder()

        @JvmStatic
        fun getInstance(): AudioRecorder = INSTANCE
    }
}
