/*
 * Exposes file operations to a bridge: screenshot requests, downloads into the attachment
 * directory, and opening, deleting, renaming, sizing and copying files, plus file-picker results.
 * Each method reads its arguments from a JsonObject and answers through the callback with
 * invokeSuccess, invokeError or invokeEmptyResult. Screenshot and file-choosing results arrive
 * later: the callback is stored in callbackPool under the request code as a string, and
 * screenShotCallback or onActivityResult looks it up there. eventLiveData hands screenshot
 * requests to an observer, and lifecycleOwnerRef weakly keeps the last caller so that
 * onActivityResult can find a Context.
 */
package com.quaralia.ec.api

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import com.app.platform.module.capture.handler.ActivityResultHandler
import app.bridge.api.BridgeApi
import app.common.AppContext
import base.framework.common.util.io.FileUtils
import app.common.device.DeviceInfo
import app.download.Downloader
import app.download.OfflineFileUtils
import app.remind.ActivityResultListener
import app.jsbridge2.invokeEmptyResult
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess

/**
 * 名称：文件IO
 */
open class ECAppletIOApi : BridgeApi, ActivityResultListener {

    /**
     * Carries an event code with its parameters; screenShot posts EVENT_SCREEN_SHOT with the
     * caller's param here only after the permission is granted.
     */
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject?>>()
    /**
     * Keyed by request code as a string, "1" for screenshots and "4115" for file choosing; a new
     * request under the same key replaces the earlier callback, and nothing here removes entries.
     */
    val callbackPool = HashMap<String, ((JsonObject?) -> Unit)?>()

    /**
     * Weak so the bridge does not hold a finished screen; once it is cleared, onActivityResult
     * finds no Context for a chosen file.
     */
    var lifecycleOwnerRef: WeakReference<LifecycleOwner>? = null

    open fun screenShot(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        lifecycleOwnerRef = WeakReference(lifecycleOwner)
        // RxPermissions needs an Activity; a Fragment not yet attached, or any other owner type,
        // gives null, which leads to the binding error at the end.
        val fragmentOrActivity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context as? Activity
            else -> null
        }

        // Android 13 or later with target SDK 33 or later asks for the images permission; any
        // other combination asks for write storage.
        val permissionName =
            if (Build.VERSION.SDK_INT >= 33 && DeviceInfo.targetSdkVersion() >= 33) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
        // With no Activity the chain yields null and the elvis branch reports the binding error;
        // otherwise AutoDispose ends the subscription with the owner's lifecycle.
        fragmentOrActivity?.let { RxPermissions(it) }?.request(permissionName)
            ?.`as`(AutoDispose.autoDisposable<Boolean>(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            ?.subscribe {
                if (it) {
                    // Stored before the event is posted so that screenShotCallback can find it
                    // when the observer finishes.
                    callbackPool[EVENT_SCREEN_SHOT.toString()] = callback
                    eventLiveData.setValueSafely(Pair(EVENT_SCREEN_SHOT, param))
                } else {
                    callback?.run {
                        invokeError(
                            AppContext.application.getString(R.string.ec_error_permission_not_granted)
                        )
                    }
                }
            } ?: callback?.run {
            invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
        }
    }

    fun screenShotCallback(param: JsonObject?) {
        // Reuses the stored callback, so a repeat call without a new screenShot request invokes
        // the same callback again.
        callbackPool[EVENT_SCREEN_SHOT.toString()]?.invoke(param)
    }

    open fun downloadFile(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        // param must be non-null with string url and fileName; a missing key throws here before
        // any callback runs.
        val url = param!!["url"].asString
        val fileName = param["fileName"].asString
        // Both flags are true only for the exact string "1".
        val openAfterComplete = param["openAfterComplete"]?.asString == "1"
        val reDownloaded = param["reDownloaded"]?.asString == "1"
        if (!URLUtil.isNetworkUrl(url)) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }

        val saveDir = OfflineFileUtils.getAttachDir()
        // File(saveDir, ".") gives the directory itself as the base, so a fileName that leads out
        // of the attachment directory is refused.
        if (!FileUtils.isInsideDir(File(saveDir, "."), File(saveDir, fileName))) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        // Runs in the owner's lifecycleScope, so the download is cancelled when the owner is
        // destroyed.
        lifecycleOwner.lifecycleScope.launch {
            flow {
                val destFile = File(saveDir, fileName)
                // An existing file is reused unless reDownloaded is "1"; a second call for the
                // same fileName returns the stored path without downloading.
                if (reDownloaded || !destFile.exists())
                    emit(
                        Downloader.downloadToCustomPath(
                        url,
                        saveDir,
                        fileName,
                        null
                    )
                    )
                else
                    emit(destFile.path)
            }.flowOn(Dispatchers.IO)
                .catch {
                    // Any exception from the IO flow ends in this error with the exception's text,
                    // and no success callback follows.
                    callback?.run {
                        invokeError(it.toString())
                    }
                }.collect { filePath ->
                    if (filePath.isNotEmpty() && File(filePath).exists()) {
                        callback?.run {
                            val result = JsonObject()
                            result.addProperty("filePath", filePath)
                            invokeSuccess(result)
                        }
                        // The file is opened only after the success callback, and only when an
                        // Activity can be resolved from the owner.
                        if (openAfterComplete) {
                            val context = when (lifecycleOwner) {
                                is Activity -> lifecycleOwner
                                is Fragment -> lifecycleOwner.activity
                                is ECWeexCardView -> lifecycleOwner.context as? Activity
                                else -> null
                            }
                            context?.run {
                                FileUtils.openDownloadedFile(this, filePath)
                            }
                        }
                    } else {
                        callback?.invokeError("empty file path")
                    }
                }
        }
    }

