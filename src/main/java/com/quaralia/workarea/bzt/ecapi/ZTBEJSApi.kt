/*
 * Methods that web pages call by name: callMethod turns a JSBridge request into a ZTBEJSApiWrapper
 * invoke under RegisterName, and each open method takes a lifecycle owner, Gson parameters and a
 * callback answered with invokeSuccess, invokeError or a raw JsonObject. The methods share state
 * through ConfigStore keys: the per-user PIN entry written by saveEncPIN and read by getEncPIN,
 * ifSaveEncPIN and compareEncPIN, the fingerprint switches, the WeChat app id that startWXPay
 * stores for the mini-program launchers, and the caller kept for returnToCaller. WeChat and MQTT
 * work runs on new threads, and MQTT messages are posted to the main thread before they reach the
 * page's script.
 */
package com.quaralia.workarea.bzt.ecapi

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quaralia.app.project.view.BztRabitMQEjsActivity
import com.quaralia.core.application.FrmApplication
import com.quaralia.core.util.EpointAppManager
import com.quaralia.ejs.bean.EJSBean
import com.quaralia.ejs.view.EJSWebLoader
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.quaralia.mobileframenew.mshield.test.wxapi.WXEntryActivity
import com.quaralia.mobileframenew.mshield.test.wxapi.WXPayEntryActivity
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.workarea.bzt.features.alipayface.BztAlipayFaceActivity
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import app.base.module.project.util.AppConstants
import app.base.module.project.util.mq.MqttConfig
import app.base.module.project.util.mq.MqttManager
import app.base.security.Sm3Hash
import app.bridge.api.BridgeApi
import com.quaralia.ec.api.wrapper.ZTBEJSApiWrapper
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import platform.module.web.bridge.JsBridgeRequest
import app.common.ConfigStore
import app.common.device.DeviceInfo
import app.common.device.PermissionHelper
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.popup.DialogUtils
import app.util.AppHelper
import app.util.CalendarHelper
import app.util2.LifecycleContexts
import framework.modules.core.util.encrypt.KeyDeriver
import lib.frame.ui.component.lockfinger.util.FingerprintHelper
import org.json.JSONObject
import service.locator.ServiceLocator
import shared.frame.security.Sm2Crypto
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 智通办相关的接口, for EC and EJS pages (registered with JSBridge too): each method takes the page's owner, the page's parameters and
 * the page's callback (ZTBEJSApiWrapper calls them under the name "ztbEjsApi"). The PIN kept for
 * a user is stored SM2-encrypted under "encPIN_<userguid>".
 */
open class ZTBEJSApi : BridgeApi, IBridgeImpl {

    /**
     * Both members belong to the class, not to an instance, so every instance and every running
     * fingerprint verification share one errorTimes count.
     */
    companion object {
        /** The name that pages call this API under. */
        const val RegisterName = "ztbEjsApi"

        /** Fingerprint attempts left in this verification (FingerprintAuthCallback spends one a mismatch). */
        @JvmField
        var errorTimes = 5
    }

    /**
     * The method names offered to JSBridge are whatever a freshly created ZTBEJSApiWrapper
     * reports.
     */
    override fun provideMethodNames(): ArrayList<String> = ZTBEJSApiWrapper().provideMethodNames()

    /** An EJS page's call: the same methods, with the page's fragment as owner (as TBEJSApi does). */
    override fun callMethod(method: String?, request: JsBridgeRequest?, webView: EJSWebView?, params: JSONObject?, callback: Callback?) {
        // Without a request, page control or fragment the call returns here and the callback is
        // never answered.
        val host = request?.getPageControl()?.fragment ?: return
        // A new wrapper is made for each call and given the fragment as lifecycle owner; the
        // org.json parameters are converted to Gson, and each Gson reply is converted back before
        // it reaches the bridge callback.
        ZTBEJSApiWrapper().apply { injectLifecycleOwner(host) }
            .invoke(RegisterName, method, params?.toJsonObject(), { obj -> callback?.apply(obj?.toJSONObject()) }, null)
    }

