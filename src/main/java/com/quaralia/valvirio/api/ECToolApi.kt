/*
 * General utility handlers for web pages: banner toasts over the current activity, cookie
 * clearing, screenshot blocking, and reading app info, config values and language. Data handlers
 * read from AppContext, DeviceInfo, ConfigStore or LocaleManager and answer through JsCallbacks or
 * JsResponseBuilder. cleanCookie, enableShotScreen and showNotice never invoke their callback.
 * bannerToast draws into an overlay layout kept on the activity's decor view, found again by its
 * tag on later calls.
 */
package com.quaralia.valvirio.api

import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import app.bridge.api.BridgeApi
import app.common.AppContext
import app.common.ConfigStore
import app.common.device.DeviceInfo
import app.jsbridge2.JsCallbacks
import app.jsbridge2.JsResponseBuilder
import shared.common.ui.widget.ToastBuilder
import app.util2.LifecycleContexts
import app.util2.LocaleManager
import app.valvirio.auth.NoticeManager
import com.quaralia.app.R
import com.google.gson.JsonObject

open class ECToolApi: BridgeApi {

    /**
     * Key for the response field; the value is read from ConfigStore under the different key
     * "mbframe-version-soa".
     */
    val PARAMS_SOA_VERSION = "soa_version"

    /**
     * Tag used to find the overlay on the decor view.
     */
    private val BANNER_OVERLAY_TAG = "bannerToastOverlay"

    open fun bannerToast(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val msg = params?.get("msg")?.asString ?: ""
        val type = params?.get("type")?.asString ?: ""
        val parent: RelativeLayout
        val activity = LifecycleContexts.findActivity(lifecycleOwner)
        // If no activity is found or its decor is not a FrameLayout, nothing is shown and the
        // callback is never invoked.
        val decor = activity?.window?.decorView as? FrameLayout
        if (decor != null) {
            // A single full-screen overlay is added to the decor on the first call and reused
            // by later calls.
            parent = decor.findViewWithTag<RelativeLayout>(BANNER_OVERLAY_TAG)
                ?: RelativeLayout(decor.context).also {
                    it.tag = BANNER_OVERLAY_TAG
                    decor.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                }

            // "1" shows the success icon and "0" the error icon; any other value, including a
            // missing type, only returns the parameter error.
            if (type == "1") {
                // 弹绿框
                ToastBuilder().apply {
                    setText(msg)
                    setTextColor(AppContext.application.resources.getColor(R.color.green_36b389))
                    setCancelable(true)
                    setGravity(Gravity.TOP)
                    setDuration(2000)
                    setCancelable(true)
                    setIcon(R.mipmap.login_icon_success)
                    setShowClose(false)
                    setBackgroundColor(AppContext.application.resources.getColor(R.color.green_d7f0e7))
                }.attachTo(parent).show()
                callback?.let { JsCallbacks.invokeSuccess(it, null) }
            } else if (type == "0") {
                // 弹红框
                ToastBuilder().apply {
                    setText(msg)
                    setTextColor(AppContext.application.resources.getColor(R.color.red_e03f3f))
                    setCancelable(true)
                    setGravity(Gravity.TOP)
                    setDuration(2000)
                    setCancelable(true)
                    setIcon(R.mipmap.login_icon_error)
                    setShowClose(false)
                    // The red background comes from a literal color, while the other colors come
                    // from resources.
                    setBackgroundColor(Color.parseColor("#F9D9D9"))
                }.attachTo(parent).show()
                callback?.let { JsCallbacks.invokeSuccess(it, null) }
            }
            else {
                // 其他类型返回参数错误
                callback?.let { JsCallbacks.invokeError(it, AppContext.application.getString(R.string.params_error)) }
            }
        }
    }

    open fun cleanCookie(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Passing null means no notification when removal finishes; flush then writes the cookie
        // store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    open fun enableShotScreen(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val type = params?.get("type")?.asString ?: ""
        val activity = LifecycleContexts.findActivity(lifecycleOwner)
        // Only "0" sets FLAG_SECURE, which blocks screenshots of the window; any other value,
        // including a missing type, clears it.
        if (type == "0") {
            // 限制截屏
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            // 解除限制
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * app信息
     */
    open fun getAppInfo(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        callback?.let {
            val json = JsonObject()
            // 当前应用版本
            json.addProperty("version", DeviceInfo.getVersionName(AppContext.application))
            // 当前应用名称
            json.addProperty("name", AppContext.application.getString(R.string.app_name))
            // 图标地址
            json.addProperty("iconurl", ConfigStore.getString("iconurl"))
            JsCallbacks.invokeSuccess(it, json)
        }
    }
    /**
     * 获取配置参数
     */
    open fun getAppParams(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        callback?.let {
            val json = JsonObject()
            // Each value is copied as a string from ConfigStore under the same key, except the SOA
            // version.
            json.addProperty("sms-expire-time", ConfigStore.getString("sms-expire-time"))
            // 统一登录系统地址
            json.addProperty("sso_url", ConfigStore.getString("sso_url"))
            json.addProperty("tipsUrl", ConfigStore.getString("tipsUrl"))
            json.addProperty("tipsParams", ConfigStore.getString("tipsParams"))
            // 帮助中心
            json.addProperty("helpcenter_baseurl", ConfigStore.getString("helpcenter_baseurl"))
            json.addProperty("helpcenter_disable", ConfigStore.getString("helpcenter_disable"))
            // mb-soa版本
            json.addProperty(PARAMS_SOA_VERSION, ConfigStore.getString("mbframe-version-soa"))
            json.addProperty("params_json", ConfigStore.getString("params_json"))
            callback.invoke(JsResponseBuilder.success(json))
        }
    }

    open fun getLanguageType(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        callback?.let {
            val json = JsonObject()
            // Returns the cached language value from LocaleManager.
            json.addProperty("languagetype", LocaleManager.getCachedLanguage())
            JsCallbacks.invokeSuccess(it, json)
        }
    }

    /**
     * 显示通知
     */
    open fun showNotice(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Only the owner is used; params and callback are ignored.
        NoticeManager.checkNotice(lifecycleOwner)
    }

}
