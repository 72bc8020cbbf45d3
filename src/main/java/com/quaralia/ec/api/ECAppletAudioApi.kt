/*
 * Routes bridge calls for recording and playback to the audio delegator held by DelegatorHub.
 * startRecord and startPlay first resolve an Activity from the lifecycle owner. They then request
 * runtime permissions through RxPermissions and act on the main thread once the result arrives,
 * with the subscription tied to the owner's lifecycle. Each start call first stops the other mode,
 * passing null params and callback so that stop reports nothing. Errors such as a missing
 * Activity, an unbound delegator, a thrown exception or a missing microphone grant are passed to
 * invokeError, but only when a callback was given.
 */
package com.quaralia.ec.api

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.R
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.bridge.api.BridgeApi
import app.delegate.DelegatorHub
import app.jsbridge2.JsCallbacks.invokeError
import app.common.AppContext
import app.common.device.DeviceInfo
import app.common.device.PermissionHelper

open class ECAppletAudioApi : BridgeApi {

    /**
     * 开始录音
     */
    open fun startRecord(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Only a Fragment, an Activity or an ECWeexCardView can yield an Activity. A card view
        // whose context is not an Activity gives null here, and so does any other owner.
        val activity = if (lifecycleOwner is Fragment) {
            lifecycleOwner.activity
        } else if (lifecycleOwner is Activity) {
            lifecycleOwner
        } else if (lifecycleOwner is ECWeexCardView) {
            lifecycleOwner.context as? Activity
        } else {
            null
        }
        val rxPermissions = activity?.let { RxPermissions(it) }
        // RxPermissions needs an Activity, so without one the call ends here, and it ends silently
        // if the callback is null.
        if (rxPermissions == null) {
            callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)) }
            return
        }
        // Both the app's target SDK and the device must be at 33 or above to ask for
        // READ_MEDIA_AUDIO. For example, a target of 33 on an API 31 device still requests
        // WRITE_EXTERNAL_STORAGE.
        val permissions = if (DeviceInfo.targetSdkVersion() >= 33 && Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // The combined grant flag emitted by the request is never read; only RECORD_AUDIO is
        // checked again below. AutoDispose ends the subscription at the owner's matching lifecycle
        // end event, so a late result is not handled for a destroyed owner.
        rxPermissions.request(*permissions)
                .subscribeOn(Schedulers.io()) // 在子线程接口数据
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程处理回调信息
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner))) // 绑定生命周期
                .subscribe({
                    // Recording needs the microphone; without it the denial is reported.
                    if (!PermissionHelper.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                        callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_permission_not_granted)) }
                        return@subscribe
                    }
                    try {
                        // Playback is stopped before recording starts. The null callback means
                        // stopPlay reports nothing, even when no delegator is bound.
                        stopPlay(lifecycleOwner, null, null)
                        val audioDelegator = DelegatorHub.audioDelegator
                        // The delegator is read at the moment of use and is null whenever none has
                        // been registered in DelegatorHub.
                        if (audioDelegator != null) {
                            audioDelegator.startRecording(lifecycleOwner, params, callback)
                        } else {
                            callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_bind_delegator)) }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception from stopPlay or startRecording is reported as its
                        // toString text, for example "java.lang.IllegalStateException: message".
                        callback?.let { invokeError(it, e.toString()) }
                    }
                }) { error ->
                    callback?.let { invokeError(it, error.toString()) }
                }
    }

    /**
     * 停止录音
     */
    open fun stopRecord(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Stopping needs no permission or Activity, so it goes straight to the delegator and turns
        // any thrown exception into a callback error.
        try {
            val audioDelegator = DelegatorHub.audioDelegator
            if (audioDelegator != null) {
                audioDelegator.stopRecording(lifecycleOwner, params, callback)
            } else {
                callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_bind_delegator)) }
            }
        } catch (e: Exception) {
            callback?.let { invokeError(it, e.toString()) }
        }
    }

    /**
     * 取消录音
     */
    open fun cancelRecord(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Cancelling follows the same pattern as stopping but calls cancelRecording on the
        // delegator.
        try {
            val audioDelegator = DelegatorHub.audioDelegator
            if (audioDelegator != null) {
                audioDelegator.cancelRecording(lifecycleOwner, params, callback)
            } else {
                callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_bind_delegator)) }
            }
        } catch (e: Exception) {
            callback?.let { invokeError(it, e.toString()) }
        }
    }

    /**
     * 开始播放
     */
    open fun startPlay(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The Activity is resolved by the same three-way check as in startRecord.
        val activity: Activity? = if (lifecycleOwner is Fragment) {
            lifecycleOwner.activity
        } else if (lifecycleOwner is Activity) {
            lifecycleOwner
        } else if (lifecycleOwner is ECWeexCardView) {
            lifecycleOwner.context as? Activity
        } else {
            null
        }
        val rxPermissions = activity?.let { RxPermissions(it) }
        if (rxPermissions == null) {
            callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)) }
            return
        }
        // Playback asks for a single read permission, READ_MEDIA_AUDIO at SDK 33 or above and
        // READ_EXTERNAL_STORAGE otherwise.
        val permission = if (DeviceInfo.targetSdkVersion() >= 33 && Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.READ_MEDIA_AUDIO
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // The grant result is ignored, so playback is attempted whether or not the permission was
        // granted.
        rxPermissions.request(permission).subscribeOn(Schedulers.io()) // 在子线程接口数据
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程处理回调信息
                // 绑定生命周期
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe({
                    // Recording is stopped before playback starts, with a null callback so that no
                    // result or error is reported from that stop.
                    stopRecord(lifecycleOwner, null, null)
                    val audioDelegator = DelegatorHub.audioDelegator
                    if (audioDelegator != null) {
                        audioDelegator.startPlaying(lifecycleOwner, params, callback)
                    } else {
                        callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_bind_delegator)) }
                    }
                }) { error ->
                    error.printStackTrace()
                    callback?.let { invokeError(it, error.toString()) }
                }
    }

    /**
     * 停止播放
     */
    open fun stopPlay(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The null check sits outside the try, so only exceptions thrown by stopPlaying are caught
        // and reported.
        val audioDelegator = DelegatorHub.audioDelegator
        if (audioDelegator != null) {
            try {
                audioDelegator.stopPlaying(lifecycleOwner, params, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.let { invokeError(it, e.toString()) }
            }
        } else {
            callback?.let { invokeError(it, AppContext.application.getString(R.string.ec_error_bind_delegator)) }
        }
    }
}
