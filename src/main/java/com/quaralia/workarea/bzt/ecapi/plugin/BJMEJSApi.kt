/*
 * Lets web pages in the EJS web view call native actions: start or stop MQTT services, open a
 * loader page or another app, close the page, check location readiness, and drive the player in a
 * BjmMqEjsWebLoader. callMethod picks a handler by action name, passes it the page's fragment as
 * the lifecycle host, and converts the arguments from org.json to Gson. Each handler reports
 * through JsCallbacks done, error or success, and its lambda hands the result back to the bridge
 * Callback as org.json. The class holds no state; each call resolves its context or activity again
 * from the host.
 */
package com.quaralia.workarea.bzt.ecapi.plugin

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.project.bjm.service.MqttDetailService
import com.quaralia.app.project.bjm.service.MqttService
import com.quaralia.app.project.bjm.view.BjmMqEjsWebLoader
import com.quaralia.ejs.bean.EJSBean
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import com.google.gson.JsonObject
import app.bridge.api.BridgeApi
import app.jsbridge2.JsCallbacks
import app.common.ConfigStore
import app.common.device.PermissionHelper
import service.locator.ServiceLocator
import app.util2.LifecycleContexts
import platform.module.web.bridge.JsBridgeRequest
import org.json.JSONObject

/**
 * Implements two bridge interfaces: provideMethodNames and the Gson-style handlers serve
 * BridgeApi, while callMethod adapts the IBridgeImpl form onto the same handlers.
 */
class BJMEJSApi : BridgeApi, IBridgeImpl {

    companion object {
        /** The name that pages call this API under. */
        const val RegisterName = "bjmEjsApi"
    }

    /**
     * Builds a new list on every call. Each of the ten names must match a callMethod branch and a
     * handler of the same name, so adding an action means changing all three places.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val strings = arrayListOf<String>()

        strings.add("startMqttService")
        strings.add("stopMqttService")
        strings.add("startMQEJSWebLoader")
        strings.add("openMobileshield")
        strings.add("gohome")
        strings.add("checkLocationPre")
        strings.add("stopPlay")
        strings.add("getCurrentRowguid")
        strings.add("hidePlayer")
        strings.add("showPlayer")

        return strings
    }

    /**
     * Requires itemguid, uri, username and pwd. A missing key becomes "", and any empty one ends
     * in the value error. projectguid is optional and stays null when absent.
     */
    fun startMqttService(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {
        val iCommonInfoProvider =
            ServiceLocator.getService(ICommonInfoProvider::class.java)
        val activity = LifecycleContexts.findContext(host!!)

        // This flag is written before the arguments are checked, so it is set even when the call
        // then fails with the value error.
        ConfigStore.putString("isfirstapp", "0")

        val type = args?.get("itemguid")?.asString ?: ""
        // danweiguid and userguid come from the signed-in user's info, not from the page
        // arguments.
        val danweiguid = iCommonInfoProvider.userInfo.optString("danweiguid")
        val userguid = iCommonInfoProvider.userInfo.optString("userguid")

        val uri = args?.get("uri")?.asString ?: ""
        val username = args?.get("username")?.asString ?: ""
        val pwd = args?.get("pwd")?.asString ?: ""
        val projectguid = args?.get("projectguid")?.asString

        // Example: {itemguid:"homeHtml", uri:"", username:"u", pwd:"p"} fails here with
        // bjm_value_error, and no service is started.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(uri) || TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            if (onResult != null) {
                JsCallbacks.invokeError(onResult, activity.getString(R.string.bjm_value_error))
            }
            return
        }

        // Only the exact itemguid "homeHtml" selects MqttService, which is also the only service
        // given projectguid. Any other non-empty itemguid starts MqttDetailService, with that
        // itemguid passed as its type.
        if (TextUtils.equals(type, "homeHtml")) {
            MqttService.start(activity, projectguid, type, danweiguid, userguid, uri, username, pwd)
        } else {
            MqttDetailService.start(activity, type, danweiguid, userguid, uri, username, pwd)
        }


