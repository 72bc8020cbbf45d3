/*
 * Bridge handlers for device features called from web pages: each open method reads optional
 * JsonObject params and answers through the callback with invokeSuccess or invokeError. Methods
 * that need a window first resolve an Activity from the LifecycleOwner, and fail with a resource
 * message when none is found. Intent-based actions share start, which launches from the
 * application context. Shake detection keeps a single accelerometer listener in shakeListener.
 * Like setZoomControl, it reports through eventLiveData, keyed by the EVENT_ codes, instead of
 * through the callback.
 */
package com.quaralia.ec.api

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.bridge.api.BridgeApi
import app.common.AppContext
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.google.gson.JsonObject
import kotlin.math.abs

/**
 * device 模块：设备信息、拨号短信、键盘、屏幕方向、振动、摇一摇、权限
 */
open class ECAppletDeviceApi : BridgeApi {
    /** 摇一摇等设备事件：first 为事件码 */
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject>>()

    /**
     * Read on each use, so handlers work on the application context rather than the page's
     * activity.
     */
    private val context: Context get() = AppContext.application
    /**
     * The one registered shake listener, or null; shakeEnable replaces it and shakeDisable clears
     * it.
     */
    private var shakeListener: SensorEventListener? = null

    /**
     * A Fragment not attached to an activity yields null here, which callers treat like an owner
     * of the wrong type.
     */
    private fun activityOf(owner: LifecycleOwner): Activity? = when (owner) {
        is Activity -> owner
        is Fragment -> owner.activity
        else -> null
    }

    open fun setEnableShot(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val activity = activityOf(owner)
            ?: run { callback?.invokeError(context.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)); return }
        // "enable" 为 0 时禁止截屏
        if (params?.get("enable")?.asString == "0") {
            // FLAG_SECURE makes the system refuse screenshots and screen recording of this window.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        callback?.invokeSuccess()
    }

    @SuppressLint("HardwareIds")
    open fun getDeviceId(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing value is sent as an empty string instead of failing the call.
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        callback?.invokeSuccess(JsonObject().apply { addProperty("deviceId", id) })
    }

