/*
 * Exposes native operations to web pages through a JS bridge. callMethod matches the method name
 * sent by a page and converts its org.json argument to a Gson JsonObject. It then runs one
 * handler, which answers through a callback whose Gson result is converted back to org.json. The
 * handlers save and read images as base64, share a QR code to WeChat, run a face liveness check,
 * start a scan, check storage permissions and upload logs. Log upload calls compressToZip, which
 * stores the archive it writes in the shared companion field zipFile, then uploads and deletes
 * that file, so compression must finish before the upload reads the field.
 */
package com.quaralia.workarea.bzt.ecapi

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import com.quaralia.app.project.restapi.BztApiCall
import com.quaralia.core.util.EpointAppManager
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.quaralia.mobileframenew.mshield.test.wxapi.WXEntryActivity
import com.quaralia.ui.component.scan.CaptureHelper
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import app.util.AppHelper
import app.common.ConfigStore
import app.common.device.DeviceInfo
import app.common.device.PermissionHelper
import com.framework.core.common.helper.QrCodeHelper
import base.framework.common.util.io.FileUtils
import app.bridge.api.BridgeApi
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.jsbridge2.invokeSuccessWithMessage
import app.util2.LifecycleContexts
import platform.module.web.bridge.JsBridgeRequest
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.junyufr.sdk.live.enums.ActionDifficult
import com.junyufr.sdk.live.enums.ActionType
import com.junyufr.sdk.live.widget.LiveActivity
import com.junyufr.sdk.live.widget.bean.Action
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import androidx.lifecycle.LifecycleOwner
import lib.account.core.info.AccountInfo
import lib.live.core.error.util.LiveError
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

open class BztEjsApi : BridgeApi, IBridgeImpl {

    companion object {
        /** The name that pages call this API under. */
        const val RegisterName = "BztEjsApi"

        /**
         * Holds the archive written by the latest compressToZip call; uploadLog reads it for the
         * upload and deletes it afterwards, and every instance shares it.
         */
        var zipFile: File? = null
    }

    override fun callMethod(
        methodName: String?,
        bridgeRequest: JsBridgeRequest?,
        ejsWebView: EJSWebView?,
        any: JSONObject?,
        callback: Callback?
    ) {
        // Nothing happens, and the callback is never called, when bridgeRequest is null or has no
        // fragment to serve as the lifecycle owner for context lookup.
        bridgeRequest?.let {
            val hostActivity = bridgeRequest.pageControl?.fragment ?: return
            // A name matching no branch is ignored silently; each handler gets its argument as
            // Gson JSON, and its reply is converted back to org.json before callback.apply.
            when (methodName) {
                "checkCertPermissions" -> checkCertPermissions(
                    hostActivity,
                    any?.toJsonObject()
                ) { result -> callback?.apply(result?.toJSONObject()) }
                "deleteCertBackUpFile" -> deleteCertBackUpFile(
                    hostActivity,
                    any?.toJsonObject()
                ) { result -> callback?.apply(result?.toJSONObject()) }
                "goScan" -> goScan(hostActivity, any?.toJsonObject()) { result ->
                    callback?.apply(result?.toJSONObject())
                }
                "imgToBase64" -> imgToBase64(
                    hostActivity,
                    any?.toJsonObject()
                ) { result -> callback?.apply(result?.toJSONObject()) }
                "logout" -> logout(
                    hostActivity,
                    any?.toJsonObject()
                ) { result -> callback?.apply(result?.toJSONObject()) }
                "saveImage" -> saveImage(hostActivity, any?.toJsonObject()) { result ->
                    callback?.apply(result?.toJSONObject())
                }
                "shareWeixin" -> shareWeixin(
                    hostActivity,
                    any?.toJsonObject()
                ) { result -> callback?.apply(result?.toJSONObject()) }
                "uploadLog" -> uploadLog(hostActivity, any?.toJsonObject()) { result ->
                    callback?.apply(result?.toJSONObject())
                }
                "ZJFaceVerity" -> ZJFaceVerity(
                    hostActivity,
                    any?.toJsonObject()
                ) { result -> callback?.apply(result?.toJSONObject()) }
            }
        }
    }