        // Done is reported right after the start call returns, with no payload.
        if (onResult != null) {
            JsCallbacks.invokeDone(onResult)
        }
    }

    /**
     * Uses the same itemguid rule as startMqttService, so the page must pass the itemguid it
     * started with. A missing itemguid becomes "" and stops MqttDetailService. Done is reported in
     * every case.
     */
    fun stopMqttService(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {
        val activity = LifecycleContexts.findContext(host!!)
        val type = args?.get("itemguid")?.asString ?: ""

        if (TextUtils.equals(type, "homeHtml")) {
            MqttService.stop(activity)
        } else {
            MqttDetailService.stop(activity)
        }


        if (onResult != null) {
            JsCallbacks.invokeDone(onResult)
        }
    }

    /**
     * Nothing is validated here: a missing url gives an empty pageUrl, and a missing biaoduanguid
     * gives an empty extra. The bean carries a fixed pageStyle of 1.
     */
    fun startMQEJSWebLoader(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {
        val path = args?.get("url")?.asString ?: ""
        val biaoduanguid = args?.get("biaoduanguid")?.asString ?: ""
        val bean = EJSBean()
        bean.pageUrl = path
        bean.pageStyle = 1
        val activity = LifecycleContexts.findContext(host!!)
        val intent = Intent(activity, BjmMqEjsWebLoader::class.java)
        // The loader receives the bean and biaoduanguid as two separate extras under these keys.
        intent.putExtra("bean", bean)

        intent.putExtra("biaoduanguid", biaoduanguid)

        LifecycleContexts.findContext(host).startActivity(intent)

        // Done is reported once startActivity returns, not when the page has loaded.
        if (onResult != null) {
            JsCallbacks.invokeDone(onResult)
        }
    }

    /**
     * Launches InitActivity in the package stored under the ConfigStore key "bztpackagename". It
     * passes mobile, pageno and params from the page, each "" when absent, plus this app's own
     * package name and app name.
     */
    fun openMobileshield(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {
        val activity = LifecycleContexts.findContext(host!!)

        // Any exception while building or starting the intent is logged and turned into the
        // bjm_cant_install_bzt error. This includes the ActivityNotFoundException thrown when no
        // such activity exists.
        try {
            val packageName = ConfigStore.getString("bztpackagename")

            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = ComponentName(packageName, "com.quaralia.app.view.InitActivity")

            val mobile = args?.get("mobile")?.asString ?: ""
            intent.putExtra("mobile", mobile)

            val pageno = args?.get("pageno")?.asString ?: ""
            intent.putExtra("pageno", pageno)

            val params = args?.get("params")?.asString ?: ""
            intent.putExtra("params", params)

            intent.putExtra("packagename", LifecycleContexts.findContext(host).getPackageName())
            intent.putExtra("app_name", activity.getString(com.tencent.jg.R.string.app_name))

            LifecycleContexts.findContext(host).startActivity(intent)

            if (onResult != null) {
                JsCallbacks.invokeDone(onResult)
            }

        } catch (e: Exception) {
            e.printStackTrace()

            if (onResult != null) {
                JsCallbacks.invokeError(onResult, activity.getString(R.string.bjm_cant_install_bzt))
            }
        }
    }

    /** 关闭当前页面 */
    fun gohome(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {
        // Finishes the activity found for the host. When no activity is found, nothing happens.
        val activity = LifecycleContexts.findActivity(host!!)
        activity?.finish()
    }

    /**
     * Reports done only when both coarse and fine location permissions are granted and the GPS
     * provider is enabled. Both failure cases send the same bjm_pre_not_open message, so the page
     * cannot tell them apart.
     */
    fun checkLocationPre(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {
        val iViewModelContext = LifecycleContexts.findContext(host!!)
        val gps = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        if (!PermissionHelper.hasAllPermissions(iViewModelContext, gps)) {
            //没有权限 先申请权限
            if (onResult != null) {
                JsCallbacks.invokeError(onResult, iViewModelContext.getString(R.string.bjm_pre_not_open))
            }

            // The permission request starts after the error has been sent, and its outcome never
            // reaches this call. The page has to call checkLocationPre again once the user has
            // answered.
            PermissionHelper.requestPermissions2(iViewModelContext, gps, 22)
            return
        }

        //判断GPS定位是否可用
        val locationManage = iViewModelContext.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so a device with only network location counts as
        // unavailable. The system location settings screen is opened, and the error is sent at
        // once without waiting for the user.
        if (!locationManage.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            iViewModelContext.startActivity(intent)

            if (onResult != null) {
                JsCallbacks.invokeError(onResult, iViewModelContext.getString(R.string.bjm_pre_not_open))
            }
        } else {    //有权限且定位可用
            if (onResult != null) {
                JsCallbacks.invokeDone(onResult)
            }
        }
    }

    /**
     * callMethod always passes the page fragment, so on that path it is the fragment's activity
     * that must be a BjmMqEjsWebLoader. This action calls pauseIfNotFloat on it.
     */
    fun stopPlay(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {

        // The player actions take effect only when the host is, or sits in, a BjmMqEjsWebLoader. Any
        // other host gets the context error.
        val loader = if (host is BjmMqEjsWebLoader) host else host?.let { LifecycleContexts.findActivity(it) }
        if (loader is BjmMqEjsWebLoader) {
            loader.pauseIfNotFloat()
            if (onResult != null) {
                JsCallbacks.invokeDone(onResult)
            }
        } else {
            if (onResult != null) {
                JsCallbacks.invokeError(onResult, LifecycleContexts.findContext(host!!).getString(R.string.bjm_context_error))
            }
        }

    }

    /**
     * Uses the same loader lookup and the same context error as stopPlay, but calls stopPlayback.
     */
    fun hidePlayer(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {

        val loader = if (host is BjmMqEjsWebLoader) host else host?.let { LifecycleContexts.findActivity(it) }
        if (loader is BjmMqEjsWebLoader) {
            loader.stopPlayback()
            if (onResult != null) {
                JsCallbacks.invokeDone(onResult)
            }
        } else {
            if (onResult != null) {
                JsCallbacks.invokeError(onResult, LifecycleContexts.findContext(host!!).getString(R.string.bjm_context_error))
            }
        }

    }

    /**
     * Uses the same loader lookup and the same context error as stopPlay, but calls
     * resumePlayback.
     */
    fun showPlayer(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {

        val loader = if (host is BjmMqEjsWebLoader) host else host?.let { LifecycleContexts.findActivity(it) }
        if (loader is BjmMqEjsWebLoader) {
            loader.resumePlayback()
            if (onResult != null) {
                JsCallbacks.invokeDone(onResult)
            }
        } else {
            if (onResult != null) {
                JsCallbacks.invokeError(onResult, LifecycleContexts.findContext(host!!).getString(R.string.bjm_context_error))
            }
        }

    }

    /**
     * The only handler that returns a payload: a success result of the form {"rowguid":
     * <monitorGuid2>} read from the loader.
     */
    fun getCurrentRowguid(host: LifecycleOwner?, args: JsonObject?, onResult: ((JsonObject?) -> Unit)?) {

        val loader = if (host is BjmMqEjsWebLoader) host else host?.let { LifecycleContexts.findActivity(it) }
        if (loader is BjmMqEjsWebLoader) {
            val guid = loader.monitorGuid2
            val json = JsonObject()
            json.addProperty("rowguid", guid)
            if (onResult != null) {
                JsCallbacks.invokeSuccess(onResult, json)
            }
        } else {
            if (onResult != null) {
                JsCallbacks.invokeError(onResult, LifecycleContexts.findContext(host!!).getString(R.string.bjm_context_error))
            }
        }
    }

    /**
     * Works only when the request yields a page control with a fragment. Otherwise, and for action
     * names not listed here, no handler runs and the callback is never invoked.
     */
    override fun callMethod(action: String?, request: JsBridgeRequest?, webView: EJSWebView?, jsonObject: JSONObject?, callback: Callback?) {
        when (action) {
            "startMqttService" -> request?.getPageControl()?.fragment?.let {
                // Every branch follows this shape: the fragment becomes the host, and the
                // handler's Gson result is converted back to org.json for the callback. If the
                // callback is null, the handler still runs and its result is dropped.
                startMqttService(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "stopMqttService" -> request?.getPageControl()?.fragment?.let {
                stopMqttService(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "startMQEJSWebLoader" -> request?.getPageControl()?.fragment?.let {
                startMQEJSWebLoader(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "openMobileshield" -> request?.getPageControl()?.fragment?.let {
                openMobileshield(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "gohome" -> request?.getPageControl()?.fragment?.let {
                gohome(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "checkLocationPre" -> request?.getPageControl()?.fragment?.let {
                checkLocationPre(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "stopPlay" -> request?.getPageControl()?.fragment?.let {
                stopPlay(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "hidePlayer" -> request?.getPageControl()?.fragment?.let {
                hidePlayer(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "showPlayer" -> request?.getPageControl()?.fragment?.let {
                showPlayer(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }

            "getCurrentRowguid" -> request?.getPageControl()?.fragment?.let {
                getCurrentRowguid(it, jsonObject?.toJsonObject()) { json ->
                    callback?.apply(json?.toJSONObject())
                }
            }
        }
    }
}