    open fun closeInputKeyboard(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val activity = activityOf(owner)
            ?: run { callback?.invokeError(context.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)); return }
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is nothing to hide, and success is reported either way.
        activity.currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
        callback?.invokeSuccess()
    }

    open fun callPhone(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // ACTION_DIAL only fills in the dialer and does not place the call, so no CALL_PHONE
        // permission is needed; a missing number opens an empty dialer.
        val phone = params?.get("phoneNum")?.asString ?: ""
        start(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")), callback)
    }

    open fun sendTo(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing address still builds a valid mailto: URI, so a mail app opens with no
        // recipient.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (params?.get("mail")?.asString ?: "")))
        params?.get("subject")?.asString?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        params?.get("content")?.asString?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        start(intent, callback)
    }

    open fun sendMsg(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + params?.get("phoneNum")?.asString))
        // sms_body is the extra that messaging apps read for the prefilled text.
        intent.putExtra("sms_body", params?.get("message")?.asString)
        start(intent, callback)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the application context has no activity task. Any
     * exception, such as no app handling the intent, becomes invokeError with its text.
     */
    private fun start(intent: Intent, callback: ((JsonObject) -> Unit)?) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            callback?.invokeSuccess()
        } catch (e: Exception) {
            callback?.invokeError(e.toString())
        }
    }

    open fun getScreenInfo(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val metrics = context.resources.displayMetrics
        callback?.invokeSuccess(JsonObject().apply {
            addProperty("width", metrics.widthPixels)
            addProperty("height", metrics.heightPixels)
            addProperty("density", metrics.density)
            addProperty("dpi", metrics.densityDpi)
        })
    }

    open fun goAppSetting(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        start(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)), callback)
    }

    open fun isTablet(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Keeps only the size bits of screenLayout; both LARGE and XLARGE count as a tablet.
        val large = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
        callback?.invokeSuccess(JsonObject().apply { addProperty("isTablet", if (large) 1 else 0) })
    }

    /**
     * permissionsType：1 相机，2 定位，3 录音，4 存储，5 通讯录，6 电话
     */
    private fun permissionsOf(type: Int): Array<String>? = when (type) {
        1 -> arrayOf(Manifest.permission.CAMERA)
        // Location asks for both fine and coarse, so granted only passes when both are held.
        2 -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        3 -> arrayOf(Manifest.permission.RECORD_AUDIO)
        4 -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        5 -> arrayOf(Manifest.permission.READ_CONTACTS)
        6 -> arrayOf(Manifest.permission.CALL_PHONE)
        else -> null
    }

    /**
     * True only if every permission in the array is granted; checkPermissions and
     * requestPermissions both rely on it.
     */
    private fun granted(permissions: Array<String>) =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    open fun checkPermissions(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing permissionsType becomes 0, which like any unknown type maps to null and fails
        // with the params error.
        val permissions = permissionsOf(params?.get("permissionsType")?.asInt ?: 0)
            ?: run { callback?.invokeError(context.getString(R.string.ec_error_params_not_correct)); return }
        callback?.invokeSuccess(JsonObject().apply { addProperty("result", if (granted(permissions)) 1 else 0) })
    }

    open fun requestPermissions(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val permissions = permissionsOf(params?.get("permissionsType")?.asInt ?: 0)
            ?: run { callback?.invokeError(context.getString(R.string.ec_error_params_not_correct)); return }
        // Already granted: answers 1 without needing an activity or showing any dialog.
        if (granted(permissions)) {
            callback?.invokeSuccess(JsonObject().apply { addProperty("result", 1) })
            return
        }
        val activity = activityOf(owner)
            ?: run { callback?.invokeError(context.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)); return }
        // The request is asynchronous and its outcome goes to the activity's
        // onRequestPermissionsResult under REQUEST_PERMISSIONS. The page only gets result 0 here
        // and can learn the outcome by calling checkPermissions again.
        activity.requestPermissions(permissions, REQUEST_PERMISSIONS)
        callback?.invokeSuccess(JsonObject().apply { addProperty("result", 0) })
    }

    open fun beep(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A new generator for each beep, released on the main looper after the same 200 ms that
        // the tone plays, so overlapping beeps each free their own.
        val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200)
        Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 200)
        callback?.invokeSuccess()
    }

    open fun vibrate(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Milliseconds; 500 when the page sends no duration.
        val duration = params?.get("duration")?.asLong ?: 500L
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26; older devices use the deprecated call that takes
        // only a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(duration)
        }
        callback?.invokeSuccess()
    }

    /**
     * 摇一摇：加速度超过阈值时发出 EVENT_SHAKE
     */
    open fun shakeEnable(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without an accelerometer the page gets the unsupported error, and the current listener
        // is left untouched.
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            ?: run { callback?.invokeError(context.getString(R.string.ec_error_not_supported_for_current_page)); return }
        // Unregistering the previous listener first keeps repeated shakeEnable calls from stacking
        // listeners.
        shakeListener?.let { manager.unregisterListener(it) }
        shakeListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // Fires when any of the x, y or z readings exceeds SHAKE_THRESHOLD in either
                // direction. For example, (2.0, -20.5, 9.8) posts EVENT_SHAKE because 20.5 > 19,
                // while a device lying still reads about 9.8 on one axis and stays quiet. Every
                // reading above the threshold posts again.
                if (event.values.take(3).any { abs(it) > SHAKE_THRESHOLD }) {
                    // postValue may be called from any thread, so it works from whatever thread
                    // delivers sensor events.
                    eventLiveData.postValue(EVENT_SHAKE to JsonObject())
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        // SENSOR_DELAY_NORMAL is the slowest of the standard sampling rates.
        manager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        callback?.invokeSuccess()
    }

    open fun shakeDisable(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // With no listener registered, this only clears the field and reports success.
        shakeListener?.let { manager.unregisterListener(it) }
        shakeListener = null
        callback?.invokeSuccess()
    }

    open fun isHasVirtualPosApp(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val pkg = params?.get("packageName")?.asString ?: ""
        // An empty name answers 0 without asking the package manager. Otherwise an app counts as
        // installed only if it has a launch intent, so a package without a launcher activity
        // reports 0.
        val installed = pkg.isNotEmpty() && context.packageManager.getLaunchIntentForPackage(pkg) != null
        callback?.invokeSuccess(JsonObject().apply { addProperty("result", if (installed) 1 else 0) })
    }

    open fun getVendorInfo(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.invokeSuccess(JsonObject().apply {
            addProperty("manufacturer", Build.MANUFACTURER)
            addProperty("brand", Build.BRAND)
        })
    }

    open fun getDeviceInfo(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.invokeSuccess(JsonObject().apply {
            addProperty("model", Build.MODEL)
            addProperty("manufacturer", Build.MANUFACTURER)
            addProperty("osVersion", Build.VERSION.RELEASE)
            addProperty("sdkInt", Build.VERSION.SDK_INT)
            addProperty("platform", "android")
        })
    }

    /**
     * orientation：1 竖屏，0 横屏，其它跟随系统
     */
    open fun setOrientation(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val activity = activityOf(owner)
            ?: run { callback?.invokeError(context.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)); return }
        activity.requestedOrientation = when (params?.get("orientation")?.asString) {
            "1" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "0" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        callback?.invokeSuccess()
    }

    @Suppress("DEPRECATION")
    open fun getNetWorkInfo(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetwork is null and getNetworkCapabilities returns null,
        // giving "none". Wi-Fi is tested before cellular, so a network with both transports
        // reports "wifi".
        val caps = manager.getNetworkCapabilities(manager.activeNetwork)
        val type = when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
        callback?.invokeSuccess(JsonObject().apply { addProperty("networkType", type) })
    }

    open fun getMacAddress(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Android 6 起应用读不到真实 MAC，系统统一返回该值
        callback?.invokeSuccess(JsonObject().apply { addProperty("macAddress", "02:00:00:00:00:00") })
    }

    open fun setZoomControl(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Only posts the request with isShow defaulting to 0; whatever observes eventLiveData
        // applies it.
        eventLiveData.postValue(EVENT_ZOOM_CONTROL to JsonObject().apply {
            addProperty("isShow", params?.get("isShow")?.asInt ?: 0)
        })
        callback?.invokeSuccess()
    }

    /**
     * The EVENT_ codes are the first element of the eventLiveData pairs, which observers switch
     * on.
     */
    companion object {
        const val EVENT_SHAKE = 1
        const val EVENT_ZOOM_CONTROL = 2
        /**
         * Request code attached to the permission request and returned with its result to the
         * activity.
         */
        private const val REQUEST_PERMISSIONS = 0x3e1
        private const val SHAKE_THRESHOLD = 19f
    }
}
