/*
 * Bridges requests from script pages to native features: camera capture, QR scanning, generation
 * and recognition, text encryption and decryption, video playback, and picking or previewing
 * media. Calls that open another screen store the caller's callback in callbackPool under their
 * request code written as a string. When the host forwards onActivityResult, that same code finds
 * the callback, and the returned intent is turned into a JsonObject. Permission requests run
 * through RxPermissions, and each subscription is held in compositeDisposable until its owner
 * reaches ON_DESTROY. Scan texts that canSolveScanResult accepts open a debug dialog instead of
 * being returned to the caller.
 */
package com.quaralia.ec.api

import me.iwf.photopicker.PhotoPreview
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.Matisse
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION_CODES.TIRAMISU
import android.provider.MediaStore
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quaralia.ec.R
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.ecservice.IECInternalSecurityProvider
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.EnumSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import app.common.AppContext
import app.common.device.DeviceInfo
import lib.framework.core.util.file.FileHelper
import app.common.device.ImagePicker
import app.applet.AppletLauncher
import app.bridge.api.BridgeApi
import app.delegate.DelegatorHub
import app.ide.SocketManager
import app.jsbridge2.JsCallbacks
import lib.framework.sdk.picker.MediaFilter
import lib.framework.sdk.scan.ScanResultHandler
import app.service.ServiceLocator
import app.ui.dialog2.MessageDialog

/**
 * Serves as a bridge API, a scan result handler and an activity result listener, so one instance
 * both starts external screens and receives their results.
 */
open class ECAppletUtilApi : BridgeApi, ScanResultHandler, app.remind.ActivityResultListener {

    /**
     * Holds the permission subscriptions that selectVideo, selectImage and prevImage create;
     * disposeOnDestroy removes each one, and with it disposes it, when its owner is destroyed.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * One picker instance both starts the camera capture and later compresses its output in
     * onActivityResult, so both steps run on the same object.
     */
    private val photoSelector = ImagePicker()

    /**
     * Keys are request codes as decimal strings, for example "4114" for the camera, and values may
     * be null. A new call with the same code overwrites the stored callback, so only the latest
     * caller of that feature is answered.
     */
    val callbackPool = HashMap<String, ((JsonObject) -> Unit)?>()

    companion object {
        // Lower bound, inclusive, of the range generateRandomKey draws from; with the upper bound
        // of 665 the range holds 154 codes.
        private const val REQUEST_CODE_MIN = 512

        private const val REQUEST_CODE_MAX = 665

        // The four feature codes are fixed and lie outside the random range, so they cannot
        // collide with a generated key; all calls to one feature share one slot in callbackPool.
        private const val REQUEST_CODE_CAMERA_IMAGE = 4114

        private const val REQUEST_CODE_SELECT_IMAGE = 4115

        private const val REQUEST_CODE_PREVIEW_IMAGE = 4116

        private const val REQUEST_CODE_SELECT_VIDEO = 4117
    }

