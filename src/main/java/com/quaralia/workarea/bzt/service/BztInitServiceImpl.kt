/*
 * Adapts the shared app startup to this workarea. Plugin init registers JS bridge APIs and the SSO
 * operation actions, and seeds startup flags in ConfigStore. Personal init sets up routing and the
 * face and verification SDKs, and installs quitAndReLogin as the re-login listener. entranceMain
 * routes each launch: fromPage 0 goes to login, fromPage 10 handles an external open carrying a
 * url or a mobile, and every other value goes to the parent. quitAndReLogin tears down the session
 * and its push, IM and message connections, and opens the login page.
 */
package com.quaralia.workarea.bzt.service

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import app.common.AppContext
import app.common.ConfigStore
import app.common.device.DeviceInfo
import app.core.callback.ResponseCallback
import app.frame.cache.file.util.CacheCleaner
import app.message.db.MessageDbHelper
import com.quaralia.pagerouter.routes.PageRouter_Root_workarea
import app.frame.core.state.AppStateManager
import util.UserSession
import app.util.AppHelper
import app.frame.core.util.helper.AppState
import service.locator.ServiceLocator
import log.core.Logger2
import app.util2.LifecycleContexts
import app.util2.LocaleManager
import app.valvirio.auth.JumpResultHandler
import com.alipay.mobile.android.verify.sdk.MPVerifyService
import com.quaralia.workarea.bzt.ecapi.BztEjsApi
import com.quaralia.workarea.bzt.ecapi.MobileshieldNewApi
import com.quaralia.workarea.bzt.ecapi.TBEJSApi
import com.quaralia.workarea.bzt.ecapi.plugin.BJMEJSApi
import com.quaralia.workarea.bzt.ecapi.plugin.BZTEJSApi
import com.quaralia.app.project.plugin.JJEJSApi
import com.quaralia.workarea.bzt.ecapi.ZTBEJSApi
import com.quaralia.core.net.SimpleRequest
import com.quaralia.core.util.EpointAppManager
import com.quaralia.ejs.api.PageApi
import com.quaralia.ejs.jsbridge.JSBridge
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.pagerouter.core.template.IRouteRoot
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.workarea.bzt.ecapi.FixedPageApi
import com.quaralia.workarea.bzt.plugin.sso.BztLocalOperationAction
import com.quaralia.workarea.bzt.plugin.sso.BztServerOperationAction
import com.quaralia.valvirio.AppApplication
import com.quaralia.valvirio.service.impl.WplInitServiceImpl
import com.google.gson.JsonObject
import com.jyface.so.JYManager
import me.weishu.reflection.Reflection
import org.json.JSONException
import org.json.JSONObject

class BztInitServiceImpl: WplInitServiceImpl() {

    /**
     * Looked up once when the service is created, then reused for plugin checks and token clearing
     * in quitAndReLogin.
     */
    private val mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * Blanks the per-session sub-token, sub-info, platform and secret values, but sets
     * isOpenAppFirst back to "1" instead of clearing it, and resets AppState.pendingAction.
     * ejs_subToken is what BztNetworkServiceImpl sends as the Bearer token, so platform requests
     * carry an empty one until it is written again.
     */
    private fun cleanConfigValue(){
        ConfigStore.putString("bzt_user_check_secret", "")
        ConfigStore.putString("ejs_last_platform_name", "")
        ConfigStore.putString("ejs_platformcode", "")
        ConfigStore.putString("ejs_subToken", "")
        ConfigStore.putString("ejs_subInfo", "")
        ConfigStore.putString("isOpenAppFirst","1")
        ConfigStore.putString("secret_content", "")
        ConfigStore.putString("", "")
        AppState.pendingAction = ""
    }

    private fun goLoginPasswordActivity() {
        PageRouter.getsInstance().build("/activity/bztNewLogin").navigation(AppContext.application)
    }