    /**
     * Looked up on first use, so ServiceLocator must already provide ICommonInfoProvider when a
     * PIN or face method first runs.
     */
    val mCommonInfoProvider: ICommonInfoProvider by lazy { ServiceLocator.getService(ICommonInfoProvider::class.java) }

    /**
     * Gives "" for a null receiver, a missing key, a JSON null, an object or an array, and a
     * primitive's text otherwise; e.g. {"pin":123456} gives "123456" and {"pin":null} gives "".
     * Later length and emptiness checks therefore see one form.
     */
    private fun JsonObject?.opt(key: String): String {
        val value = this?.get(key)
        return if (value == null || value.isJsonNull || !value.isJsonPrimitive) "" else value.asString
    }

    /**
     * Keys the PIN entry by the current user's userguid, so each signed-in user has a separate
     * entry.
     */
    private fun pinKey() = "encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid")

    /**
     * 跳转至支付宝认证页面
     */
    open fun startAPVerify(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(params.opt("url")))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Clearing the component and the selector leaves only the action and the URL data to
        // choose the target app.
        intent.component = null
        intent.selector = null
        // 查询所有符合 intent 跳转目标应用类型的应用
        if (context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else {
            callback?.invoke(JsonObject().apply {
                addProperty("code", 0)
                addProperty("msg", context.getString(R.string.bzt_face_install_alipay_first))
                add("result", JsonObject().apply { addProperty("code", "100") })
            })
        }
    }

    open fun getURLScheme(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        callback?.invokeSuccess(JsonObject().apply { addProperty("urlScheme", context.getString(R.string.url_scheme)) })
    }

    open fun clearPin(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Writes an empty value instead of removing the key; every reader treats empty as "no PIN
        // kept".
        ConfigStore.putString(pinKey(), "")
        callback?.invokeSuccess()
    }

    open fun getEncPIN(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val encPIN = ConfigStore.getString(pinKey())
        if (!TextUtils.isEmpty(encPIN)) {
            var realPIN = ""
            try {
                // A kept value that will not decrypt is answered with the same no-cache error as
                // an empty one.
                realPIN = Sm2Crypto.decrypt(encPIN)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.invokeError(LifecycleContexts.findContext(owner).getString(R.string.bzt_cert_pin_no_pin_cache))
                return
            }
            // Removing the salt restores the six digits, e.g. "12" + salt + "3456" becomes
            // "123456".
            callback?.invokeSuccess(JsonObject().apply { addProperty("pin", realPIN.replace("PIN_SALT_PLACEHOLDER", "")) })
        } else {
            callback?.invokeError(LifecycleContexts.findContext(owner).getString(R.string.bzt_cert_pin_no_pin_cache))
        }
    }

    open fun ifSaveEncPIN(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Only checks that an entry exists; it does not check that it decrypts.
        if (TextUtils.isEmpty(ConfigStore.getString(pinKey()))) {
            callback?.invokeError(LifecycleContexts.findContext(owner).getString(R.string.bzt_cert_pin_no_pin_cache))
        } else {
            callback?.invokeSuccess()
        }
    }

    /**
     * Compares a six-digit PIN with the kept one: an SM2-kept PIN holds the salt between its 2nd
     * and 3rd digit; an older PIN was kept as the SM3 hash of the salted PIN.
     */
    open fun compareEncPIN(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        val pin = params.opt("pin")
        // The check is on length alone, and the substring(2, 6) calls below rely on it.
        if (pin.length != 6) {
            callback?.invokeError(context.getString(R.string.bzt_cert_pin_input_parameter_pin_is_incorrect))
            return
        }
        var encPIN = ConfigStore.getString(pinKey())
        if (TextUtils.isEmpty(encPIN)) {
            callback?.invokeError(context.getString(R.string.bzt_cert_pin_no_pin_cache))
            return
        }
        var isSM2 = true
        // If decryption throws, encPIN keeps the stored text and isSM2 becomes false, so the
        // comparison below treats the entry as the older hashed form.
        try {
            encPIN = Sm2Crypto.decrypt(encPIN)
        } catch (e: Exception) {
            isSM2 = false
            e.printStackTrace()
        }
        // Plain comparison only when decryption worked and the salt is present. Otherwise the
        // input is salted and SM3-hashed and compared with encPIN, which is then the stored text,
        // or the decrypted text if decryption worked without a salt. E.g. input "123456" is hashed
        // as "12" + salt + "3456".
        val same = if (isSM2 && encPIN.contains("PIN_SALT_PLACEHOLDER")) {
            TextUtils.equals(encPIN.replace("PIN_SALT_PLACEHOLDER", ""), pin)
        } else {
            TextUtils.equals(Sm3Hash.hash(pin.substring(0, 2) + "PIN_SALT_PLACEHOLDER" + pin.substring(2, 6)), encPIN)
        }
        if (same) {
            callback?.invokeSuccess()
        } else {
            callback?.invokeError(context.getString(R.string.bzt_cert_pin_numbers_are_inconsistent))
        }
    }

    open fun saveEncPIN(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val pin = params.opt("pin")
        if (pin.length != 6) {
            callback?.invokeError(LifecycleContexts.findContext(owner).getString(R.string.bzt_cert_pin_input_parameter_pin_is_incorrect))
            return
        }
        //在pin码的前2位和后四位之间插入固定串，这样就成了一个无效pin，把它加密后存值
        var encPIN = pin.substring(0, 2) + "PIN_SALT_PLACEHOLDER" + pin.substring(2, 6)
        try {
            encPIN = Sm2Crypto.encrypt(encPIN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Overwrites any earlier entry for this user, including one in the older hashed form.
        ConfigStore.putString(pinKey(), encPIN)
        callback?.invokeSuccess()
    }

    open fun compressImage(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        try {
            // Quality defaults to "70"; a non-numeric value throws in toInt and ends in the
            // compression-failure answer.
            val quality = params.opt("quality").ifEmpty { "70" }
            // Expects a data URL such as "data:image/png;base64,<data>"; text without a comma
            // throws on [1] and is caught below.
            val bytes = Base64.decode(params.opt("image").split(",")[1], Base64.DEFAULT)
            // decodeByteArray returns null for bytes it cannot decode, and the call on the next
            // line then throws into the catch.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality.toInt(), out)
            val outImage = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
            // The answer is always a JPEG data URL, whatever the input format was.
            callback?.invokeSuccess(JsonObject().apply { addProperty("image", "data:image/jpeg;base64,$outImage") })
        } catch (e: Exception) {
            callback?.invokeError(LifecycleContexts.findContext(owner).getString(R.string.bzt_image_compression_failure))
        }
    }

    open fun clearWebViewCache(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        try {
            // deleteDatabase returns false for a database that does not exist, so calling it on a
            // fresh install is harmless.
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //WebView 缓存文件
        val webviewCacheDir = File(context.cacheDir.absolutePath + "/webviewCache")
        if (webviewCacheDir.exists()) {
            webviewCacheDir.deleteRecursively()
        }
        // Removes the cookies of every site, not only this page's, asynchronously since no
        // completion callback is passed.
        CookieManager.getInstance().removeAllCookies(null)
    }

    open fun setFingerprintStatus(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val startAction = params.opt("startAction")
        val certAction = params.opt("certAction")
        // An empty value leaves that setting unchanged; for startAction only "1" enables the
        // fingerprint helper, and any other non-empty value disables it.
        if (!TextUtils.isEmpty(startAction)) {
            ConfigStore.putString(AppHelper.getStartLockFingerKey(), startAction)
            if (startAction == "1") FingerprintHelper.enable() else FingerprintHelper.disable()
        }
        if (!TextUtils.isEmpty(certAction)) {
            // certAction is only stored here, and getFingerprintStatus returns it.
            ConfigStore.putString(AppHelper.getCertLockFingerKey(), certAction)
        }
        callback?.invokeSuccess()
    }

    open fun getFingerprintStatus(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        callback?.invokeSuccess(JsonObject().apply {
            addProperty("startAction", ConfigStore.getString(AppHelper.getStartLockFingerKey()))
            addProperty("certAction", ConfigStore.getString(AppHelper.getCertLockFingerKey()))
        })
    }

    open fun setFingerprint(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Turns the start lock on and enables the helper without waiting for FingerLoginActivity,
        // so the page's success answer comes right after the page is opened.
        ConfigStore.putString(AppHelper.getStartLockFingerKey(), "1")
        LifecycleContexts.findActivity(owner)?.let { FingerLoginActivity.start(it) }
        FingerprintHelper.enable()
        callback?.invokeSuccess()
    }

    /** Leaves the 造价 page for the Bzt main page. */
    open fun loadBZT(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Clears the flag and opens the main activity with fromlogin 0 through the router, then
        // finishes the calling page.
        ConfigStore.putString("bzt_is_in_zao_jia_url", "")
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 0).navigation()
        LifecycleContexts.findActivity(owner)?.finish()
        callback?.invokeSuccess()
    }

    open fun hasEnrolledFingerprints(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        if (FingerprintHelper.hasEnrolledFingerprints()) {
            callback?.invokeSuccess()
        } else {
            val context = LifecycleContexts.findContext(owner)
            val remind = context.getString(R.string.set_text_lockfinger_remind1)
            // The dialog's confirm action opens the system settings, but the page's error answer
            // is sent at once, without waiting for the dialog.
            DialogUtils.showConfirmDialog(context, context.getString(com.quaralia.baidumap.R.string.prompt), remind) { _, _ ->
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
            callback?.invokeError(remind)
        }
    }

    open fun isHardwareDetected(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        if (FingerprintHelper.isHardwareDetected()) {
            callback?.invokeSuccess()
        } else {
            callback?.invokeError("当前设备系统版本不支持指纹识别")
        }
    }

    open fun getContactsContract(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        // Without READ_CONTACTS the page gets an error, and no permission request is made here.
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            callback?.invokeError("权限不足")
            return
        }
        val array = JsonArray()
        // Each phone row is one entry, so a contact with two numbers appears twice; a null cursor
        // leaves the array empty, and use closes the cursor.
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            while (cursor.moveToNext()) {
                array.add(JsonObject().apply {
                    addProperty("name", cursor.getString(nameIndex))
                    addProperty("phone", cursor.getString(phoneIndex))
                })
            }
        }
        callback?.invokeSuccess(array)
    }

    open fun wxMiniProgramsCall(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        val req = WXLaunchMiniProgram.Req()
        req.userName = params.opt("appid")
        req.path = params.opt("path")
        // A missing or non-numeric type becomes 0.
        req.miniprogramType = params.opt("miniprogramType").toIntOrNull() ?: 0
        // Reads the app id that startWXPay stores under WX_PAY_APP_ID.
        val appid = ConfigStore.getString("WX_PAY_APP_ID")
        // The request is sent on a new thread, and the callback is registered with the entry page
        // right after sendReq returns.
        Thread {
            WXAPIFactory.createWXAPI(context, appid).sendReq(req)
            // The mini program's answer comes back through the WeChat entry page.
            if (AppHelper.isTestPackage()) {
                WXEntryActivity.setWxMiniProgramsCallback(callback)
            } else {
                com.quaralia.mobileframenew.mshield.test.wxapi.WXEntryActivity.setWxMiniProgramsCallback(callback)
            }
        }.start()
    }

    open fun saveBase64Image(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        // Named with the current milliseconds, so each call writes a new file under Pictures.
        val file = File(Environment.getExternalStorageDirectory().absolutePath + "/Pictures/bzt_" + System.currentTimeMillis() + ".png")
        try {
            // The same data-URL form as compressImage is required: the text after the first comma
            // is the image.
            val bytes = Base64.decode(params.opt("base64").split(",")[1], Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The media-scanner broadcast makes the saved file show up in gallery apps.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(file)))
            callback?.invokeSuccess()
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.invokeError("图片保存失败")
        }
    }

    open fun addCalendarEvent(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        val needPermissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        if (!PermissionHelper.hasAllPermissions(context, needPermissions)) {
            // The first time permissions are missing they are requested with code 1010 and the
            // call ends without an answer; the stored "1" makes each later call with missing
            // permissions show an alert and answer with an error.
            if (TextUtils.isEmpty(ConfigStore.getString("ejs_bzt_first_request_calendar_permissions"))) {
                // The first time the permissions are asked for; the page calls again afterwards.
                ConfigStore.putString("ejs_bzt_first_request_calendar_permissions", "1")
                LifecycleContexts.findActivity(owner)?.requestPermissions(needPermissions, 1010)
                return
            } else {
                DialogUtils.showAlertDialog(context, context.getString(R.string.bzt_apply_for_permission),
                    context.getString(R.string.bzt_apply_for_permission_calendar), false, null)
                callback?.invokeError(context.getString(R.string.bzt_apply_for_permission_calendar))
                return
            }
        }
        val title = params.opt("title")
        val description = params.opt("content")
        // A missing or non-numeric reminderTime becomes 1.
        val reminderTime = params.opt("reminderTime").toIntOrNull() ?: 1
        val startTime = params.opt("days")
        val eventLocation = params.opt("calendar")
        // Title, content, days and calendar are all required; any empty one stops the call with
        // the missing-parameter error.
        if (title.isEmpty() || description.isEmpty() || startTime.isEmpty() || eventLocation.isEmpty()) {
            callback?.invokeError(context.getString(R.string.bzt_calendar_required_parameter_missing))
            return
        }
        // Adding events needs Android 7.0 or later; CalendarHelper returns an empty message on
        // success and an error text otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val errorMsg = CalendarHelper.addCalendarEvent(context, title, description, reminderTime, startTime)
            if (TextUtils.isEmpty(errorMsg)) callback?.invokeSuccess() else callback?.invokeError(errorMsg)
        } else {
            callback?.invokeError(context.getString(R.string.bzt_calendar_function_not_support))
        }
    }

    /**
     * Subscribes again the way the broker page did (BztRabitMQEjsActivity's exchange, queue and
     * routing key); each message goes to the page's onReceiveMsg.
     */
    open fun mqttReconnect(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // The activity is captured now, so messages arriving later are sent to this page's
        // WebView.
        val activity = LifecycleContexts.findActivity(owner)
        Thread {
            // Disconnects before init, so a repeated call replaces the old connection instead of
            // adding a second one.
            MqttManager.getInstance().disconnect()
            MqttManager.init(MqttManager.brokerHost(), MqttManager.brokerPort(), MqttConfig.USERNAME, MqttConfig.PASSWORD)
            MqttManager.setExchange(BztRabitMQEjsActivity.exchangeName, MqttConfig.EXCHANGE_TYPE)
            MqttManager.getInstance().subscribe(BztRabitMQEjsActivity.queueName, BztRabitMQEjsActivity.routingKey) { data ->
                receiveMessage(activity, data)
            }
            // Answered on the worker thread once subscribe has returned.
            callback?.invokeSuccess()
        }.start()
    }

    private fun receiveMessage(activity: Activity?, result: String) {
        // Posted to the main looper because WebView calls must run on the UI thread.
        Handler(Looper.getMainLooper()).post {
            // JSONObject.quote turns the message into a JavaScript string literal, e.g. a"b
            // becomes "a\"b"; with no activity or no WebView nothing is run.
            findWebView(activity?.window?.decorView)?.evaluateJavascript("onReceiveMsg(" + JSONObject.quote(result) + ")", null)
        }
    }

    private fun findWebView(view: View?): WebView? {
        // Depth-first search in child order, so the first WebView found under the decor view wins.
        if (view is WebView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findWebView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    open fun mqttDisconnect(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        Thread {
            MqttManager.getInstance().disconnect()
            // Answers from the worker thread after the disconnect has finished.
            callback?.invokeSuccess()
        }.start()
    }

    open fun reloadHomeView(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Answered first; when is_in_mq is "1" the flag is reset to "0" at once, while the
        // disconnect runs on its own thread.
        callback?.invokeSuccess()
        if (ConfigStore.getString("is_in_mq") == "1") {
            Thread { MqttManager.getInstance().disconnect() }.start()
            ConfigStore.putString("is_in_mq", "0")
        }
    }

    open fun launchWXMiniProgram(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        // Checks that the WeChat app is installed first. Unlike wxMiniProgramsCall, this reads the
        // keys userName and miniProgramType, and the page gets no answer once the request is sent.
        if (!DeviceInfo.isAppInstalled(context, "com.tencent.mm")) {
            callback?.invokeError(context.getString(R.string.bzt_wx_please_install_wx))
            return
        }
        val req = WXLaunchMiniProgram.Req()
        req.userName = params.opt("userName")
        req.path = params.opt("path")
        req.miniprogramType = params.opt("miniProgramType").toIntOrNull() ?: 0
        //调起微信小程序
        Thread { WXAPIFactory.createWXAPI(context, ConfigStore.getString("WX_PAY_APP_ID")).sendReq(req) }.start()
    }

    /** "dark" = "1" gives the status bar dark text and icons (Android 11 and later; earlier the call only answers). */
    open fun setStatusBarFontIconDark(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val dark = params.opt("dark") == "1"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The flag is both the mask and the value: passing it gives dark status-bar content,
            // and passing 0 under the same mask clears it.
            val flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            LifecycleContexts.findActivity(owner)?.window?.insetsController?.setSystemBarsAppearance(if (dark) flag else 0, flag)
        }
        callback?.invokeSuccess()
    }

    open fun tencentFaceVerity(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        // Built from the page's faceId, orderNo, nonce and sign, plus a key that KeyDeriver
        // derives from the user's userguid.
        val inputData = WbCloudFaceVerifySdk.InputData(params.opt("faceId"), params.opt("orderNo"), "YOUR_WEBANK_APP_ID",
            "1.0.0", params.opt("nonce"), KeyDeriver.derive(mCommonInfoProvider.getUserInfo().optString("userguid")),
            params.opt("sign"), AppConstants.FACE_VERIFY_MODE, "YOUR_WEBANK_LICENCE")
        val param = Bundle().apply {
            putSerializable("inputData", inputData)
            putBoolean("showSuccessPage", true)
            putBoolean("showFailPage", true)
            putString("colorMode", "black")
            putBoolean("videoUpload", true)
            putBoolean("enableCloseEyes", false)
            putBoolean("playVoice", true)
            putString("compareType", "idCard")
        }
        // The result goes to TencentFaceVerityListener, which is given the context and the page's
        // callback.
        WbCloudFaceVerifySdk.getInstance().initSdk(context, param, TencentFaceVerityListener(context, callback))
    }

    /**
     * 微信支付接口
     */
    open fun startWXPay(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        val req = PayReq()
        req.appId = params.opt("appid")
        req.partnerId = params.opt("partnerid")
        req.prepayId = params.opt("prepayid")
        req.packageValue = params.opt("package")
        req.nonceStr = params.opt("noncestr")
        req.timeStamp = params.opt("timestamp")
        req.sign = params.opt("sign")
        // Stored so the mini-program methods can create their WeChat API with the same app id.
        ConfigStore.putString("WX_PAY_APP_ID", req.appId)
        Thread {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例，将该app注册到微信
            val api = WXAPIFactory.createWXAPI(context, null)
            api.registerApp(req.appId)
            api.sendReq(req)
            // The callback is handed to the pay entry page after sendReq returns, on the worker
            // thread.
            if (AppHelper.isTestPackage()) {
                WXPayEntryActivity.setCallback(callback)
            } else {
                com.quaralia.mobileframenew.mshield.test.wxapi.WXPayEntryActivity.setCallback(callback)
            }
        }.start()
    }

    /**
     * 跳转到支付宝人脸核身页面
     */
    open fun AlipayFaceIdentify(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // The callback is set before navigation so the face page can report back to it; the result
        // is passed on as it comes, without a success or error wrapper.
        BztAlipayFaceActivity.setAlipayResultCallBack { result -> callback?.invoke(result) }
        PageRouter.getsInstance().build("/activity/alipayface").withString("certifyid", params.opt("certifyid")).navigation()
    }

    /**
     * 调用系统指纹验证; each verification starts with 5 attempts, and every mismatch spends one
     * (FingerprintAuthCallback).
     */
    open fun verifyFingerprint(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Resets the shared counter so each verification starts with 5 attempts; a verification
        // started meanwhile also resets the count of one still running.
        errorTimes = 5
        val context = LifecycleContexts.findContext(owner)
        val cancellationSignal = CancellationSignal()
        if (AppHelper.isFingerLockEnabled()) {
            // Authenticates with no crypto object, flags 0 and no handler; FingerprintAuthCallback
            // is given the cancellation signal so it can stop the scan.
            FingerprintManagerCompat.from(context).authenticate(null, 0, cancellationSignal,
                FingerprintAuthCallback(cancellationSignal, callback, context), null)
        } else {
            // With the finger lock off, the unused signal is cancelled and the page gets an error.
            cancellationSignal.cancel()
            callback?.invokeError("指纹权限未开启，请前往App-设置-生物识别管理中进行开通")
        }
    }

    /**
     * 打开新页面并关闭指定数量的页面: one page (the caller) by default, handing "resultData" back
     * to the page below when given.
     */
    open fun skipOpenPage(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val activity = LifecycleContexts.findActivity(owner)
        // The new page is opened before any page is closed.
        EJSWebLoader.go(LifecycleContexts.findContext(owner), EJSBean(params.opt("url")))
        val popPageNumber = params.opt("popPageNumber").toIntOrNull() ?: 1
        // A missing, non-numeric, zero or negative count all mean closing only the calling page,
        // and only this branch hands resultData back.
        if (popPageNumber <= 1) {
            val resultData = params.opt("resultData")
            if (!TextUtils.isEmpty(resultData)) {
                activity?.setResult(Activity.RESULT_OK, Intent().putExtra("resultData", resultData))
            }
            activity?.finish()
        } else {
            val activityList = FrmApplication.getInstance().getActivityList()
            // Closes the last n tracked activities but always leaves at least one: with 4 tracked
            // and n = 3, three are finished; with 2 tracked and n = 5, only one; with none, none.
            activityList.takeLast(minOf(popPageNumber, activityList.size - 1).coerceAtLeast(0)).forEach { it.finish() }
        }
    }

    /**
     * 退出app登录接口
     */
    open fun loginOut(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        EpointAppManager.getInstance().logout()
    }

    /** Hands the page's answer back to the app that opened this one. */
    open fun commonAppCallBack(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        returnToCaller(owner, params, callback)
    }

    /**
     * 退出智通办: asks whether to stay or to go back to the app that opened this one.
     */
    open fun goBackApp(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        // The stored app name is appended to the return button's label.
        val formAppName = ConfigStore.getString("bzt_other_client_open_form_app_name")
        DialogUtils.showDialog(context, context.getString(R.string.bzt_dialog_tips), params.opt("msg"), false,
            context.getString(R.string.bzt_dialog_stay_in), context.getString(R.string.bzt_return) + formAppName,
            { dialog, _ ->
                LifecycleContexts.findActivity(owner)?.finish()
                // The first listener finishes the current page and closes the dialog; the second
                // hands the page's answer back through returnToCaller.
                dialog.dismiss()
            }, { _, _ -> returnToCaller(owner, params, callback) })
    }

    /**
     * The caller is kept as a package name (its ".bztapi.BZTEntryActivity" gets "bztprams") or as
     * a URL scheme ("...://").
     */
    private fun returnToCaller(owner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val context = LifecycleContexts.findContext(owner)
        val schemeName = ConfigStore.getString("bzt_other_client_open_back_package_name")
        val intent = Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A value without "://" is a package name: e.g. "pkg" targets
        // "pkg.bztapi.BZTEntryActivity", with bztprams holding the page's code, params and method
        // (each "" when absent) as JSON text.
        if (!schemeName.contains("://")) {
            intent.component = ComponentName(schemeName, "$schemeName.bztapi.BZTEntryActivity")
            intent.putExtra("bztprams", JsonObject().apply {
                addProperty("code", params.opt("code"))
                addProperty("params", params.opt("params"))
                addProperty("method", params.opt("method"))
            }.toString())
        } else {
            // Otherwise the whole stored value is used as the URI to open.
            intent.data = Uri.parse(schemeName)
        }
        try {
            // The current page is finished only once the start succeeds; on failure it stays open,
            // and the error text depends on whether a scheme or a package name was kept.
            context.startActivity(intent)
            callback?.invokeSuccess()
            LifecycleContexts.findActivity(owner)?.finish()
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.invokeError(if (schemeName.contains("://")) "未安装app或urlScheme有误" else "请检查包名或urlScheme是否正确!")
        }
    }
}
