/*
 * Ends a user session and sends the user back to login, and also fetches and caches the user's tab
 * configuration. unregisterPushAndLogout unregisters push, then runs clearUserData either at once
 * or from the push callback. clearUserData saves the user's tab list into cachedTabList, removes
 * stored credentials and caches, and reaches logout directly or through the SSO cancelToken
 * callback. It then tears down session, message, IM and SSO plugin state without waiting for
 * logout. logout clears the token and then either keeps the main screens and refreshes tabs, or
 * finishes every activity and releases the delegator. cachedTabList is the state these steps
 * share.
 */
package app.valvirio.auth

import android.content.Context
import android.text.TextUtils
import app.cache.AppCache
import app.core.callback.ResponseCallback
import app.common.AppContext
import app.common.ConfigStore
import app.common.tools.SessionCleaner
import app.message.db.MessageDbHelper
import app.navigation.MiniAppNavigator
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import com.quaralia.app.R
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.app.view.MainActivity
import com.quaralia.core.util.EpointAppManager
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.features.main.WplMainActivity
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import com.quaralia.valvirio.service.provider.IWplPushServiceProvider
import com.google.gson.JsonObject
import androidx.lifecycle.ProcessLifecycleOwner
import service.locator.ServiceLocator
import util.UserSession

/**
 * 会话管理器
 * 统一处理退出登录和清除用户数据的逻辑
 */