    /**
     * Each value comes from the intent extra first and falls back to the launch URI's query
     * parameter. params defaults to "", which JSONObject rejects, so a launch without params
     * stores nothing and only opens the main page.
     */
    private fun openPageWithMobile(activity: Activity, mobile: String) {
        var pageno = activity.intent?.getStringExtra("pageno")
            ?: (activity.intent?.data?.getQueryParameter("pageno"))
        val params = activity.intent?.getStringExtra("params")
            ?: (activity.intent?.data?.getQueryParameter("params") ?: "")
        var paramsObject: JSONObject? = null
        try {
            paramsObject = JSONObject(params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The mobile and qrcodeid are stored only when params parses as a JSON object; optString
        // gives "" when qrcodeid is missing. The main activity opens with fromlogin 0 either way.
        if (paramsObject != null) {
            ConfigStore.putString("bzt_other_client_open_param_mobile", mobile)
            ConfigStore.putString("bzt_other_client_open_param_qrcodeid", paramsObject.optString("qrcodeid"))
        }
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 0).navigation()
    }

    /**
     * Signs out in a fixed order: the in-memory user and state, then push and the SSO token, then
     * caches and stored config. The login page opens next, and only after that are the message
     * database, IM, MQTT and SSO model shut down.
     */
    private fun quitAndReLogin() {
        AppState.currentUser = null
        AppStateManager.getInstance().clear()


        if (mCommonInfoProvider.pluginEnable("epointpush")) {
            val request = HashMap<String, String>()
            request["method"] = "unRegisterPush"
            request["issqueezed"] = "1"
            PluginRouter.getInstance().callByPath(
                AppContext.application, "epointpush.provider.operation", request, null
            )
            AppHelper.updatePushStatus("clean")
        }
        if (mCommonInfoProvider.pluginEnable("")) {
            val request = HashMap<String, String>()
            request["method"] = "cancelToken"
            PluginRouter.getInstance().callByPath(AppContext.application,
                "sso.provider.serverOperation",
                request,
                object : ResponseCallback<JsonObject?> {
                    // clearToken runs in both callbacks, so the local token is dropped whether the
                    // server cancel succeeds or fails; without the plugin, the else branch clears
                    // it at once.
                    override fun onFailure(code: Int, message: String?, data: JsonObject?) {
                        mCommonInfoProvider.clearToken()
                    }

                    override fun onResponse(data: JsonObject?) {
                        mCommonInfoProvider.clearToken()
                    }
                })
        } else {
            mCommonInfoProvider.clearToken()
        }

        CacheCleaner.clearAll()

        // 清除配置文件
        cleanConfigValue()
        goLoginPasswordActivity()
        DeviceInfo.dismissAll(AppContext.application)

        // 关闭消息和聊天的数据库
        MessageDbHelper.closeInstance()

        // 调用im插件设置的退出
        val imName = UserSession.getInstance().imPluginName
        if (!TextUtils.isEmpty(imName)) {
            // The ConfigStore entry keyed by the login id from the provider's user info is removed
            // before the IM plugin is asked to log out through its serverOperation provider.
            val loginId = ServiceLocator.getService(ICommonInfoProvider::class.java).getUserInfo().optString("loginid")
            ConfigStore.remove("" + loginId)
            val params = HashMap<String, String>(1)
            params["method"] = "logout"
            PluginRouter.getInstance().callWithMap(AppContext.application, imName, "provider", "serverOperation", params, null)
        }

        if (mCommonInfoProvider.pluginEnable("message")) {
            //调用注销MQTT
            val request = HashMap<String, String>(1)
            request["method"] = "unRegisterMqttPush"
            PluginRouter.getInstance().callByPath(AppContext.application, "message.provider.serverOperation", request, null)
        }

        if (mCommonInfoProvider.pluginEnable("")) {
            val request = HashMap<String, String>(1)
            // Called on the same provider and action name that registerApiAndPlugins binds to
            // BztLocalOperationAction.
            request["method"] = "destroySsoModel"
            PluginRouter.getInstance().callByPath(AppContext.application, "sso.provider.localOperation", request, null)
        }
    }

    /**
     * Registers seven JS bridge APIs, each under its class's RegisterName, then sets the Bzt local
     * and server actions on sso.provider. With the ?. lookup, neither action is set when that
     * provider is absent.
     */
    private fun registerApiAndPlugins() {
        JSBridge.registerApi(TBEJSApi.RegisterName, TBEJSApi())
        JSBridge.registerApi(BJMEJSApi.RegisterName, BJMEJSApi())
        JSBridge.registerApi(MobileshieldNewApi.RegisterName, MobileshieldNewApi())
        JSBridge.registerApi(JJEJSApi.RegisterName, JJEJSApi())
        JSBridge.registerApi(ZTBEJSApi.RegisterName, ZTBEJSApi())
        JSBridge.registerApi(BZTEJSApi.RegisterName, BZTEJSApi())
        JSBridge.registerApi(BztEjsApi.RegisterName, BztEjsApi())

        PluginRouter.getInstance().providers["sso.provider"]?.registerAction(
            "localOperation",
            BztLocalOperationAction()
        )
        PluginRouter.getInstance().providers["sso.provider"]?.registerAction(
            "serverOperation",
            BztServerOperationAction()
        )
    }

    /**
     * Returns false when it routes the launch itself and finishes the activity. When it defers, it
     * returns the parent's result and finishes nothing.
     */
    override fun entranceMain(lifecycleOwner: LifecycleOwner, fromPage: Int): Boolean {
        when (fromPage) {
            0 -> {
                // a code waiting from another app's auto-login goes on to the account page, which exchanges it
                if (!JumpResultHandler.navigateToPendingLogin()) {
                    // Reached only when navigateToPendingLogin returns false. needCheckUpdate is
                    // set only on this path, and the activity is finished in both cases.
                    PageRouter.getsInstance().build("/activity/bztNewLogin").withBoolean("needCheckUpdate", true)
                        .navigation()
                }
                if (lifecycleOwner is Activity) lifecycleOwner.finish()
            }

            // A non-empty url wins over mobile, which is read only when url is empty. A missing
            // activity also makes the intent check null, so every later activity!! runs with an
            // activity present.
            10 -> {
                if ((LifecycleContexts.findActivity(lifecycleOwner))?.intent == null) {
                    return super.entranceMain(lifecycleOwner, fromPage)
                }
                val activity = LifecycleContexts.findActivity(lifecycleOwner)
                var url = activity?.intent?.getStringExtra("url")
                if (url == null) {
                    url = activity?.intent?.data?.getQueryParameter("url")
                        ?: ("")
                }
                if (TextUtils.isEmpty(url)) {
                    var mobile = activity?.intent?.getStringExtra("mobile")
                    if (mobile == null) {
                        mobile = activity?.intent?.data?.getQueryParameter("mobile")
                        if (mobile == null) {
                            // With neither url nor mobile, a stored flag equal to "1" opens a page
                            // whose pageUrl comes from ConfigStore. Any other value defers to the
                            // parent and leaves the activity open.
                            if (TextUtils.equals(
                                    ConfigStore.getString(""),
                                    "1"
                                )
                            ) {
                                PageRouter.getsInstance().build("")
                                    .withString("pageUrl", ConfigStore.getString(""))
                                    .navigation()
                            } else {
                                return super.entranceMain(lifecycleOwner, fromPage)
                            }
                        } else {
                            openPageWithMobile(
                                activity!!, mobile
                            )
                        }
                    } else openPageWithMobile(
                        activity!!, mobile
                    )
                } else {
                    // The url is kept under bzt_other_client_open_param_url, and the main activity
                    // opens with fromlogin 0, the same route openPageWithMobile takes.
                    ConfigStore.putString("bzt_other_client_open_param_url", url)
                    PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 0).navigation()
                }

                if (lifecycleOwner is Activity) lifecycleOwner.finish()
            }

            else -> return super.entranceMain(lifecycleOwner, fromPage)
        }
        return false
    }