    /**
     * Acts only when a callback is stored for the code and the result is RESULT_OK; a cancelled
     * screen or an unknown code leaves the callback unanswered. Only the generic branch removes
     * its pool entry, so the four fixed codes keep their callbacks after answering.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (callbackPool.containsKey(requestCode.toString()) && resultCode == Activity.RESULT_OK) {
            val resultData = JsonObject()
            when (requestCode) {
                REQUEST_CODE_CAMERA_IMAGE -> {
                    // The callback is looked up inside the compression callback, so it is read
                    // when compression finishes, and the compressed value is sent under
                    // "resultData". The return skips the generic handling below.
                    photoSelector.compressOutputImage {
                        callbackPool[requestCode.toString()]?.let { cb ->
                            resultData.addProperty("resultData", it)
                            JsCallbacks.invokeSuccess(cb, resultData)
                        }
                    }
                    return
                }

                REQUEST_CODE_SELECT_IMAGE,
                REQUEST_CODE_SELECT_VIDEO -> {
                    // Without this extra no answer is sent at all. When it is present but the path
                    // list is empty, the callback still gets a success with an object that has no
                    // "resultData" key.
                    if (data?.extras?.containsKey("extra_result_selection_path") == true) {
                        Matisse.obtainPathResult(data)?.let { paths ->
                            if (paths.isNotEmpty()) {
                                // Paths go out as a JSON array, for example ["/a.jpg","/b.jpg"].
                                resultData.add("resultData", Gson().toJsonTree(paths))
                            }
                        }
                        callbackPool[requestCode.toString()]?.let {
                            JsCallbacks.invokeSuccess(it, resultData)
                        }
                    }
                }

                REQUEST_CODE_PREVIEW_IMAGE -> {
                    // A null intent sends no answer; a missing or empty "SELECTED_PHOTOS" list
                    // still sends a success with an empty object.
                    data?.let {
                        it.getStringArrayListExtra("SELECTED_PHOTOS")?.let {
                            if (it.isNotEmpty()) {
                                resultData.add(
                                    "resultData",
                                    Gson().toJsonTree(it)
                                )
                            }
                        }
                        callbackPool[requestCode.toString()]?.let {
                            JsCallbacks.invokeSuccess(it, resultData)
                        }
                    }
                    return
                }

                else -> {
                    // Copies every extra into the result: strings are parsed as JSON where
                    // possible, so "123" becomes the number 123 and "{\"a\":1}" becomes a nested
                    // object. Numbers and booleans are copied as they are, and any other type is
                    // dropped.
                    data?.let {
                        it.extras?.keySet()?.forEach { key ->
                            when (val result = it.extras?.get(key)) {
                                is String -> {
                                    try {
                                        resultData.add(key, JsonParser.parseString(result))
                                    } catch (e: Exception) {
                                        // A string that JsonParser rejects is kept as a plain
                                        // string property.
                                        resultData.addProperty(key, result)
                                    }
                                }

                                is Number -> {
                                    resultData.addProperty(key, result)
                                }

                                is Boolean -> {
                                    resultData.addProperty(key, result)
                                }

                                else -> {}
                            }
                        }
                    }
                    callbackPool[requestCode.toString()]?.let {
                        JsCallbacks.invokeSuccess(it, resultData)
                    }
                    // Removing the entry makes each generated request code answer only once.
                    callbackPool.remove(requestCode.toString())
                }
            }
        }
    }

    /**
     * Draws a code between 512 and 665 inclusive and draws again, by recursion, while that code
     * already has an entry in callbackPool.
     */
    fun generateRandomKey(): Int {
        val key = (REQUEST_CODE_MIN..REQUEST_CODE_MAX).random()
        return if (callbackPool.containsKey(key.toString())) generateRandomKey() else key
    }


