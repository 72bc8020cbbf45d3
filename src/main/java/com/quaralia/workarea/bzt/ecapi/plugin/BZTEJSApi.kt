/*
 * A web bridge plugin exposes openBYTRegion, getDeviceInfo and closeBYTRegion to pages. callMethod
 * routes each call by name: it converts the page's org.json params to Gson, runs the method
 * against the page's fragment, and converts the JsonObject result back for the bridge Callback.
 * openBYTRegion does most of the work. It writes the platform URL, a token object, the tab list
 * and client ids into the shared ConfigStore, then opens a routed activity. It also starts
 * requestAppConfig, which stores start parameters later in the background. closeBYTRegion reloads
 * the app config and finishes the host activity.
 */
package com.quaralia.workarea.bzt.ecapi.plugin

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.MalformedURLException
import java.net.URL
import base.framework.app.params.EmpParams
import app.util.AppHelper
import app.bridge.api.BridgeApi
import app.jsbridge2.invokeEmptyResult
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.card.launcher.AppLauncher
import app.net.callback.CustomDataCallback
import app.network.rx.RxSchedulers
import app.common.ConfigStore
import app.common.device.KeyboardUtil
import app.common.util.MessageTipUtil
import service.locator.ServiceLocator
import androidx.lifecycle.LifecycleOwner
import platform.module.web.bridge.JsBridgeRequest
import org.json.JSONObject

/**
 * The three bridge methods are open, so subclasses can override them, while callMethod and
 * provideMethodNames fix which names reach them.
 */
open class BZTEJSApi : BridgeApi, IBridgeImpl {

    companion object {
        /** The name that pages call this API under. */
        const val RegisterName = "BZTEJSApi"
    }


    /**
     * The callback is invoked only on the error branch. Finishing a Fragment or Activity host
     * reports nothing, and a Fragment with no activity does nothing.
     */
    open fun closeBYTRegion(host: LifecycleOwner?, obj: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        AppHelper.initAppConfig()
        when (host) {
            is Fragment -> {
                host.activity?.finish()
            }
            is Activity -> {
                host.finish()
            }
            else -> {
                callback?.invokeError("关闭专区失败")
            }
        }

    }

    open fun getDeviceInfo(host: LifecycleOwner?, obj: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val deviceInfo = KeyboardUtil.getDeviceInfo()
        val data = JsonObject()
        // deviceInfo must be JSON object text. Anything else makes the parse throw, and nothing
        // here catches it.
        data.add("deviceInfo", JsonParser().parse(deviceInfo).asJsonObject)
        callback?.invokeSuccess(data)


    }

