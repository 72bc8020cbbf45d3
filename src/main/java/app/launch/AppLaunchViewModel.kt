package app.launch

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.common.AppContext
import app.common.ConfigStore
import app.common.device.KeyboardUtil
import app.core.callback.ResponseCallback
import app.ui.loading.LoadingViewModel
import app.util.AppHelper
import app.valvirio.auth.LoginStateManager
import app.valvirio.auth.SessionManager
import app.valvirio.auth.WplAuthManager
import com.quaralia.app.R
import com.google.gson.JsonObject
import com.quaralia.appboot.AppBootHelper
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator
import java.io.File
import lib.frame.app.model.LaunchModel
import util.DailyRecordsReporter

/**
 * The launch screen's flow: the skip countdown, the device check, the app parameters, and the start-up checks that end
 * in one entrance code for the screen (-2 status page, -1 status view with retry, 0 login, 2 the
 * configured jump url, 10 main, 11 finger login). The code is handed over only once the countdown
 * has run out or was skipped, and not while the launch is paused (a browser page opened from the
 * launch picture).
 */
open class AppLaunchViewModel : LoadingViewModel() {

    val warningLiveData = MutableLiveData<String?>()
    val countdownLiveData = MutableLiveData<Long>()
    val entranceLiveData = MutableLiveData<Int>()
    val errorMessageLiveData = MutableLiveData<String?>()

    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    private val handler = Handler(Looper.getMainLooper())
    private var secondsLeft = 0L
    private var countdownDone = false
    private var paused = false
    private var flowRunning = false
    private var pendingCode: Int? = null

    private val tick = object : Runnable {
        override fun run() {
            if (secondsLeft <= 0) {
                countdownDone = true
                deliver()
                return
            }
            countdownLiveData.value = secondsLeft
            secondsLeft--
            handler.postDelayed(this, 1000)
        }
    }

    fun initAppBoot() {
        AppBootHelper.init(AppContext.application)
    }

    /** The stored launch picture for the layout mode (0 phone, 1 pad upright, 2 pad landscape), if its file exists. */
    fun resolveLaunchPicPath(layoutMode: Int): String? {
        val path = ConfigStore.getString(LAUNCH_PIC_KEY + layoutMode)
        return if (!TextUtils.isEmpty(path) && File(path).exists()) path else null
    }

    /** The page that the launch picture links to. */
    fun getLaunchUrl(): String? = ConfigStore.getString(LAUNCH_URL_KEY)

    /** With the environment check switched on, a rooted device gets the warning and stops the launch. */
    fun checkDeviceEnvironment(): Boolean {
        val app = AppContext.application
        if (TextUtils.equals("1", app.getString(R.string.app_env_check)) && isRooted()) {
            warningLiveData.value = app.getString(R.string.warn_device_unsafe)
            return false
        }
        return true
    }

    private fun isRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su").any { File(it).exists() }

    fun startCountdown() {
        handler.removeCallbacks(tick)
        secondsLeft = AppContext.application.getString(R.string.init_countdown).toLongOrNull() ?: 3L
        countdownDone = false
        tick.run()
    }

    fun stopCountdown() {
        handler.removeCallbacks(tick)
        paused = true
    }

    /** Skip: the countdown ends now and the result goes out as soon as the checks have one. */
    fun restartLaunch() {
        handler.removeCallbacks(tick)
        countdownDone = true
        paused = false
        deliver()
    }

    /** Back from a paused launch (the browser page): the launch goes on. */
    fun resumeLaunchIfNeeded() {
        if (paused) {
            paused = false
            countdownDone = true
            deliver()
        }
    }

    /** The start-up checks; a second call while they run is ignored. */
    fun startLaunchFlow() {
        if (flowRunning) return
        flowRunning = true
        pendingCode = null
        if (KeyboardUtil.getNetworkType(AppContext.application) <= -1) {
            finishFlow(-1)
            return
        }
        // the app parameters (server addresses, keys, switches) come first, as the launch pages load them
        LaunchModel().loadConfig(object : ResponseCallback<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                pickEntrance()
            }

            override fun onFailure(code: Int, message: String?, response: JsonObject?) {
                errorMessageLiveData.value = message
                finishFlow(-1)
            }
        })
    }

    private fun pickEntrance() {
        when {
            !TextUtils.isEmpty(ConfigStore.getString("app-init-jump-url")) -> finishFlow(2)
            !commonInfoProvider.isLogin -> finishFlow(0)
            else -> SessionManager.fetchTabList {
                when {
                    !LoginStateManager.hasTabList() -> finishFlow(-2)
                    AppHelper.isFingerLockEnabled() -> finishFlow(11)
                    else -> finishFlow(10)
                }
            }
        }
    }

    private fun finishFlow(code: Int) {
        flowRunning = false
        pendingCode = code
        // Without network the status view shows at once; the countdown does not hold it back.
        if (code == -1) {
            countdownDone = true
        }
        deliver()
    }

    private fun deliver() {
        val code = pendingCode ?: return
        if (!countdownDone || paused) return
        pendingCode = null
        handler.removeCallbacks(tick)
        entranceLiveData.value = code
    }

    /** Tells the server that the app started while logged in (hot start). */
    fun reportHotStart() {
        if (commonInfoProvider.isLogin) {
            WplAuthManager.notifyAppHotStart()
        }
    }

    /** Crash and operation logs kept by the daily-records plugin go out a little after the launch. */
    fun scheduleCrashUpload() {
        handler.postDelayed({ DailyRecordsReporter.flush() }, UPLOAD_DELAY_MS)
    }

    /** The install channel of this build, when it has one, is recorded once per launch. */
    fun uploadMultiChannelTag() {
        val channel = AppContext.application.getString(R.string.wpl_channel_tag)
        if (!TextUtils.isEmpty(channel)) {
            DailyRecordsReporter.recordOperation("channel_$channel")
        }
    }

    override fun onCleared() {
        handler.removeCallbacks(tick)
        super.onCleared()
    }

    companion object {
        const val LAUNCH_PIC_KEY = "launch_pic_path_"
        const val LAUNCH_URL_KEY = "launch_pic_url"
        private const val UPLOAD_DELAY_MS = 10_000L
    }
}