    /**
     * 拍照
     */
    open fun cameraImage(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Only the string "1" chooses camera value 1; a missing or any other value gives 0.
        val defaultCamera = param?.get("defaultCamera")?.asString
        // Fragment and Activity hosts go through captureImageForHost. A card view instead needs
        // its context to be an Activity and starts ACTION_IMAGE_CAPTURE directly. In every branch
        // the callback is stored under the camera code after the capture starts.
        if (lifecycleOwner is Fragment) {
            photoSelector.captureImageForHost(
                lifecycleOwner, REQUEST_CODE_CAMERA_IMAGE,
                if ("1" == defaultCamera) 1 else 0
            )
            callbackPool[REQUEST_CODE_CAMERA_IMAGE.toString()] = callback
        } else if (lifecycleOwner is Activity) {
            photoSelector.captureImageForHost(
                lifecycleOwner,
                REQUEST_CODE_CAMERA_IMAGE,
                if ("1" == defaultCamera) 1 else 0
            )
            callbackPool[REQUEST_CODE_CAMERA_IMAGE.toString()] = callback
        } else if (lifecycleOwner is ECWeexCardView) {
            val activity = lifecycleOwner.context
            if (activity is Activity) {
                photoSelector.captureMediaActivity(
                    activity, MediaStore.ACTION_IMAGE_CAPTURE,
                    REQUEST_CODE_CAMERA_IMAGE, if ("1" == defaultCamera) 1 else 0
                )
                callbackPool[REQUEST_CODE_CAMERA_IMAGE.toString()] = callback
            } else {
                // A card view whose context is not an Activity reports an error and stores no
                // callback.
                callback?.let {
                    JsCallbacks.invokeError(
                        it,
                        AppContext.application
                            .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                    )
                }
            }
        } else {
            callback?.let {
                JsCallbacks.invokeError(
                    it,
                    AppContext.application
                        .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
        }
    }

    /**
     * 扫码
     */
    open fun scan(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Unlike solveScanResult, this falls back to the application context, so a scan can start
        // from any owner type.
        val context: Context? = when (lifecycleOwner) {
            is Fragment -> {
                lifecycleOwner.context
            }

            is Activity -> {
                lifecycleOwner
            }

            is ECWeexCardView -> {
                lifecycleOwner.context
            }

            else -> {
                AppContext.application
            }
        }

        // With no scanDelegator registered nothing starts and the callback is never called.
        // Otherwise each scanned string goes to solveScanResult along with the original param and
        // owner.
        DelegatorHub.scanDelegator?.startScan(context, param) { qrCode: String ->
            solveScanResult(qrCode, param, lifecycleOwner, callback)
        }
    }

    /**
     * 处理扫码结果
     */
    override fun solveScanResult(
        result: String,
        param: JsonObject?,
        lifecycleOwner: LifecycleOwner,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Only the numeric value 1 makes a plain scan return its text to the caller.
        val needResult = param?.get("needResult")?.asInt
        if (result.startsWith("ecli://")) {
            val context: Context? = when (lifecycleOwner) {
                is Fragment -> {
                    lifecycleOwner.context
                }

                is Activity -> {
                    lifecycleOwner
                }

                is ECWeexCardView -> {
                    lifecycleOwner.context
                }

                else -> {
                    null
                }
            }
            val ideId = result.substringAfter("?ideid=")
            if (context != null && ideId.isNotEmpty()) {
                val dialog = MessageDialog(context)
                dialog.setHeader(context.getString(R.string.ec_debug_mode))
                dialog.setMessage(
                    context.getString(R.string.ec_debug_mode_desc_prefix) + ideId
                            + AppContext.application.getString(R.string.ec_debug_mode_desc_suffix)
                )
                dialog.setPositiveButton(context.getString(R.string.ec_confirm)) {
                    // On confirm the whole scanned URL, not just ideId, is handed to
                    // SocketManager.
                    SocketManager.connectFromUrl(result)
                    it.dismiss()
                }
                dialog.setNegativeButton(context.getString(R.string.ec_cancel)) {
                    it.dismiss()
                }
                dialog.show()
            }
            return
        }
        when {
            // The devtool address is the "_wx_devtool" query parameter of the scanned URL; if it
            // is absent, the dialog shows an empty address.
            result.contains("_wx_devtool") -> {
                val uri: Uri? = Uri.parse(result)
                val devtoolUrl = uri?.getQueryParameter("_wx_devtool")
                val context: Context? = when (lifecycleOwner) {
                    is Fragment -> {
                        lifecycleOwner.context
                    }

                    is Activity -> {
                        lifecycleOwner
                    }

                    is ECWeexCardView -> {
                        lifecycleOwner.context
                    }

                    else -> {
                        null
                    }
                }
                if (context != null) {
                    val dialog = MessageDialog(context)
                    dialog.setHeader(context.getString(R.string.ec_debug_mode))
                    dialog.setMessage(
                        context.getString(R.string.ec_debug_mode_desc_prefix) + devtoolUrl.orEmpty()
                                + AppContext.application.getString(R.string.ec_debug_mode_desc_suffix)
                    )
                    dialog.setPositiveButton(context.getString(R.string.ec_confirm)) {
                        // The proxy URL and the connectable flag are set before WXSDKEngine.reload
                        // is called.
                        WXEnvironment.sRemoteDebugProxyUrl = devtoolUrl
                        WXEnvironment.sDebugServerConnectable = true
                        WXSDKEngine.reload(AppContext.application, false)
                        it.dismiss()
                    }
                    dialog.setNegativeButton(context.getString(R.string.ec_cancel)) {
                        it.dismiss()
                    }
                    dialog.show()
                }
            }

            // Returns the raw scan text as "resultData" without opening anything.
            needResult == 1 -> {
                val resultData = JsonObject()
                resultData.addProperty("resultData", result)
                callback?.let { JsCallbacks.invokeSuccess(it, resultData) }
            }

            else -> {
                // Any other text is opened as a page URL. The listener reports a pageUrl back as
                // an error, while an empty result is sent right after launch whatever the listener
                // does later.
                AppletLauncher(lifecycleOwner).apply {
                    setPageUrl(result)
                    setHandleInternally(true)
                    setListener { pageUrl: String ->
                        callback?.let {
                            JsCallbacks.invokeError(
                                it,
                                pageUrl
                            )
                        }
                    }
                }.launch()
                callback?.let {
                    JsCallbacks.invokeEmptyResult(it)
                }
            }
        }
    }

    /**
     * 创建二维码
     */
    open fun createQRCode(param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val qrCodeStr = param?.get("qrCodeStr")?.asString
        // Size defaults to 200 and must stay between 200 and 2000 inclusive, so 150 or 2500 fails
        // with a parameter error before anything is generated.
        val size = param?.get("size")?.asInt ?: 200
        if (qrCodeStr.isNullOrEmpty() || size > 2000 || size < 200) {
            callback?.let {
                JsCallbacks.invokeError(
                    it,
                    AppContext.application
                        .getString(R.string.ec_error_params_not_correct)
                )
            }
            return
        }
        // The text and a square width and height go to scanDelegator.scanString; a null delegator
        // or an empty result becomes "generate failed", and any other result is returned as "img".
        val qrCode = DelegatorHub.scanDelegator?.scanString(qrCodeStr, JsonObject().apply {
            addProperty("width", size)
            addProperty("height", size)
        })
        if (qrCode.isNullOrEmpty()) {
            callback?.let { JsCallbacks.invokeError(it, "generate failed") }
            return
        }
        callback?.let {
            val resultData = JsonObject()
            resultData.addProperty("img", qrCode)
            JsCallbacks.invokeSuccess(it, resultData)
        }
    }

    /**
     * 识别二维码
     */
    open fun recognizeQRCode(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // imgPath takes priority over imgBase64 when both are given.
        val imgPath = param?.get("imgPath")?.asString
        val imgBase64 = param?.get("imgBase64")?.asString
        if (!imgPath.isNullOrEmpty()) {
            // The bitmap is decoded on Dispatchers.IO inside the owner's lifecycleScope, so the
            // work is cancelled if the owner is destroyed. An exception is reported as an error
            // through e.toString().
            lifecycleOwner.lifecycleScope.launch {
                flow {
                    emit(
                        DelegatorHub.scanDelegator?.scanBitmap(
                            AppContext.application, imgPath
                        )
                    )
                }.flowOn(Dispatchers.IO)
                    .catch { e ->
                        callback?.let {
                            JsCallbacks.invokeError(it, e.toString())
                        }
                    }.collect {
                        // A null result, including one from a missing scanDelegator, counts as
                        // "recognize failed".
                        if (it.isNullOrEmpty()) {
                            callback?.let { cb -> JsCallbacks.invokeError(cb, "recognize failed") }
                        } else {
                            callback?.let { cb ->
                                val resultData = JsonObject()
                                resultData.addProperty("corePath", it)
                                JsCallbacks.invokeSuccess(cb, resultData)
                            }
                        }
                    }
            }
        } else if (!imgBase64.isNullOrEmpty()) {
            // Unlike the path branch, this decodes on the calling thread.
            val qrCode = DelegatorHub.scanDelegator
                ?.scanImageFile(AppContext.application, imgBase64)
            if (qrCode.isNullOrEmpty()) {
                callback?.let { JsCallbacks.invokeError(it, "recognize failed") }
                return
            }
            callback?.let {
                val resultData = JsonObject()
                resultData.addProperty("corePath", qrCode)
                JsCallbacks.invokeSuccess(it, resultData)
            }
        } else {
            callback?.let { JsCallbacks.invokeError(it, "empty imgPath & imgBase64") }
        }
    }

    /**
     * Both providers are looked up once, when the instance is built. If one is null, encrypt and
     * decrypt send "text" as JSON null.
     */
    private val securityProvider: IECInternalSecurityProvider? =
        ServiceLocator.loadService(IECInternalSecurityProvider::class.java)

    private val commonInfoProvider: IECInternalCommonInfoProvider? =
        ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)

    /**
     * 解密
     */
    open fun decrypt(param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // "text" is required and the call throws without it. Without "type", keys are ignored and
        // the parameters come from commonInfoProvider. With
        // {"type":2,"keys":["a","b"],"usedefaultkey":"1"} the call becomes decrypt(text,
        // Pair(2,[a,b]), 1); any other type leaves out the default-key flag.
        val enStr = param!!["text"].asString
        // The flag arrives as a string and is converted with toInt only for type 2, so it must
        // hold a number there.
        val useDefaultKeyStr = param["usedefaultkey"]?.asString ?: "0"
        val decryptType = param["type"]?.asInt
        val keys = mutableListOf<String>()
        if (decryptType != null) {
            if (param.has("keys")) {
                param.get("keys").asJsonArray.forEach {
                    keys.add(it.asString)
                }
            }
        }
        val params = decryptType?.let {
            Pair(it, keys.toTypedArray())
        } ?: commonInfoProvider?.securityParam
        val deStr = when (decryptType) {
            2 -> {
                securityProvider?.decrypt(enStr, params, useDefaultKeyStr.toInt())
            }

            else -> {
                securityProvider?.decrypt(enStr, params)
            }
        }
        callback?.let {
            val resultData = JsonObject()
            // A null result is stored as JSON null, and the callback still gets a success.
            resultData.addProperty("text", deStr)
            JsCallbacks.invokeSuccess(it, resultData)
        }
    }

    /**
     * 加密
     */
    open fun encrypt(param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Mirrors decrypt: "text" is required, type 2 adds the numeric usedefaultkey flag, and a
        // missing type takes the provider's default parameters.
        val deStr = param!!["text"].asString
        val useDefaultKeyStr = param["usedefaultkey"]?.asString ?: "0"
        val encryptType = param["type"]?.asInt
        val keys = mutableListOf<String>()
        if (encryptType != null) {
            if (param.has("keys")) {
                param.get("keys").asJsonArray.forEach {
                    keys.add(it.asString)
                }
            }
        }
        val params = encryptType?.let {
            Pair(it, keys.toTypedArray())
        } ?: commonInfoProvider?.securityParam
        val enStr = when (encryptType) {
            2 -> {
                securityProvider?.encrypt(deStr, params, useDefaultKeyStr.toInt())
            }

            else -> {
                securityProvider?.encrypt(deStr, params)
            }
        }
        callback?.let {
            val resultData = JsonObject()
            resultData.addProperty("text", enStr)
            JsCallbacks.invokeSuccess(it, resultData)
        }
    }

    /**
     * 播放视频
     */
    open fun playVideo(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A Fragment must still be attached and a card view's context must be an Activity;
        // otherwise the run block reports an error and leaves the method.
        val activity: Activity =
            when (lifecycleOwner) {
                is Fragment -> {
                    lifecycleOwner.activity
                }

                is Activity -> {
                    lifecycleOwner
                }

                is ECWeexCardView -> {
                    lifecycleOwner.context as? Activity
                }

                else -> {
                    null
                }
            } ?: run {
                callback?.let {
                    JsCallbacks.invokeError(
                        it,
                        AppContext.application
                            .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                    )
                }
                return
            }
        val videoUrl = param!!["videoUrl"].asString
        // Anything that is not an http or https URL is treated as a local file path. If that file
        // is missing, no answer is sent to the callback.
        if (!URLUtil.isHttpUrl(videoUrl) && !URLUtil.isHttpsUrl(videoUrl)) {
            val file = File(videoUrl)
            if (file.exists()) {
                FileHelper.openFile(activity, file)
                callback?.let {
                    JsCallbacks.invokeEmptyResult(it)
                }
            }
        } else {
            val uri = Uri.parse(videoUrl)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "video/*")
            activity.startActivity(intent)
            callback?.let {
                JsCallbacks.invokeEmptyResult(it)
            }
        }
    }

