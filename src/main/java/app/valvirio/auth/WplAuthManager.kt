/*
 * Runs the app's login flows: password or face credentials go to the SSO plugin for a token, an
 * OAuth auth code is exchanged for a token that is saved through the SSO plugin, and every path
 * then ends in fetchUserInfo. fetchUserInfo stores the user through handleLoginSuccess, then
 * usually refreshes the tab list, whose fetch posts the login event through LoginStateManager. Two
 * pieces of state are shared across these calls: authFlowActive, which chooses the events posted
 * and is cleared once the tab list fetch finishes, and lastTabList, which is captured before that
 * fetch so the new list can be compared with the old. Switching account goes from a confirm dialog
 * through push unregistration into loginByAuthCode, and both dialog buttons clear
 * JumpResultHandler's pending values.
 */
package app.valvirio.auth

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import com.quaralia.app.R
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.app.view.LoginAccountActivity
import com.quaralia.app.view.MainActivity
import com.quaralia.core.util.EpointAppManager
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.service.provider.IWplPushServiceProvider
import com.google.gson.JsonObject
import util.UserSession
import app.core.callback.ResponseCallback
import app.event.MessageEvent
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.common.AppContext
import app.common.ConfigStore
import platform.core.base.common.ui.ToastUtil
import service.locator.ServiceLocator
import app.popup.DialogUtils
import app.api.AuthRepository
import org.greenrobot.eventbus.EventBus

object WplAuthManager {

    /**
     * Resolved once, when the object is first used; later calls read the login flag, user info,
     * plugin availability, app key and business URL from it.
     */
    private val userInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * Set by loginByAuthCode and refreshUserInfo; while true, handleLoginSuccess posts event 36880
     * rather than 36881. Cleared by fetchTabList after it posts the login event, or by
     * loginByAuthCode on failure.
     */
    private var authFlowActive = false
    /**
     * Tab list as it was before fetchTabList ran, captured in handleLoginSuccess and handed to
     * postLoginEvent.
     */
    private var lastTabList = ""

    // ------------------------------------------------------------------
    // Login flow
    // ------------------------------------------------------------------