object SessionManager {
    /**
     * The three providers are resolved once, when the object is first used.
     */
    private val commonInfoProvider: ICommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)
    private val pageJumpProvider: IWplPageJumpServiceProvider =
        ServiceLocator.getService(IWplPageJumpServiceProvider::class.java)
    /**
     * Obtained once and released only in the full-logout branch of logout.
     */
    private val delegatorService: MiniAppNavigator =
        ServiceLocator.getService(IWplDelegatorServiceProvider::class.java).getDelegator()

    /** 缓存的用户 Tab 配置列表 */
    private var cachedTabList: String = ""

    /**
     * 关闭除主界面外已打开的页面，主界面执行各自的处理
     */
    fun finishAllActivities() {
        // Main screens are kept as the base of the stack: they get their own hide or close-drawer
        // handling instead of being finished. Activities already finishing are skipped.
        val activities = EpointAppManager.getInstance().stackActivityList
        for (activity in activities) {
            if (activity != null && !activity.isFinishing) {
                when (activity) {
                    is MainActivity -> activity.onHide()
                    is WplMainActivity -> activity.closeDrawer()
                    else -> activity.finish()
                }
            }
        }
    }

    /**
     * 获取用户的 Tab 配置列表
     */
    fun fetchTabList(onFinish: (Boolean) -> Unit) {
        // The scheduler transformer is applied before subscribing, so TabListCallback runs on the
        // schedulers RxSchedulers supplies.
        SystemApiCall.getTabList()
            .compose(RxSchedulers.applySchedulers())
            .subscribe(TabListCallback(onFinish))
    }

    /**
     * onFinish receives true on success and on error alike, so its argument never signals failure.
     * A tab list is saved only when the response has a tablist key.
     */
    private class TabListCallback(private val onFinish: (Boolean) -> Unit) : ResultCallback<JsonObject>() {
        override fun onSuccess(data: JsonObject?) {
            data?.takeIf { it.has("tablist") }?.let {
                // Gson's toString gives the element's JSON text, so the saved value is serialized
                // JSON, not a bare string.
                val tabListStr = it["tablist"].toString()
                LoginStateManager.saveTabList(tabListStr)
            }
            onFinish(true)
        }

        override fun onError(code: Int, errorMsg: String, info: JsonObject) {
            onFinish(true)
        }
    }

    /**
     * 退出登录
     * @param popLoginPage 是否需要弹出登录页
     */
    private fun logout(popLoginPage: Boolean) {
        // The token is cleared first on both branches, before any navigation or activity teardown.
        commonInfoProvider.clearToken()
        // On the post-login path the tab refresh and finishAllActivities run only when a cached
        // list exists, and login opens only if popLoginPage is set. Otherwise login always opens,
        // every activity finishes and the delegator is released.
        if (WplAuthManager.isPostLoginRequired()) {
            if (!TextUtils.isEmpty(cachedTabList)) {
                // When the wpl_post_login resource equals "1", the tab list goes through
                // reloadTabList. Otherwise the cached list is posted as is.
                if (AppContext.application.getString(R.string.wpl_post_login) == "1") {
                    reloadTabList()
                } else {
                    LoginStateManager.postTabChange(cachedTabList)
                }
                finishAllActivities()
            }
            if (popLoginPage) {
                // Falls back to the application context when no activity is on top.
                val topHost = EpointAppManager.getInstance().topHost ?: AppContext.application
                navigateToLogin(topHost)
            }
        } else {
            val topHost = EpointAppManager.getInstance().topHost ?: AppContext.application
            // Login is launched before the stack is finished, while the top host is still alive to
            // start it.
            navigateToLogin(topHost)
            EpointAppManager.getInstance().stackActivityList.forEach { activity ->
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
            delegatorService.releaseResources()
        }
    }

    /**
     * 跳转到登录页面
     */
    fun navigateToLogin(context: Context) {
        // While a page jump is in progress, it is delegated to pageJumpProvider with the process
        // lifecycle owner. In that case the given context is not used.
        if (pageJumpProvider.isPageJumping()) {
            pageJumpProvider.jumpToPage(ProcessLifecycleOwner.get())
        } else {
            PageRouter.getsInstance().build("/activity/loginpassword").navigation(context)
        }
    }

    /**
     * Both outcomes call logout, so a failed or rejected token cancellation still logs the user
     * out.
     */
    private class TokenCallback(private val popLoginPage: Boolean) :
        ResponseCallback<JsonObject> {
        override fun onResponse(data: JsonObject?) {
            logout(popLoginPage)
        }

        override fun onFailure(errorType: Int, errorMsg: String?, data: JsonObject?) {
            logout(popLoginPage)
        }
    }

    /**
     * 清除用户数据（完整流程）
     */
    private fun clearUserData(popLoginPage: Boolean) {
        // The tab list is read before anything is cleared, under a key built from the login id.
        // For example, login id u1 gives tab_list_u1.
        cachedTabList =
            ConfigStore.getString("tab_list_${commonInfoProvider.userInfo.optString("loginid")}")
        ConfigStore.remove("password_${commonInfoProvider.userInfo.optString("loginid")}")
        AppCache.getInstance().clear()
        // With SSO enabled and a token present, logout waits for the cancelToken reply. The
        // cleanup steps that follow run right away regardless.
        if (commonInfoProvider.pluginEnable("sso")) {
            val token = commonInfoProvider.token.optString("access_token")
            if (!token.isNullOrEmpty()) {
                val ssoParams = HashMap<String, String>()
                ssoParams["method"] = "cancelToken"
                PluginRouter.getInstance().callByPath(
                    AppContext.application,
                    "sso.provider.serverOperation",
                    ssoParams,
                    TokenCallback(popLoginPage)
                )
            } else {
                logout(popLoginPage)
            }
        } else {
            logout(popLoginPage)
        }
        SessionCleaner.clear(AppContext.application)
        MessageDbHelper.closeInstance()
        val imPluginName = UserSession.getInstance().imPluginName
        // IM cleanup happens only when an IM plugin name is set. It removes the IM_ entry for the
        // login id and sends a logout with no callback.
        if (!imPluginName.isNullOrEmpty()) {
            ConfigStore.remove(
                "IM_" + ServiceLocator.getService(ICommonInfoProvider::class.java).userInfo.optString(
                    "loginid"
                )
            )
            val imParams = HashMap<String, String>(1)
            imParams["method"] = "logout"
            PluginRouter.getInstance().callWithMap(
                AppContext.application,
                imPluginName,
                "provider",
                "serverOperation",
                imParams,
                null
            )
        }

        // MQTT push unregistration is sent without a callback, so its outcome is not observed.
        if (commonInfoProvider.pluginEnable("message")) {
            val messageParams = HashMap<String, String>(1)
            messageParams["method"] = "unRegisterMqttPush"
            PluginRouter.getInstance().callByPath(
                AppContext.application,
                "message.provider.serverOperation",
                messageParams,
                null
            )
        }

        // The local SSO model is destroyed after the cancelToken request was sent, possibly before
        // TokenCallback has run.
        if (commonInfoProvider.pluginEnable("sso")) {
            val ssoParams = HashMap<String, String>(1)
            ssoParams["method"] = "destroySsoModel"
            PluginRouter.getInstance().callByPath(
                AppContext.application,
                "sso.provider.localOperation",
                ssoParams,
                null
            )
        }
    }

    /**
     * 处理推送后清除用户数据并退出登录
     */
    fun unregisterPushAndLogout(popLoginPage: Boolean = false, isCurrentAppLogin: Boolean = false) {
        // When isCurrentAppLogin is true, push is unregistered with a no-op callback and cleanup
        // runs at once.
        if (isCurrentAppLogin) {
            ServiceLocator.getService(IWplPushServiceProvider::class.java)
                .unregisterPush(isCurrentAppLogin) {}
            clearUserData(popLoginPage)
        } else {
            // Cleanup is deferred until the push unregistration reports.
            ServiceLocator.getService(IWplPushServiceProvider::class.java).unregisterPush(
                PushResultHandler(popLoginPage)
            )
        }
    }

    /**
     * 推送结果处理
     */
    private class PushResultHandler(private val popLoginPage: Boolean) : (Int) -> Unit {
        /**
         * The result code is ignored; cleanup runs whatever the unregistration reports.
         */
        override fun invoke(result: Int) {
            clearUserData(popLoginPage)
        }
    }

    /**
     * 重新加载 Tab 列表
     */
    fun reloadTabList() {
        // With no saved list, the fetch finishes first and then cachedTabList is posted. Otherwise
        // cachedTabList is posted at once and the fetch refreshes in the background. In both cases
        // the posted value is cachedTabList, not the fetched data.
        if (TextUtils.isEmpty(LoginStateManager.getTabList())) {
            fetchTabList {
                LoginStateManager.postTabChange(cachedTabList)
            }
        } else {
            LoginStateManager.postTabChange(cachedTabList)
            fetchTabList {}
        }
    }
}