    /**
     * 选择视频
     */
    open fun selectVideo(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val activity: Activity =
            when (lifecycleOwner) {
                is Fragment -> {
                    lifecycleOwner.activity
                }

                is Activity -> {
                    lifecycleOwner
                }

                is ECWeexCardView -> {
                    lifecycleOwner.context as? Activity
                }

                else -> {
                    null
                }
            } ?: run {
                callback?.let {
                    JsCallbacks.invokeError(
                        it,
                        AppContext.application
                            .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                    )
                }
                return
            }
        // READ_MEDIA_VIDEO is requested only when both the app's target SDK and the device are at
        // API 33 (TIRAMISU) or above; otherwise WRITE_EXTERNAL_STORAGE is requested. The answer is
        // observed on the main thread, where Matisse is started.
        val permissionDisposable =
            RxPermissions(activity)
                .request(
                    if (DeviceInfo.targetSdkVersion() >= TIRAMISU && Build.VERSION.SDK_INT >= TIRAMISU) {
                        Manifest.permission.READ_MEDIA_VIDEO
                    } else {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { overAllGranted ->
                    if (overAllGranted) {
                        // Selection defaults to 9 videos, and preview is on only when
                        // "previewEnabled" is the string "1".
                        val maxSelectable = (param?.get("videoCount") ?: null)?.asInt ?: 9
                        val previewEnable = (param?.get("previewEnabled") ?: null)
                            ?.asString.equals("1")
                        Matisse.from(activity)
                            ?.choose(MimeType.ofVideo())
                            ?.showSingleMediaType(true)
                            ?.capture(false)
                            ?.captureStrategy(CaptureStrategy(true, FileHelper.AUTHORITY))
                            ?.countable(true)
                            ?.maxSelectable(maxSelectable)
                            ?.showPreview(previewEnable)
                            ?.restrictOrientation(1)
                            ?.thumbnailScale(0.8f)
                            ?.addFilter(MediaFilter())
                            ?.forResult(REQUEST_CODE_SELECT_VIDEO)
                            ?: let {
                                callback?.let {
                                    JsCallbacks.invokeError(
                                        it,
                                        AppContext.application
                                            .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                                    )
                                }
                                return@subscribe
                            }
                        // The callback is stored after the picker starts; its paths come back in
                        // onActivityResult under the video code.
                        callbackPool[REQUEST_CODE_SELECT_VIDEO.toString()] = callback
                    } else {
                        callback?.let {
                            JsCallbacks.invokeError(
                                it,
                                AppContext.application
                                    .getString(R.string.ec_error_permission_not_granted)
                            )
                        }
                    }
                }
        // Each subscription is both kept in the shared composite and tied to its owner's
        // destruction.
        compositeDisposable?.add(permissionDisposable)
        disposeOnDestroy(lifecycleOwner, permissionDisposable)
    }

    /**
     * 选择图片
     */
    open fun selectImage(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val activity: Activity =
            when (lifecycleOwner) {
                is Fragment -> {
                    lifecycleOwner.activity
                }
                is Activity -> {
                    lifecycleOwner
                }
                is ECWeexCardView -> {
                    lifecycleOwner.context as? Activity
                }
                else -> {
                    null
                }
            } ?: run {
                callback?.let {
                    JsCallbacks.invokeError(
                        it,
                        AppContext.application
                            .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                    )
                }
                return
            }
        val permissionDisposable =
            RxPermissions(activity)
                .request(
                    if (DeviceInfo.targetSdkVersion() >= TIRAMISU && Build.VERSION.SDK_INT >= TIRAMISU) {
                        // READ_MEDIA_IMAGES is used on API 33 and above for both target and
                        // device, READ_EXTERNAL_STORAGE otherwise.
                        Manifest.permission.READ_MEDIA_IMAGES
                    } else {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { overAllGranted ->
                    if (overAllGranted) {
                        // Defaults to 9 photos. Camera, GIF and preview are each on only when
                        // their parameter is exactly "1".
                        val maxSelectable = (param?.get("photoCount") ?: null)?.asInt ?: 9
                        val showCamera = (param?.get("showCamera") ?: null)
                            ?.asString.equals("1")
                        val showGif = (param?.get("showGif") ?: null)
                            ?.asString.equals("1")
                        val previewEnable = (param?.get("previewEnabled") ?: null)
                            ?.asString.equals("1")

                        // JPEG, PNG, BMP and WEBP are always offered, and GIF is added only when
                        // showGif is set.
                        val mimeTypes = EnumSet.of(
                            MimeType.JPEG,
                            MimeType.PNG,
                            MimeType.BMP,
                            MimeType.WEBP
                        ).also {
                            if (showGif) it.add(MimeType.GIF)
                        }
                        Matisse.from(activity)
                            ?.choose(mimeTypes)
                            ?.showSingleMediaType(true)
                            ?.capture(showCamera)
                            ?.captureStrategy(CaptureStrategy(true, FileHelper.AUTHORITY))
                            ?.maxSelectable(maxSelectable)
                            ?.showPreview(previewEnable)
                            ?.countable(true)
                            ?.restrictOrientation(1)
                            ?.thumbnailScale(0.8f)
                            ?.addFilter(MediaFilter())
                            ?.forResult(REQUEST_CODE_SELECT_IMAGE)
                            ?: let {
                                callback?.let {
                                    JsCallbacks.invokeError(
                                        it,
                                        AppContext.application
                                            .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                                    )
                                }
                                return@subscribe
                            }
                        // The callback is stored only after the picker has started, under the
                        // image code read back in onActivityResult.
                        callbackPool[REQUEST_CODE_SELECT_IMAGE.toString()] = callback
                    } else {
                        callback?.let {
                            JsCallbacks.invokeError(
                                it,
                                AppContext.application
                                    .getString(R.string.ec_error_permission_not_granted)
                            )
                        }
                    }
                }
        compositeDisposable?.add(permissionDisposable)
        disposeOnDestroy(lifecycleOwner, permissionDisposable)
    }

    /**
     * 预览图片
     */
    open fun prevImage(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val activity: Activity =
            when (lifecycleOwner) {
                is Fragment -> {
                    lifecycleOwner.activity
                }

                is Activity -> {
                    lifecycleOwner
                }

                is ECWeexCardView -> {
                    lifecycleOwner.context as? Activity
                }

                else -> {
                    null
                }
            } ?: run {
                callback?.let {
                    JsCallbacks.invokeError(
                        it,
                        AppContext.application
                            .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                    )
                }
                return
            }
        val rxPermissions = RxPermissions(activity)
        // A missing or empty "selectedPhotos" array fails before any permission is requested.
        val selectedPhotos = (param?.get("selectedPhotos") ?: null)?.asJsonArray
        if (selectedPhotos == null || selectedPhotos.size() == 0) {
            callback?.let {
                JsCallbacks.invokeError(
                    it,
                    AppContext.application
                        .getString(R.string.ec_error_params_not_correct)
                )
            }
            return
        }
        // The starting page defaults to 0.
        val index = (param?.get("index") ?: null)?.asInt ?: 0
        val permissionDisposable =
            rxPermissions
                .request(
                    if (DeviceInfo.targetSdkVersion() >= TIRAMISU && Build.VERSION.SDK_INT >= TIRAMISU) {
                        Manifest.permission.READ_MEDIA_IMAGES
                    } else {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ overAllGranted ->
                    if (overAllGranted) {
                        val photos = arrayListOf<String>()
                        // Each array element must be a string path, because asString is called on
                        // every entry.
                        selectedPhotos.forEach {
                            photos.add(it.asString)
                        }
                        // The preview opens at the given index with its delete button hidden.
                        val builder = PhotoPreview.builder().also {
                            it.setPhotos(photos)
                            it.setCurrentItem(index)
                            it.setShowDeleteButton(false)
                        }
                        if (activity != null) {
                            // The preview is started from the Activity itself, so its result
                            // reaches the host's onActivityResult under the preview code.
                            activity.startActivityForResult(
                                builder.getIntent(activity),
                                REQUEST_CODE_PREVIEW_IMAGE
                            )
                            callbackPool[REQUEST_CODE_PREVIEW_IMAGE.toString()] = callback
                        } else {
                            callback?.let {
                                JsCallbacks.invokeError(
                                    it,
                                    AppContext.application
                                        .getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                                )
                            }
                        }
                    } else {
                        callback?.let {
                            JsCallbacks.invokeError(
                                it,
                                AppContext.application
                                    .getString(R.string.ec_error_permission_not_granted)
                            )
                        }
                    }
                }) { e ->
                    callback?.let {
                        JsCallbacks.invokeError(it, e.toString())
                    }
                }
        compositeDisposable?.add(permissionDisposable)
        disposeOnDestroy(lifecycleOwner, permissionDisposable)
    }

    /**
     * Adds a separate observer for each disposable; on ON_DESTROY it drops that disposable from
     * the composite, which also disposes it, and then removes itself.
     */
    private fun disposeOnDestroy(lifecycleOwner: LifecycleOwner, disposable: Disposable) {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    compositeDisposable?.remove(disposable)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    override fun canSolveScanResult(result: String): Boolean {
        return result.run {
            contains("_wx_devtool") || startsWith("ecli://")
        }
    }
}