    open fun openBYTRegion(host: LifecycleOwner?, obj: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val iCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
        // The config request runs asynchronously and is not awaited; the steps below do not depend
        // on its result.
        requestAppConfig()
        ConfigStore.apply {
            putString("ejs_bztPlatformUrl", iCommonInfoProvider.platformRestUrl)
            // A missing platformurl becomes "", which URL rejects with MalformedURLException, so
            // ejs_thirdEmp keeps its old value.
            val platformurl: String? =
                if (obj?.get("platformurl") == null) "" else obj?.get("platformurl")?.asString

            try {
                val url = URL(platformurl)
                // For a URL whose path is "/rest/api", stripping that suffix leaves scheme, host
                // and port. If a query follows the path, the text does not end with it and stays
                // unchanged.
                val baseurl = platformurl?.removeSuffix(url.path)
                if (!TextUtils.isEmpty(baseurl)) {
                    putString("ejs_thirdEmp", baseurl)
                }

            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            val subTokenObj = JsonObject()
            subTokenObj.addProperty(
                "access_token", getString("ejs_access_token")
            )
            subTokenObj.addProperty("refresh_token", getString("ejs_refreshToken"))
            subTokenObj.addProperty("jsessionid", getString("ejs_jsessionid"))
            val expires_in = getString("ejs_expires_in")
            if (TextUtils.isEmpty(expires_in)) {
                subTokenObj.addProperty("expires_in", 0)
            } else {
                // A stored expires_in that is not numeric makes toLong throw here, uncaught.
                subTokenObj.addProperty("expires_in", expires_in.toLong())
            }
            val time = System.currentTimeMillis()
            val timeout = 180
            // The delay comes from MessageTipUtil.parseInt with 180 as both arguments. If it is
            // 180 and expires_in is 3600, expires_since1970 is now plus 3,420,000 ms.
            val delay = MessageTipUtil.parseInt(timeout, timeout)
            val expiresSeconds = if (TextUtils.isEmpty(expires_in)) 0L else expires_in.toLong()
            val expires_since1970 = time + 1000 * expiresSeconds - delay * 1000
            subTokenObj.addProperty("expires_since1970", expires_since1970)
            putString("ejs_subToken_object", subTokenObj.toString())

            val params = obj?.getAsJsonObject("params")
            val custom = params?.getAsJsonObject("custom")

            // Nested params.custom.params only updates the platform URL and EMP params. Success or
            // failure is decided only by tablist.custom below.
            if (custom != null && custom.has("params")) {
                iCommonInfoProvider.setPlatformRestUrl(platformurl)
                val emp_params = custom.getAsJsonObject("params")
                val empParams = EmpParams()
                empParams.setCustomParams(emp_params)
                iCommonInfoProvider.initEMPParams()
            }

            val tablist = obj?.getAsJsonObject("tablist")
            if (tablist != null && tablist.has("custom")) {
                val custombyttablist = tablist.getAsJsonObject("custom")
                if (custombyttablist != null && custombyttablist.has("tablist")) {
                    val bytTabList = custombyttablist.getAsJsonArray("tablist").toString()
                    val oldBytTabList: String? = getString("ejs_bytTabList")
                    if (!TextUtils.equals(bytTabList, oldBytTabList)) {
                        // The tab list is written only when its text differs from the stored one.
                        putString("ejs_bytTabList", bytTabList)
                    }
                }
                AppLauncher.setPlatformRestUrl(platformurl)
                putString("ejs_isByt", "1")
                // The current oauth-client-id is saved into ejs_clientId before it may be
                // overwritten from ejs_subInfo's clienId.
                putString("ejs_clientId", getString("oauth-client-id"))

                val subScope = getString("ejs_subInfo")
                if (!TextUtils.isEmpty(subScope)) {
                    val jsonElement = JsonParser().parse(subScope)
                    val subObj = jsonElement.asJsonObject
                    if (subObj.has("clienId")) {
                        putString("oauth-client-id", subObj.get("clienId").asString)
                    }
                }
                PageRouter.getsInstance().build("/activity/bytmainActivity")
                    .withInt("fromlogin", 0)
                    .navigation()
                callback?.invokeEmptyResult()
            } else {
                callback?.invokeError("打开专区失败")
            }
            // pageurlfromscan is stored whether or not the region opened.
            var pageurlfromscan: String? = null
            if (obj != null) {
                pageurlfromscan = obj["pageurlfromscan"]?.asString
            }
            if (!TextUtils.isEmpty(pageurlfromscan)) {
                putString("bzt_ejs_region_page_url", pageurlfromscan)
            }
        }

    }

    /**
     * These names must match the cases in callMethod; a name listed here without a case would be
     * silently ignored.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add("openBYTRegion")
        list.add("getDeviceInfo")
        list.add("closeBYTRegion")
        return list
    }

    override fun callMethod(
        methodName: String?, request: JsBridgeRequest?, view: EJSWebView?, params: JSONObject?, callback: Callback?
    ) {
        // Every case needs a non-null fragment from the request. Without one, or for an unknown
        // name, nothing runs and the callback is never called. A null result is passed to the
        // callback as null.
        when (methodName) {
            "openBYTRegion" -> {
                request?.pageControl?.fragment?.apply {
                    openBYTRegion(this, params?.toJsonObject()) {
                        callback?.apply(it?.toJSONObject())
                    }
                }
            }
            "getDeviceInfo" -> {
                request?.pageControl?.fragment?.apply {
                    getDeviceInfo(this, params?.toJsonObject()) {
                        callback?.apply(it?.toJSONObject())
                    }
                }
            }
            "closeBYTRegion" -> {
                request?.pageControl?.fragment?.apply {
                    closeBYTRegion(this, params?.toJsonObject()) {
                        callback?.apply(it?.toJSONObject())
                    }
                }
            }
        }

    }


    /**
     * If no observable is returned the method does nothing. Otherwise the response is handled on
     * an io thread, and only a "params" object in it is stored as text under bztParams.
     */
    fun requestAppConfig() {
        val observable = SystemApiCall.getAppStartParams() ?: return

        observable.compose(RxSchedulers.io()).observeOn(Schedulers.io())
            .compose(object : CustomDataCallback<JsonObject, Boolean>() {

                override fun handleCustomData(data: JsonObject): Boolean? {
                    if (data.has("params")) {
                        val paramsObj = data.get("params").asJsonObject
                        val v = paramsObj.toString()
                        ConfigStore.putString("bztParams", v)
                    }
                    return true
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe()
    }

}