    /**
     * Makes PageApi resolve to FixedPageApi. JYManager gets the application, or null if it is not
     * an AppApplication. The page router is set up with the workarea root, and the re-login
     * listener is installed.
     */
    override fun personalInit() {
        JSBridge.extraApiClazzMap.put(PageApi.RegisterName, FixedPageApi::class.java)
        val application = AppContext.application
        JYManager.initialize(application as? AppApplication, "")
        PageRouter.init(AppContext.application, arrayOf<IRouteRoot>(PageRouter_Root_workarea()), "workarea")
        Reflection.unseal(AppContext.application)
        MPVerifyService.setup(AppContext.application)
        EpointAppManager.getInstance().setOnReLoginListener {
            quitAndReLogin()
        }
    }


    override fun personalInitViewCreate(lifecycleOwner: LifecycleOwner) {
        super.personalInitViewCreate(lifecycleOwner)
    }

    /**
     * Runs the parent's plugin init first, then forces debugMode off, so log truncation and
     * request logging both follow that false value. It then registers the bridge APIs and SSO
     * actions and seeds startup flags, including the current cached language.
     */
    override fun personalPluginInit() {
        super.personalPluginInit()
        AppContext.debugMode = false
        Logger2.setTruncatingEnabled(AppContext.debugMode)
        SimpleRequest.NEED_LOG = AppContext.debugMode
        registerApiAndPlugins()

        ConfigStore.putString("is_from_initActivity", "1")
        ConfigStore.putString("ejs_display_lottery_window", "1")
        ConfigStore.putString("ejs_isFirstOpenApp", "1")
        ConfigStore.putString("", "0")
        ConfigStore.putString(
            "ejs_bzt_current_language_type",
            LocaleManager.getCachedLanguage()
        )

        if (TextUtils.equals(ConfigStore.getString(""), "1")) {
            AppHelper.initAppConfig()
        }
    }
}