    /**
     * Calls getFaceFeature then login with type "34".
     */
    fun verifyFaceLogin(context: Context?, loginId: String, callBack: ResponseCallback<JsonObject>) {
        // If the arcface plugin is disabled, the result is null and login fails with login_fail.
        // If faceFeature is absent, an empty string is sent in the password argument.
        getFaceFeature(context, object : ResponseCallback<JsonObject> {
            override fun onResponse(result: JsonObject?) {
                if (result != null) {
                    val feature = if (result.has("faceFeature")) result.get("faceFeature").asString else ""
                    loginWithPassword(loginId, feature, "34", callBack)
                } else {
                    callBack.onFailure(-1, AppContext.application.getString(R.string.login_fail), null)
                }
            }

            override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                callBack.onFailure(errCode, errMsg, result)
            }
        })
    }

    /**
     * Call SSO getToken with the given credentials, then fetch the user info.
     * @param loadType pass "34" for face login; null sends no load type or version.
     */
    fun loginWithPassword(
        loginId: String,
        pwd: String,
        loadType: String?,
        callback: ResponseCallback<JsonObject>
    ) {
        // The token result itself is not used; the caller's callback gets whatever fetchUserInfo
        // reports.
        requestSsoToken(loginId, pwd, loadType, object : ResponseCallback<JsonObject> {
            override fun onResponse(result: JsonObject?) {
                fetchUserInfo(callback)
            }

            override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                callback.onFailure(errCode, errMsg, result)
            }
        })
    }

    /**
     * Check if there is a pending page to open after login; if not and no post-login step is required, go to main.
     */
    fun navigateToMainIfNeeded(activity: FragmentActivity) {
        // openPendingPage reports whether it opened a page. Main is opened only when it did not
        // and no post-login step applies; fromaccount is true only when called from
        // LoginAccountActivity.
        val handled = JumpResultHandler.openPendingPage(activity)
        if (!handled && !isPostLoginRequired()) {
            PageRouter.getsInstance().build("/activity/mainActivity")
                .withInt("fromlogin", 1)
                .withBoolean("fromaccount", activity is LoginAccountActivity)
                .navigation()
        }
    }

    // ------------------------------------------------------------------
    // Auth code / OAuth flow
    // ------------------------------------------------------------------

    /**
     * Exchange an OAuth authorization code for an access token, then complete login.
     */
    fun loginByAuthCode(authCode: String) {
        // Set before the request so handleLoginSuccess sees it. On success this method leaves the
        // flag set, and fetchTabList clears it if it runs.
        authFlowActive = true
        val callback = object : ResponseCallback<JsonObject> {
            override fun onResponse(data: JsonObject?) {
                ToastUtil.show(AppContext.application.getString(R.string.wpl_auth_change_account_success))
            }

            override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                setAuthFlow(false)
                ToastUtil.show(AppContext.application.getString(R.string.wpl_warn_change_account_error))
            }
        }
        exchangeAuthCode(authCode, callback)
    }

    /**
     * Exchange an OAuth authorization code for a token JSON, then call [saveToken] if token is non-empty,
     * otherwise call [fetchUserInfo].
     */
    fun exchangeAuthCode(authCode: String, callback: ResponseCallback<JsonObject>?) {
        // A null app key throws at the !! below before any request is made.
        val clientSecret = ConfigStore.getString("oauth-client-secret")
        val appKey = userInfoProvider.getAppKey()
        val request = AuthRepository.getUserAuthToken(appKey!!, clientSecret, authCode)
        // If the repository returns no request, nothing is subscribed and the callback is never
        // called.
        request?.compose(RxSchedulers.ioToMain())?.subscribe(object : ResultCallback<JsonObject>() {
            override fun onError(errCode: Int, errMsg: String, result: JsonObject) {
                callback?.onFailure(errCode, errMsg, result)
            }

            override fun onSuccess(responseBody: JsonObject?) {
                saveTokenOrFetch(responseBody.toString(), callback)
            }
        })
    }

    /**
     * Both branches end in fetchUserInfo, and the caller gets onResponse(null) rather than the
     * user info. A null or empty token skips saving; a failure in either step is passed on
     * unchanged.
     */
    fun saveTokenOrFetch(token: String?, callback: ResponseCallback<JsonObject>?) {
        if (token == null || token.length == 0) {
            // No token — just fetch userinfo
            fetchUserInfo(object : ResponseCallback<JsonObject> {
                override fun onResponse(result: JsonObject?) {
                    callback?.onResponse(null)
                }

                override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                    callback?.onFailure(errCode, errMsg, result)
                }
            })
            return
        }
        // Save token first, then fetch userinfo
        saveToken(token, object : ResponseCallback<JsonObject> {
            override fun onResponse(result: JsonObject?) {
                fetchUserInfo(object : ResponseCallback<JsonObject> {
                    override fun onResponse(result: JsonObject?) {
                        callback?.onResponse(null)
                    }

                    override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                        callback?.onFailure(errCode, errMsg, result)
                    }
                })
            }

            override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                callback?.onFailure(errCode, errMsg, result)
            }
        })
    }

    /**
     * Save the auth token via the SSO plugin's local operation.
     */
    fun saveToken(token: String?, callback: ResponseCallback<JsonObject>?) {
        // A null token is sent as an empty string.
        val params = HashMap<String, String>()
        params["method"] = "saveToken"
        params["smslogintoken"] = token ?: ""
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "sso.provider.localOperation",
            params,
            object : ResponseCallback<JsonObject> {
                override fun onResponse(result: JsonObject?) {
                    callback?.onResponse(result)
                }

                override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                    callback?.onFailure(errCode, errMsg, result)
                }
            })
    }

    /**
     * Fetch user info from the contact plugin, then call [handleLoginSuccess] on success.
     */
    fun fetchUserInfo(callback: ResponseCallback<JsonObject>) {
        val context = AppContext.application
        getUserInfo(context, object : ResponseCallback<JsonObject> {
            override fun onResponse(result: JsonObject?) {
                if (result != null) {
                    // This runs before checkLoginStatus, so lastTabList holds the stored list
                    // before fetchTabList overwrites it.
                    handleLoginSuccess(result)
                    notifyAppHotStart()
                    val postLogin = AppContext.application.getString(R.string.wpl_post_login)
                    // When the wpl_post_login resource is "2", the tab list is not fetched and the
                    // caller is answered at once; for any other value it goes through
                    // checkLoginStatus.
                    if (postLogin != "2") {
                        checkLoginStatus(callback)
                    } else {
                        callback.onResponse(null)
                    }
                } else {
                    // getUserInfo answers null when the contact plugin is disabled, so in that
                    // case login fails here with login_fail.
                    callback.onFailure(-1, AppContext.application.getString(R.string.login_fail), null)
                }
            }

            override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                // The plugin's error message is replaced when the business REST URL is invalid.
                callback.onFailure(errCode, validateBusinessUrl(errMsg), result)
            }
        })
    }

    /**
     * Get user info via the contact plugin, or return null if contact plugin is not enabled.
     */
    fun getUserInfo(context: Context, callback: ResponseCallback<JsonObject>?) {
        if (userInfoProvider.pluginEnable("contact")) {
            val params = HashMap<String, String>()
            params["method"] = "getuserinfo"
            params["photourl_optimize"] = "1"
            PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", params, callback)
        } else {
            callback?.onResponse(null)
        }
    }

    /**
     * Receives an error message. Example: if the business REST URL is empty or not an http(s) URL,
     * business_url_error is returned whatever was passed; otherwise the input is returned
     * unchanged.
     */
    fun validateBusinessUrl(url: String?): String? {
        val restUrl = userInfoProvider.getBusinessRestUrl()
        if (TextUtils.isEmpty(restUrl) || !URLUtil.isNetworkUrl(restUrl)) {
            return AppContext.application.getString(R.string.business_url_error)
        }
        return url
    }

    /**
     * Store login data after a successful userinfo fetch and emit the appropriate MessageEvent.
     */
    fun handleLoginSuccess(data: JsonObject) {
        // The tab list before fetchTabList; postLoginEvent compares it with the fetched one.
        lastTabList = LoginStateManager.getTabList()
        // Sets the login flag, status "1" and the user info JSON before any event is posted.
        userInfoProvider.setLogin(true)
        saveLoginStatus("1")
        userInfoProvider.setUserInfo(data.toString())
        // At most one event is posted: 36880 when the auth flow is active, or 36881 when a
        // post-login step is required and no auth flow is active. Otherwise neither is posted.
        if (isAuthFlowActive()) {
            EventBus.getDefault().post(MessageEvent(36880))
        }
        if (isPostLoginRequired() && !isAuthFlowActive()) {
            EventBus.getDefault().post(MessageEvent(36881))
        }
        UserSession.getInstance().reload()
    }

    fun setAuthFlow(active: Boolean) {
        authFlowActive = active
    }

    fun saveLoginStatus(status: String) {
        ConfigStore.putString("wpl_login_status", status)
    }

    fun notifyAppHotStart() {
        // Platform apps only; the result is ignored either way.
        if (AppTypeStore.isPlatformApp()) {
            SystemApiCall.appHotStart(true)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ResultCallback<JsonObject>() {
                    override fun onError(errCode: Int, errMsg: String, result: JsonObject) {}
                    override fun onSuccess(responseBody: JsonObject?) {}
                })
        }
    }

    /**
     * Call the tab list API; waits for it only when no tab list is stored yet.
     */
    fun checkLoginStatus(callback: ResponseCallback<JsonObject>) {
        if (TextUtils.isEmpty(LoginStateManager.getTabList())) {
            // No stored tab list: answer once the fetch has finished
            fetchTabList(object : ResponseCallback<JsonObject> {
                override fun onResponse(result: JsonObject?) {
                    // A failed fetch is also reported as onResponse, so callers of
                    // checkLoginStatus only ever get onResponse.
                    callback.onResponse(null)
                }

                override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                    callback.onResponse(null)
                }
            })
        } else {
            // With a stored list, the refresh runs with no callback and the caller is answered
            // before it finishes, so the login event comes later.
            fetchTabList(null)
            callback.onResponse(null)
        }
    }

    /**
     * Fetch tab list from server and save it, then post the login event.
     */
    fun fetchTabList(callback: ResponseCallback<JsonObject>?) {
        SystemApiCall.getTabList()
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ResultCallback<JsonObject>() {
                override fun onError(errCode: Int, errMsg: String, result: JsonObject) {
                    // With a callback, the error counts as success if an older tab list is still
                    // stored; otherwise it is reported as a failure with no message.
                    if (callback != null) {
                        if (LoginStateManager.hasTabList()) {
                            callback.onResponse(null)
                        } else {
                            callback.onFailure(errCode, null, null)
                        }
                    }
                    // The login event is posted after the callback, on error as on success, and
                    // the flag is cleared only afterwards so postLoginEvent gets its current
                    // value.
                    LoginStateManager.postLoginEvent(getLastTabList(), isAuthFlowActive())
                    setAuthFlow(false)
                }

                override fun onSuccess(responseBody: JsonObject?) {
                    // If the tablist key is missing, the previously stored list stays.
                    if (responseBody != null && responseBody.has("tablist")) {
                        LoginStateManager.saveTabList(responseBody.get("tablist").toString())
                    }
                    callback?.onResponse(null)
                    LoginStateManager.postLoginEvent(getLastTabList(), isAuthFlowActive())
                    setAuthFlow(false)
                }
            })
    }

    fun showChangeAccountDialog(activity: Activity) {
        val title = AppContext.application.getString(R.string.prompt)
        // The current user's displayname fills the warning text's format argument.
        val message = String.format(
            AppContext.application.getString(R.string.wpl_auth_warn_change_account),
            userInfoProvider.getUserInfo().get("displayname"))
        DialogUtils.showConfirmDialog(
            activity,
            title,
            message,
            false,
            DialogInterface.OnClickListener { dialog, which ->
                onChangeAccountConfirmed(dialog, which)
            },
            DialogInterface.OnClickListener { dialog, which ->
                onChangeAccountCancelled(dialog, which)
            }
        )
    }

    fun savePasswordIfCcimAuth(password: String?) {
        val ccimAuth = UserSession.getInstance().isCCIMAuth
        if (ccimAuth && password != null && !password.isBlank()) {
            val loginid = userInfoProvider.getUserInfo().optString("loginid")
            ConfigStore.putString("password_$loginid", password)
        }
    }

    /**
     * Refresh the user info.
     */
    fun refreshUserInfo(callback: ResponseCallback<JsonObject>?) {
        // Makes handleLoginSuccess post event 36880 and marks the tab list refresh as part of this
        // flow.
        setAuthFlow(true)
        fetchUserInfo(object : ResponseCallback<JsonObject> {
            override fun onResponse(result: JsonObject?) {
                // Other activities are closed only on success; on failure the stack is left as it
                // is.
                finishNonMainActivities()
                callback?.onResponse(result)
            }

            override fun onFailure(errCode: Int, errMsg: String?, result: JsonObject?) {
                callback?.onFailure(errCode, errMsg, result)
            }
        })
    }

    fun finishNonMainActivities() {
        val activities = EpointAppManager.getInstance().getActivities()
        // Null or finishing activities are skipped, MainActivity gets onHide instead of finish,
        // and every other activity is finished.
        for (act in activities) {
            if (act == null || act.isFinishing || act is MainActivity) {
                if (act is MainActivity) {
                    act.onHide()
                }
            } else {
                act.finish()
            }
        }
    }

    fun isPostLoginRequired(): Boolean {
        if (AppTypeStore.isPlatformApp()) {
            val postLogin = AppContext.application.getString(R.string.wpl_post_login)
            // Only platform apps can need a post-login step, and only when the wpl_post_login
            // resource is "1" or "2".
            return postLogin == "1" || postLogin == "2"
        }
        return false
    }

    fun notifyPushServiceLogin(authCode: String) {
        val pushServiceProvider = ServiceLocator.getService(IWplPushServiceProvider::class.java)
        // Login proceeds only when unregistering reports -1 or 1; any other result shows the error
        // toast and the auth code is not used.
        pushServiceProvider.unregisterPush { result ->
            if (result == -1 || result == 1) {
                loginByAuthCode(authCode)
            } else {
                ToastUtil.show(AppContext.application.getString(R.string.wpl_warn_change_account_error))
            }
        }
    }

    fun onChangeAccountConfirmed(dialog: DialogInterface?, which: Int) {
        // Read before the pending values are cleared below; loginByAuthCode may run later from the
        // unregister callback with this captured code.
        val authCode = JumpResultHandler.pendingAuthCode
        notifyPushServiceLogin(authCode)
        JumpResultHandler.pendingAuthCode = ""
        JumpResultHandler.pendingUserGuid = ""
        dialog?.dismiss()
    }

    fun onChangeAccountCancelled(dialog: DialogInterface?, which: Int) {
        // Cancelling discards the pending code and user guid, so a later confirm cannot reuse
        // them.
        JumpResultHandler.pendingAuthCode = ""
        JumpResultHandler.pendingUserGuid = ""
        dialog?.dismiss()
    }

    fun getFaceFeature(context: Context?, callback: ResponseCallback<JsonObject>?) {
        // When the plugin is disabled, the callback gets onResponse(null) rather than a failure.
        if (userInfoProvider.pluginEnable("arcface")) {
            val params = HashMap<String, String>()
            params["method"] = "getFaceFeature"
            PluginRouter.getInstance().callByPath(context, "arcface.provider.operation", params, callback)
        } else {
            callback?.onResponse(null)
        }
    }

    /**
     * Call SSO getToken via PluginRouter.
     */
    fun requestSsoToken(
        loginId: String,
        pwd: String,
        loadType: String?,
        callback: ResponseCallback<JsonObject>
    ) {
        // If the SSO plugin is disabled, the method fails at once with login_fail and makes no
        // call.
        if (userInfoProvider.pluginEnable("sso")) {
            val params = HashMap<String, String>()
            params["loginid"] = loginId
            params["password"] = pwd
            params["encrypttype"] = "2"
            // loadtype and version are sent together, and only when a load type is given;
            // encrypttype is always "2".
            if (loadType != null) {
                params["loadtype"] = loadType
                params["version"] = "8.2.0"
            }
            params["method"] = "getToken"
            PluginRouter.getInstance().callByPath(
                AppContext.application,
                "sso.provider.serverOperation",
                params,
                callback)
        } else {
            callback.onFailure(-1, AppContext.application.getString(R.string.login_fail), null)
        }
    }

    fun isPasswordSaveEnabled(): Boolean {
        return ConfigStore.getString("") != "0"
    }

    fun isLoginRequired(): Boolean {
        // True only when a post-login step applies and the provider does not report a logged-in
        // user.
        return isPostLoginRequired() && !userInfoProvider.isLogin()
    }

    fun isAuthFlowActive(): Boolean {
        return authFlowActive
    }

    fun getLastTabList(): String {
        return lastTabList
    }
}
