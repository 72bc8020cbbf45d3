/*
 * Records where an external app's jump request stands and later acts on it, in the order the app
 * needs. Other code fills the public pending fields. handlePendingJump then picks one action in
 * priority order: open a pending route, exchange a pending auth code for a login, or ask the user
 * to switch accounts. failJump and succeedJump both feed sendJumpResult. That method builds a
 * result URL addressed to the caller's package, clears the jump identity, opens the URL and
 * finishes the host. Most pending fields are cleared by the method that consumes them, and
 * loginFailCallback is used for at most one exchange.
 */
package app.valvirio.auth

import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.core.callback.ResponseCallback
import app.common.AppContext
import platform.core.base.common.ui.ToastUtil
import app.util2.PageJumper
import com.quaralia.app.R
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import service.locator.ServiceLocator

/**
 * 外部跳转结果处理器
 * 处理外部应用跳转后的结果回传
 */
object JumpResultHandler {
    /**
     * Resolved once when the object is first used, and then read for login state and the current
     * user's info.
     */
    private val commonInfoProvider: ICommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)

    /** 跳转来源标识 */
    var jumpOriginal: String? = ""

    /** 发起跳转的应用包名，结果回传地址以它为主机名 */
    var callerPackageName: String? = ""

    /** 待打开的页面路由 */
    var pendingRouter: String = ""

    /** 待打开页面的入口类型 */
    var pendingEntranceType: String = ""

    /** 待兑换登录的授权码 */
    var pendingAuthCode: String = ""

    /** 待处理的用户GUID */
    var pendingUserGuid: String = ""

    /** 待授权应用的 appkey */
    var pendingAppKey: String = ""

    /** 待处理登录失败时的回调，用一次即清除 */
    private var loginFailCallback: ((String) -> Unit)? = null

    /**
     * handlePendingJump passes the login exchange result to this callback instead of showing its
     * default toast. Passing null removes it.
     */
    fun setLoginFailCallback(callback: ((String) -> Unit)?) {
        loginFailCallback = callback
    }

    /**
     * 发送跳转结果
     * @param host 上下文
     * @param authCode 授权码或错误信息
     * @param isSuccess 是否成功
     */
    private fun sendJumpResult(host: FragmentActivity, authCode: String, isSuccess: Boolean) {
        // Example: scheme + "42/action/dealjumpresult?original=x&code=1&authcode=abc". On failure
        // it ends "&code=0&msg=...". Values are URL-encoded.
        var resultUrl =
            AppContext.application.getString(R.string.wpl_result_scheme) + callerPackageName +
                    "/action/dealjumpresult?original=" + Uri.encode(jumpOriginal) + "&code=" + if (isSuccess) "1" else "0"
        // One argument serves both cases: on success it is the authorization code sent as
        // authcode, and on failure it is the error text sent as msg.
        resultUrl = if (isSuccess) {
            "$resultUrl&authcode=${Uri.encode(authCode)}"
        } else {
            "$resultUrl&msg=${Uri.encode(authCode)}"
        }
        // Reset before leaving, so a later jump does not reuse this origin or caller.
        pendingAppKey = ""
        callerPackageName = ""
        jumpOriginal = ""
        // The host is finished right after the URL is handed off, so it does not stay open behind
        // the caller.
        PageJumper.openExternalScheme(host, resultUrl)
        host.finish()
    }

    /**
     * 跳转失败回调
     * @param activity 上下文
     * @param msg 错误信息
     */
    fun failJump(activity: FragmentActivity, msg: String) {
        sendJumpResult(activity, msg, false)
    }

    /**
     * 跳转成功回调
     * @param activity 上下文
     * @param authCode 授权码
     */
    fun succeedJump(activity: FragmentActivity, authCode: String) {
        sendJumpResult(activity, authCode, true)
    }

    /**
     * Turns the exchange outcome into one string: empty on success, a message on failure. It falls
     * back to login_fail when errorText is null or empty, so callers detect failure with
     * isNotEmpty.
     */
    private class LoginCallback(private val result: (String) -> Unit) : ResponseCallback<JsonObject> {
        override fun onResponse(data: JsonObject?) {
            result("")
        }

        override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
            val errorMsg = if (errorText.isNullOrEmpty()) AppContext.application.getString(R.string.login_fail) else errorText
            result(errorMsg)
        }
    }

    /**
     * 处理待登录账号
     * @param result 登录结果回调
     * @return 是否有待处理的登录
     */
    fun exchangePendingLogin(result: (String) -> Unit): Boolean {
        // The code and GUID are cleared right after the exchange starts, before any response
        // arrives. A second call made meanwhile returns false instead of starting another
        // exchange.
        if (pendingAuthCode.isNotEmpty()) {
            WplAuthManager.exchangeAuthCode(
                pendingAuthCode,
                LoginCallback(result)
            )
            pendingAuthCode = ""
            pendingUserGuid = ""
            return true
        }
        return false
    }

    /**
     * 处理待跳转到登录页
     * @return 是否需要跳转到登录页
     */
    fun navigateToPendingLogin(): Boolean {
        // Does not clear pendingAuthCode, so exchangePendingLogin can still consume it later.
        if (pendingAuthCode.isNotEmpty() && !WplAuthManager.isPostLoginRequired()) {
            // Returning true tells the caller a navigation was started. The auth code is left
            // pending for a later exchange.
            PageRouter.getsInstance()
                .build("/activity/loginaccount")
                .withBoolean("needCheckUpdate", false)
                .navigation()
            return true
        } else {
            return false
        }
    }

    /**
     * 处理待打开的页面
     * @param activity 上下文
     * @return 是否有待打开的页面
     */
    fun openPendingPage(activity: FragmentActivity): Boolean {
        // pendingAppKey is not cleared here; sendJumpResult resets it. Repeated calls before that
        // point start authorization again.
        if (pendingAppKey.isNotEmpty()) {
            AuthManager.startAuthorization(activity, pendingAppKey)
            return true
        }
        return false
    }

    /**
     * 处理待处理的跳转（主入口）
     */
    fun handlePendingJump(activity: AppCompatActivity): Boolean {
        // The branch order sets the priority. For example, with pendingRouter set and the user
        // logged out, only the route opens, and any pending auth code waits for a later call.
        if (pendingRouter.isNotEmpty()) {
            PageJumper.openByEntranceType(activity, pendingRouter, pendingEntranceType)
            pendingRouter = ""
            pendingEntranceType = ""
            return true
        } else if (!commonInfoProvider.isLogin()) {
            // The callback is captured before clearing so it applies to this exchange only. It is
            // cleared only when a code is pending, so a call with nothing to exchange keeps it for
            // later.
            val onFail = loginFailCallback
            if (pendingAuthCode.isNotEmpty()) loginFailCallback = null
            return exchangePendingLogin {
                if (onFail != null) {
                    onFail(it)
                } else if (it.isNotEmpty()) {
                    // With no callback registered, any failure shows the generic login_fail toast
                    // instead of the server message. Success, an empty string, shows nothing.
                    ToastUtil.show(AppContext.application.getString(R.string.login_fail))
                }
            }
        } else if (!TextUtils.isEmpty(pendingAuthCode)
            && !TextUtils.equals(pendingUserGuid, commonInfoProvider.userInfo.optString("userguid"))
            && !TextUtils.isEmpty(pendingUserGuid)
        ) {
            // This runs when a logged-in user has a pending code carrying a non-empty GUID that
            // differs from their userguid. The code is not consumed here.
            WplAuthManager.showChangeAccountDialog(activity)
            return true
        } else {
            return false
        }
    }
}