    /**
     * Returns the nine names that callMethod dispatches; a name added to one list without the
     * other is either never routed or never handled.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("ZJFaceVerity")
            add("imgToBase64")
            add("logout")
            add("saveImage")
            add("shareWeixin")
            add("uploadLog")
            add("deleteCertBackUpFile")
            add("goScan")
            add("checkCertPermissions")
        }
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect; the byte array is taken after
     * compression, which is why recycling the bitmap first is harmless.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result: ByteArray = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 保存图片
     * param: imageUrl 图片的base64数据
     */
    open fun saveImage(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        // Every handler that calls findContext throws on a null hostActivity because of the !!
        // operator.
        val context = LifecycleContexts.findContext(hostActivity!!)
        var imageUrl = param?.get("imageUrl")?.asString
        if (!TextUtils.isEmpty(imageUrl) && imageUrl != null) {
            // Strips a data URI prefix: "data:image/png;base64,iVBOR..." splits at the comma and
            // keeps only "iVBOR...".
            if (imageUrl.contains(",")) {
                imageUrl = imageUrl.split(",")[1]
            }
        }
        val bytes: ByteArray = Base64.decode(imageUrl, Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a decodable image, which sends the
        // flow to the error branch below.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

        bitmap?.run {
            // Inserts the bitmap into the shared image collection with null title and description.
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                bitmap, null, null
            )
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file:///sdcard/namecard/")
                )
            )
            // Success is reported once insertImage and the broadcast have been called; the return
            // value of insertImage is not checked.
            callback?.invokeSuccess(JsonObject().apply {
                addProperty("msg", context.getString(R.string.bzt_image_inserted_successfully))
            })
        } ?: run {
            callback?.invokeError(context.getString(R.string.bzt_image_processing_failure))
        }
    }

    /**
     * 分享微信
     */
    open fun shareWeixin(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        val context = LifecycleContexts.findContext(hostActivity!!)
        // Stops early with an error unless the WeChat package is installed on the device.
        if (!DeviceInfo.isAppInstalled(context, "com.tencent.mm")) {
            callback?.invokeError(context.getString(R.string.bzt_wx_please_install_wx))
            return
        } else {
            // Both branches pass the page callback to setShareCallback before the send, so the
            // share result can later reach the page.
            if (AppHelper.isTestPackage()) {
                WXEntryActivity.setShareCallback(callback)
            } else {
                com.quaralia.mobileframenew.mshield.test.wxapi.WXEntryActivity.setShareCallback(
                    callback
                )
            }
        }

        val url = param?.get("imageUrl")?.asString
        var qrcodeImage = ""
        // An empty or missing imageUrl ends the call with an error before any QR code is built.
        if (url.isNullOrEmpty()) {
            callback?.invokeError(context.getString(R.string.bzt_wx_failed_to_generate_qr_code))
            return
        }

        try {
            // Encodes the URL as a 200 by 200 QR code, which is returned as a base64 string and
            // decoded below.
            qrcodeImage =
                QrCodeHelper.createQrCode(url, BarcodeFormat.QR_CODE, 200, 200)
        } catch (e: WriterException) {
            e.printStackTrace()
            // After this error, qrcodeImage stays empty, so the send block below is skipped and no
            // request goes out.
            callback?.invokeError(context.getString(R.string.bzt_wx_failed_to_generate_qr_code))
        }

        if (!TextUtils.isEmpty(qrcodeImage)) {
            val decode = Base64.decode(qrcodeImage, Base64.DEFAULT)
            val bmp = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            // The app id is read from ConfigStore under WX_PAY_APP_ID and used both to create the
            // API object and to register the app.
            val wxKey = ConfigStore.getString("WX_PAY_APP_ID")
            val api: IWXAPI = WXAPIFactory.createWXAPI(context, wxKey, true)
            api.registerApp(ConfigStore.getString("WX_PAY_APP_ID"))
            val imgObj = WXImageObject(bmp)

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            // The 130 by 130 thumbnail must be made before bmp is recycled on the next line,
            // because scaling reads the source pixels.
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 130, 130, true)
            bmp.recycle()
            msg.thumbData = bmpToByteArray(thumbBmp, true)
            val req = SendMessageToWX.Req()

            // The transaction string adds the current time in milliseconds, which gives each
            // request its own id.
            req.transaction = "img" + System.currentTimeMillis()
            req.message = msg
            // WXSceneSession sends the image to a chat.
            req.scene = SendMessageToWX.Req.WXSceneSession
            req.userOpenId = AccountInfo.getUserOpenId()
            api.sendReq(req)
        }
    }

    /**
     * 退出登录
     */
    open fun logout(hostActivity: LifecycleOwner?, param: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Only the app-wide logout runs; neither the parameters nor the callback are used, so the
        // page gets no reply.
        EpointAppManager.getInstance().logout()
    }


    open fun ZJFaceVerity(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        jsCallback: ((JsonObject?) -> Unit)?
    ) {
        val context = LifecycleContexts.findContext(hostActivity!!)
        val intent = Intent(context, LiveActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        // Three easy actions are requested in order: a head shake, a nod, then a mouth action.
        val list: java.util.ArrayList<Action> = java.util.ArrayList<Action>()
        list.add(Action(ActionType.SHAKE, ActionDifficult.EASY))
        list.add(Action(ActionType.NOD, ActionDifficult.EASY))
        list.add(Action(ActionType.MOUTH, ActionDifficult.EASY))

        intent.putExtra("actionArray", list)
        intent.putExtra("takePictureCount", 3) //设置截图数量
        intent.putExtra("timeout", 0)
        intent.putExtra("showTip", false)
        intent.putExtra("stopWhenWrong", false)

        LiveActivity.D1(object : LiveActivity.e {
            override fun allActionComplete(bytes: ByteArray) {
                // On completion the captured bytes go to the page as one unwrapped base64 string
                // under the key faceData.
                val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                val jsResultObject = JsonObject().apply {
                    addProperty("faceData", base64)
                }
                jsCallback?.invokeSuccess(jsResultObject)
            }

            override fun stopByError(i: Int) {
                // The error text is the numeric code followed directly by its text from LiveError,
                // with no separator.
                jsCallback?.invokeError("" + i + LiveError.getErrorText(i))
            }
        })
        // The listener object is passed before the activity starts, so it is already in place when
        // the activity reports a result.
        context.startActivity(intent)
    }

    /**
     * 启动扫码
     */
    open fun goScan(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        jsCallback: ((JsonObject?) -> Unit)?
    ) {
        // The scan is started with a config object whose type is 2; the parameters from the page
        // are not read.
        val json = JsonObject().apply {
            addProperty("type", 2)
        }
        CaptureHelper.startScan(
            false,
            json
        ) { text ->
            val jsResultObject = JsonObject().apply {
                addProperty("resultData", text)
            }
            // Only a scan result reaches the page, as resultData; no reply is sent on any other
            // path.
            jsCallback?.invokeSuccess(jsResultObject)
        }
    }

    open fun checkCertPermissions(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        jsCallback: ((JsonObject?) -> Unit)?
    ) {
        // On Android 11 and later only all-files access counts; older versions check the runtime
        // storage permissions instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                jsCallback?.invokeSuccessWithMessage(null, "1")
                return
            }
        } else {
            val hasPermission = PermissionHelper.hasAllPermissions(
                LifecycleContexts.findContext(hostActivity!!),
                PermissionHelper.storagePermissions
            )
            if (hasPermission) {
                jsCallback?.invokeSuccessWithMessage(null, "1")
                return
            }
        }

        // Any missing permission ends here, so the page receives "1" through the success path or
        // "0" as an error.
        jsCallback?.invokeError("0")
    }

    /**
     * 删除之前下载的备份文件
     *
     */
    open fun deleteCertBackUpFile(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        jsCallback: ((JsonObject?) -> Unit)?
    ) {
        val context = LifecycleContexts.findContext(hostActivity!!)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ requires all-files access
            if (!Environment.isExternalStorageManager()) {
                jsCallback?.invokeError(context.getString(R.string.bzt_fixtools_delete_file_failed))
                return
            }
        } else {
            val hasPermission = PermissionHelper.hasAllPermissions(
                context,
                PermissionHelper.storagePermissions
            )
            if (!hasPermission) {
                jsCallback?.invokeError(context.getString(R.string.bzt_fixtools_delete_file_failed))
                return
            }
        }
        val packageName = context.packageName
        // The target is files.zip inside a folder named after the package at the root of external
        // storage.
        val file = File(Environment.getExternalStorageDirectory(), packageName)
        val path = file.absolutePath
        val zipFile = File(path, "files.zip")
        // Success is reported once this delete returns; the reply does not depend on what
        // FileUtils.delete returns.
        FileUtils.delete(zipFile)
        val json = JsonObject()
        json.addProperty(
            "msg",
            context.getString(R.string.bzt_fixtools_delete_file_successful)
        )
        jsCallback?.invokeSuccess(json)
    }

    /**
     * 压缩并上传日志，上传结束后删除生成的zip文件
     */
    open fun uploadLog(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        jsCallback: ((JsonObject?) -> Unit)?
    ) {
        val context = LifecycleContexts.findContext(hostActivity!!)
        // The logs come from the ccitLogs folder under the app's Documents directory, and the
        // archive is written to that Documents directory as CYTar.zip.
        val path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val file: File? = File(path?.path + "/ccitLogs")
        val filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val zipFilePath = filePath?.path.toString()
        val zipFile = File(zipFilePath)
        // Compression and upload run on a new thread, which keeps file work off the caller's
        // thread.
        Thread {
            try {
                // The thread gets its own Looper so Looper.loop below keeps it alive until a
                // Retrofit callback calls quit.
                Looper.prepare()
                val looper = Looper.myLooper()
                file?.let {
                    // compressToZip returns Unit, which is non-null, so the run block that follows
                    // always runs after compression succeeds; if compression throws, the catch
                    // below reports the failure.
                    compressToZip(
                        it.path,
                        zipFile.path,
                        "CYTar.zip"
                    )
                }?.run {
                    val call: Call<ResponseBody>? = BztApiCall.upLoadLog(BztEjsApi.zipFile)
                    // With no call to enqueue, the looper is quit at once so Looper.loop returns
                    // and the thread ends.
                    if (call == null) looper?.quit()
                    call?.enqueue(object : retrofit2.Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            // Only a successful response deletes the archive and notifies the
                            // page; any other response just quits the looper.
                            if (response.isSuccessful) {
                                BztEjsApi.zipFile?.let {
                                    if (it.exists()) {
                                        deleteDir(it)
                                    }
                                }
                                jsCallback?.invokeSuccess()
                            }
                            looper?.quit()
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            BztEjsApi.zipFile?.let {
                                if (it.exists()) {
                                    deleteDir(it)
                                }
                            }
                            jsCallback?.invokeError(
                                context.getString(R.string.bzt_fixtools_upload_failed)
                            )
                            looper?.quit()
                        }
                    })
                }
                // Blocks here until one of the callbacks calls quit.
                Looper.loop()
            } catch (e: Exception) {
                e.printStackTrace()
                jsCallback?.invokeError(context.getString(R.string.bzt_fixtools_upload_failed))
            }
        }.start()
    }

    open fun imgToBase64(
        hostActivity: LifecycleOwner?,
        param: JsonObject?,
        jsCallback: ((JsonObject?) -> Unit)?
    ) {
        val path = param?.get("imgPath")?.asString
        var base64String: String? = ""
        // 只读取应用缓存目录或外部存储中的图片
        val cacheDir = LifecycleContexts.findContext(hostActivity!!).cacheDir
        // A file is read only when the path is not empty and lies inside the cache directory or
        // the external storage root; otherwise base64String stays empty and the error below is
        // sent.
        if (!TextUtils.isEmpty(path) && (FileUtils.isInsideDir(cacheDir, File(path)) || FileUtils.isInsideDir(Environment.getExternalStorageDirectory(), File(path)))) {
            try {
                val data = File(path)
                val inputStream = FileInputStream(data)
                // The buffer is sized to the file length and filled by a single read call.
                val bytes = ByteArray(data.length().toInt())
                inputStream.read(bytes)
                inputStream.close()
                // DEFAULT flags insert line breaks into the base64 output.
                base64String = Base64.encodeToString(bytes, Base64.DEFAULT)
            } catch (e: Exception) {
                jsCallback?.invokeError("数据异常")
                e.printStackTrace()
                return
            }
        }
        // An empty result covers both a rejected path and an empty file.
        if (TextUtils.isEmpty(base64String)) {
            jsCallback?.invokeError(
                LifecycleContexts.findContext(hostActivity!!)
                    .getString(R.string.bzt_check_picture_path)
            )

        } else {
            jsCallback?.invokeSuccess(JsonObject().apply {
                addProperty("base64", base64String)
            })
        }
    }

    /**
     * 递归删除文件或目录
     */
    fun deleteDir(dir: File): Boolean {
        // Children are deleted first because a directory can be deleted only when empty; the first
        // failure stops the walk and returns false.
        if (dir.isDirectory) {
            val children: Array<String> = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }

    fun compressToZip(
        sourceFilePath: String,
        zipFilePath: String,
        zipFilename: String
    ) {
        val sourceFile: File = File(sourceFilePath)
        val zipFilePath: File = File(zipFilePath)
        // Creates the output directory when needed, then records the archive path in the companion
        // field before writing.
        if (!zipFilePath.exists()) {
            zipFilePath.mkdirs()
        }
        zipFile = File(zipFilePath.toString() + File.separator + zipFilename)
        try {
            ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
                writeZip(sourceFile, "", zos)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }

    fun writeZip(
        file: File,
        parentPath: String,
        zos: ZipOutputStream
    ) {
        if (file.isDirectory) {
            for (f in file.listFiles()!!) {
                // Entry names are relative to the source folder, which is not itself included:
                // ccitLogs/a.log becomes "a.log" and ccitLogs/sub/b.log becomes "sub/b.log".
                // Directories get no entries of their own, so empty folders are left out of the
                // archive.
                writeZip(f, if (f.isDirectory) parentPath + f.name + "/" else parentPath, zos)
            }
        } else {
            try {
                BufferedInputStream(FileInputStream(file)).use { bis ->
                    val zipEntry = ZipEntry(parentPath + file.name)
                    zos.putNextEntry(zipEntry)
                    var count: Int
                    // Copies the file in chunks of 10240 bytes, and only the count actually read
                    // is written on each pass.
                    val bufferLen = 1024 * 10
                    val data = ByteArray(bufferLen)
                    while (bis.read(data, 0, bufferLen).also {
                            count = it
                        } != -1) {
                        zos.write(data, 0, count)
                        zos.flush()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, even on one file, is rethrown as a RuntimeException and ends the
                // whole archive write.
                throw RuntimeException(e.message, e.cause)
            }
        }
    }
}