    open fun selectFile(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        lifecycleOwnerRef = WeakReference(lifecycleOwner)
    }
    open fun openFile(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ){
        var context : android.app.Activity? = null
        context = when(lifecycleOwner){
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context as? Activity
            else -> null
        }
        val path = param!!["path"].asString
        val destFile = File(path)
        if (destFile.exists()&&!destFile.isDirectory){
            // Falls back to the application context when the owner gives no Activity.
            if (FileUtils.openFile(context ?: AppContext.application, destFile)){
                callback?.invokeEmptyResult()
            }else{
                callback?.invokeError(AppContext.application.getString(R.string.ec_permission_error_file_openfailed))
            }
        }else{
            callback?.invokeError(AppContext.application.getString(R.string.ec_permission_error_file_notexistordirectory))
        }
    }
    open fun deleteFile(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ){
        var path: String = param!!["path"].asString
        // Only paths inside the attachment directory may be deleted; any other path gets the
        // parameter error without touching disk.
        if (!FileUtils.isInsideDir(File(OfflineFileUtils.getAttachDir(), "."), File(path))) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        var isSuc: Boolean = FileUtils.deleteFile(File(path))
        if (isSuc){
            callback?.invokeEmptyResult()
        }else{
            callback?.invokeError("文件删除失败")
        }
    }
    open fun renameFile(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ){
        var path = param!!["path"].asString
        var newName = param["newName"].asString
        val file = File(path)
        if (file.exists() && file.isFile){
            // The suffix applies only to an existing regular file; JsonNull, a missing key or an
            // empty string keeps the name as is, while newName "report" with newSuffix "pdf" gives
            // "report.pdf".
            var newSuffix = param["newSuffix"]?.takeIf { !it.isJsonNull }?.asString
            if (!newSuffix.isNullOrEmpty()){
                newName = newName + "." + newSuffix
            }
        }else{
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_file_not_exists))
            return
        }
        val newFile = File(file.parent,newName)
        // The new file must stay in the original's directory, so a newName such as "../x" is
        // refused; a path with no parent compares against ".".
        if (!FileUtils.isInsideDir(file.absoluteFile.parentFile ?: File("."), newFile)) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        // renameTo reports failure as false, for example when the target already exists on some
        // platforms, rather than throwing.
        val isSuc = file.renameTo(newFile)
        if (isSuc){
            var result = JsonObject()
            result.addProperty("path",newFile.absolutePath)
            callback?.invokeSuccess(result)
        }else{
            callback?.invokeError("rename failed")
        }
    }
    open fun getFileSize(
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ){
        val path = param!!["path"].asString
        val file = File(path)
        if (!file.exists()){
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_file_not_exists))
        }else{
            callback?.run {
                var result = JsonObject()
                // Length in bytes; for a directory File.length gives an unspecified value.
                result.addProperty("size", file.length())
                invokeSuccess(result)
            }
        }
    }

    open fun copyFile(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ){
        val path = param!!["path"].asString
        val newPath = param["newPath"].asString
        val file = File(path)
        // A picked file (in the cache folder) or an attachment may be copied, into the attachments only.
        if (!(FileUtils.isInsideDir(File(OfflineFileUtils.getAttachDir(), "."), file) || FileUtils.isInsideDir(AppContext.application.cacheDir, file)) || !FileUtils.isInsideDir(File(OfflineFileUtils.getAttachDir(), "."), File(newPath))) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        if (!file.exists()){
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_file_not_exists))
        }else{
            try {
                // Any exception becomes the fixed "copy failed" message, and its own text is
                // dropped.
                FileUtils.copyFile(path,newPath)
                callback?.invokeEmptyResult()
            }catch (e: Exception){
                callback?.invokeError("copy failed")
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var isNormalEventResult = false

        // Only a RESULT_OK result whose code has a stored callback is handled; cancelled results
        // invoke no callback at all.
        if (callbackPool.containsKey(requestCode.toString()) && resultCode == Activity.RESULT_OK) {
            if (REQUEST_CODE_CHOOSE_FILE == requestCode) {
                val activityOwner = lifecycleOwnerRef?.get()
                // Uses the last owner stored by screenShot or selectFile; a Fragment gives its
                // context, which is null once it is detached.
                val context = when(activityOwner){
                    is Fragment -> activityOwner.context
                    is Activity -> activityOwner
                    is ECWeexCardView -> activityOwner.context
                    else -> null
                }
                context?.run {
                    val filePath: String = data?.let {
                        FileUtils.resolveFilePath(this, it)
                    } ?: ""

                    var result = JsonObject()


                    // a bracketed result lists several entries; collect the value after each "path":
                    if (filePath.startsWith("[") && filePath.endsWith("]")){
                        // For "[{"path":"/a.jpg"},{"path":"/b.jpg"}]" the brackets are stripped
                        // and the commas split it into one piece per entry.
                        var formatStr = filePath.substring(1,filePath.length - 1)
                        val arr = formatStr.split(",")
                        var pathText = ""
                        for (m in arr){
                            if (m.contains("path\":")){
                                // From {"path":"/a.jpg"} the text after the colon is "/a.jpg"},
                                // and dropping its last character leaves the quoted "/a.jpg",
                                // followed by a comma.
                                pathText += m.split(":")[1].subSequence(0,m.split(":")[1].length - 1).toString() + ","
                            }
                        }
                        // The two paths give ["/a.jpg","/b.jpg",] at this point; no matches give
                        // an empty string.
                        pathText = if (pathText.isEmpty()){
                            ""
                        }else{
                            "[$pathText]"
                        }

                        // Cutting the trailing ",]" and adding "]" yields ["/a.jpg","/b.jpg"];
                        // with no matches "[" plus "]" gives an empty array.
                        pathText = if (pathText.length > 2) pathText.substring(0, pathText.length - 2) else "["
                        pathText += "]"
                        // The result is parsed so resultData is a JSON array, while a single path
                        // goes out as a plain string.
                        result.add("resultData", JsonParser.parseString(pathText))
                    }else{
                        result.addProperty("resultData", filePath)
                    }
                    callbackPool[REQUEST_CODE_CHOOSE_FILE.toString()]?.invokeSuccess(
                        result
                    )
                    isNormalEventResult = true
                }
            }
            if (requestCode == EVENT_SCREEN_SHOT) {
                isNormalEventResult = true
                // Screenshot results are passed on to ActivityResultHandler rather than to the
                // stored callback.
                ActivityResultHandler.get().onActivityResult(requestCode, resultCode, data)
            }

            if (!isNormalEventResult) {
                // An OK result neither branch handled, such as a chosen file when the owner is
                // gone, ends the file-choosing callback with an empty result.
                callbackPool[REQUEST_CODE_CHOOSE_FILE.toString()]?.invokeEmptyResult()
            }
        }
    }

    companion object {
        /**
         * Serves as both the event code and the callbackPool key "1" for screenshots.
         */
        const val EVENT_SCREEN_SHOT = 1
        const val REQUEST_CODE_CHOOSE_FILE: Int = 4115
    }

}
