/*
 * Acts as an invisible trampoline for deep-link URIs. The scheme action provider is tried first;
 * if it does not handle the link, the URI path selects auth-login, auto-login, client-open or the
 * return of a jump result. Most branches finish the activity right away, and handleAuthLogin hands
 * control to AuthManager. Values that must outlive this screen (auth code, user guid, router,
 * entrance type, caller package, app key) are stored in JumpResultHandler. Auth results are passed
 * to AuthManager's login callback.
 */
package com.quaralia.valvirio.features.mutualpull

import android.app.Activity
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.core.util.EpointAppManager
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.features.auth.bean.WplAuthResultBean
import com.quaralia.valvirio.service.provider.IWplSchemeActionServiceProvider
import lib.shared.common.helper.util.ConvertUtil
import app.common.device.DeviceInfo
import app.valvirio.auth.AuthManager
import app.valvirio.auth.JumpResultHandler
import app.valvirio.auth.WplAuthManager
import app.util2.PageJumper
import app.activity.ActivityTracker
import service.locator.ServiceLocator

open class WplProtocolAnalysisActivity : BaseMvvmActivity() {
    private val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * findService can return null, so initData calls this provider with a safe call; getService
     * above is used without a null check.
     */
    private val schemeActionProvider =
        ServiceLocator.findService(IWplSchemeActionServiceProvider::class.java)

    override fun initView() {
        // Both the root view and the window are made fully transparent, so nothing flashes while
        // the link is routed.
        rootBinding.root.alpha = 0f
        val params = window.attributes
        params.alpha = 0f
        window.attributes = params
    }

    override fun initData() {
        //优先处理自定义协议跳转
        if (schemeActionProvider?.handleScheme(this@WplProtocolAnalysisActivity) == true) {
            return
        }

        // A missing intent or data URI gives a null path, which falls to the else branch and just
        // finishes.
        val path = intent?.data?.path
        when (path) {
            "/action/authlogin" -> {
                // 记录原始路径，结果回传时以它判断协议类型
                JumpResultHandler.jumpOriginal = path
                handleAuthLogin()
            }

            "/action/autologin" -> {
                handleAutoLogin()
            }

            "/client/open" -> {
                handleClientOpen()
            }

            "/action/dealjumpresult" -> {
                // 原始请求为授权登录时，将结果回传给登录回调
                if (intent?.data?.getQueryParameter("original") == "/action/authlogin") {
                    AuthManager.getLoginCallback()?.invoke(
                        WplAuthResultBean(
                            ConvertUtil.parseInt(intent?.data?.getQueryParameter("code"), -1),
                            intent?.data?.getQueryParameter("msg"),
                            intent?.data?.getQueryParameter("authcode")
                        )
                    )
                    AuthManager.setLoginCallback(null) // 释放引用
                }
                // The activity finishes whether or not a callback was invoked.
                finish()
            }

            else -> {
                finish()
            }
        }
    }

    private fun handleAutoLogin() {
        // Absent parameters become "", so the isNotEmpty checks below treat them as missing.
        val authcode = intent?.data?.getQueryParameter("authcode") ?: ""
        val user = intent?.data?.getQueryParameter("userguid") ?: ""
        JumpResultHandler.pendingAuthCode = authcode
        JumpResultHandler.pendingUserGuid = user

        // In this case the pending values stay stored and none of the branches below runs.
        if (EpointAppManager.getInstance().shouldOpenMainPage()) {
            DeviceInfo.openMainPage(this)
            finish()
            return
        }
        when {
            //未登录或登录态失效，需要触发重新登录
            authcode.isNotEmpty() && !commonInfoProvider.isLogin() && !WplAuthManager.isPostLoginRequired() -> {
                AuthManager.relaunchLogin(this)
                finish()
            }

            // This is the same as the branch above, except that post-login is required: only the
            // failure toast callback is registered, and login is not relaunched.
            authcode.isNotEmpty() && !commonInfoProvider.isLogin() && WplAuthManager.isPostLoginRequired() -> {
                JumpResultHandler.setLoginFailCallback(LoginFailNotifier)
                finish()
            }

            //切换账号
            authcode.isNotEmpty() && user != commonInfoProvider.getUserInfo()["userguid"] && user.isNotEmpty() -> {
                finish()
                // The dialog is shown on the activity the manager reports as top, not on this
                // transparent one.
                EpointAppManager.getInstance().getTopActivity()?.let { WplAuthManager.showChangeAccountDialog(it) }
            }

            else -> {
                // Example: an empty authcode lands here. The pending values are cleared before the
                // login screen opens.
                JumpResultHandler.pendingAuthCode = ""
                JumpResultHandler.pendingUserGuid = ""
                val intent = DeviceInfo.getLoginIntent(this)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun handleClientOpen() {
        val router = intent?.data?.getQueryParameter("router")
        val entranceType = intent?.data?.getQueryParameter("entrancetype")

        //未登录或登录态失效，需要触发重新登录
        if (!ServiceLocator.getService(ICommonInfoProvider::class.java)
                .isLogin() && !WplAuthManager.isPostLoginRequired()
        ) {

            // The target is saved before the stack is torn down, so the router and entrance type
            // survive the restart.
            JumpResultHandler.pendingRouter = router ?: ""
            JumpResultHandler.pendingEntranceType = entranceType ?: ""
            val activities = EpointAppManager.getInstance().getActivityList()
            // The list may include this activity, and finish is called again below.
            for (activity: Activity in activities) {
                activity.finish()
            }
            try {
                startActivity(DeviceInfo.getLoginIntent(this@WplProtocolAnalysisActivity))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finish()
        } else if (router != null && entranceType != null) {
            // 已登录或临时授权
            PageJumper.openByEntranceType(this@WplProtocolAnalysisActivity, router, entranceType)
            finish()
        } else {
            finish()
        }
    }

    private fun handleAuthLogin() {
        val appkey = intent?.data?.getQueryParameter("appkey") ?: ""
        val packagename = intent?.data?.getQueryParameter("packagename") ?: ""

        // 保存pending授权信息
        JumpResultHandler.callerPackageName = packagename
        // These are saved before the main-page check, so they are kept even when the main page
        // opens instead.
        JumpResultHandler.pendingAppKey = appkey

        if (EpointAppManager.getInstance().shouldOpenMainPage()) {
            DeviceInfo.openMainPage(this)
            finish()
            return
        }
        // 调用授权流程
        AuthManager.startAuthorization(this, appkey)
    }

    override fun onDestroy() {
        super.onDestroy()
        val stackSize = EpointAppManager.getInstance().getActivityList().size
        // Example: if only this activity is still tracked, the size is 1 and the stack is marked
        // empty.
        if (stackSize <= 1) {
            EpointAppManager.getInstance().setActivityStackEmpty(true);
        }
    }

    override fun observeData() {}
}
