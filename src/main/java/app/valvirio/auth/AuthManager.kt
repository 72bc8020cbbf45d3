/*
 * Runs an app-key authorization flow. startAuthorization checks the key and the login state, then
 * authorize fetches an auth code through fetchUserInfo while a wait dialog is shown, and
 * JumpResultHandler receives the outcome. When the server answers 400, the flow opens an
 * authorization page through requestAuthorize. If that page reports "1", the flow retries once
 * without a dialog or a fallback. Login and authorization callbacks are each held in a single slot
 * on this object, so every new request replaces the previous callback.
 */
package app.valvirio.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.api.AuthRepository
import app.common.AppContext
import app.common.device.DeviceInfo
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.ui.dialog2.WaitDialog
import app.util2.PageJumper
import com.quaralia.app.R
import com.quaralia.core.util.EpointAppManager
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.features.auth.bean.WplAuthResultBean
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import service.locator.ServiceLocator

object AuthManager {

    private val commonInfoProvider: ICommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * These are single pending slots: loginWithScheme and requestAuthorize overwrite them, and the
     * setters can clear them with null.
     */
    private var loginCallback: ((WplAuthResultBean) -> Unit)? = null
    private var authorizeCallback: ((String) -> Unit)? = null
    private var dialogRef: WeakReference<WaitDialog> = WeakReference(null)
    private var dialogActivityRef: WeakReference<FragmentActivity> = WeakReference(null)

    fun getLoginCallback(): ((WplAuthResultBean) -> Unit)? = loginCallback

    fun getAuthorizeCallback(): ((String) -> Unit)? = authorizeCallback

    fun setLoginCallback(callback: ((WplAuthResultBean) -> Unit)?) {
        loginCallback = callback
    }

    fun setAuthorizeCallback(callback: ((String) -> Unit)?) {
        authorizeCallback = callback
    }

    /**
     * 统一登录
     */
    fun loginWithScheme(
        context: Context?,
        appkey: String,
        callback: (WplAuthResultBean) -> Unit,
    ) {
        // The callback is stored before the external scheme opens, so whoever later reads
        // getLoginCallback finds it. For example, with appkey "abc" the URL is the scheme resource
        // followed by "/action/authlogin?appkey=abc&packagename=" and this app's package name.
        loginCallback = callback
        val schemeUrl = AppContext.application.getString(R.string.wpl_auth_scheme_url)
        val packageName = AppContext.application.packageName
        PageJumper.openExternalScheme(
            context,
            "$schemeUrl/action/authlogin?appkey=$appkey&packagename=$packageName"
        )
    }

    /**
     * showDialog also gates the fallback. Only the first, dialog-showing attempt may call
     * onFallback, so a retry with showDialog false turns a second 400 into a failure instead of
     * looping.
     */
    private fun authorize(
        activity: FragmentActivity,
        appkey: String,
        showDialog: Boolean,
        onFallback: (() -> Unit)?,
    ) {
        if (showDialog) {
            // The dialog is reused while still reachable and built for this activity; the weak
            // references let it be collected along with its activity.
            if (dialogRef.get() == null || dialogActivityRef.get() !== activity) {
                val dialog = WaitDialog(activity)
                dialog.setCancelable(false)
                dialogRef = WeakReference(dialog)
                dialogActivityRef = WeakReference(activity)
            }
            dialogRef.get()?.show()
        }
        // Every result dismisses whatever dialog dialogRef still holds, including on calls made
        // with showDialog false.
        fetchUserInfo(appkey) { bean ->
            dialogRef.get()?.dismiss()
            when (bean.code) {
                // Code 0 uses the server message when one is present, and otherwise the generic
                // warning string.
                0 -> JumpResultHandler.failJump(
                    activity,
                    bean.errorMsg ?: AppContext.application
                        .getString(R.string.wpl_warn_auth_error)
                )

                // A null auth code is passed on as an empty string.
                1 -> JumpResultHandler.succeedJump(
                    activity,
                    bean.authCode ?: ""
                )

                400 -> {
                    if (showDialog && onFallback != null) {
                        onFallback.invoke()
                    } else {
                        JumpResultHandler.failJump(
                            activity,
                            bean.errorMsg ?: AppContext.application
                                .getString(R.string.wpl_warn_auth_error)
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps the repository call onto the three codes that authorize handles. Success gives 1 with
     * the auth code, a 400 error keeps 400, and every other error, a missing "authcode" field or a
     * null observable gives 0.
     */
    fun fetchUserInfo(appkey: String, result: (WplAuthResultBean) -> Unit) {
        val observable = AuthRepository.getSoaAuthCode(appkey, "userinfo")
        // When getSoaAuthCode returns null, the safe-call chain yields null and the elvis branch
        // below reports code 0 at once.
        observable?.compose(RxSchedulers.mainThread())
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onError(code: Int, message: String?, data: JsonObject?) {
                    if (code == 400) {
                        result.invoke(WplAuthResultBean(400, message))
                    } else {
                        result.invoke(WplAuthResultBean(0, message))
                    }
                }

                override fun onSuccess(data: JsonObject?) {
                    val authCode = data?.get("authcode")
                    if (authCode != null) {
                        result.invoke(
                            WplAuthResultBean(
                                1,
                                "",
                                authCode.asString
                            )
                        )
                    } else {
                        result.invoke(
                            WplAuthResultBean(
                                0,
                                AppContext.application.getString(R.string.wpl_warn_auth_error)
                            )
                        )
                    }
                }
            })
            ?: result.invoke(
                WplAuthResultBean(
                    0,
                    AppContext.application.getString(R.string.wpl_warn_auth_error)
                )
            )
    }

    fun requestAuthorize(
        lifecycleOwner: LifecycleOwner,
        appkey: String,
        scopes: String,
        callback: (String) -> Unit,
    ) {
        // The callback is stored before the page opens. startAuthorization treats a result of "1"
        // as consent and anything else as cancellation.
        authorizeCallback = callback
        PageJumper.openPageWithMap(
            lifecycleOwner,
            AppContext.application.getString(R.string.mini_authorize),
            params = mapOf("appkey" to appkey, "scopes" to scopes)
        )
    }

    fun relaunchLogin(activity: FragmentActivity) {
        // There are two paths: open the login page inside the app, or finish every activity
        // tracked by EpointAppManager and start the device login intent. A failed start is only
        // logged.
        if (WplAuthManager.isPostLoginRequired()) {
            PageJumper.openPlainPage(
                ProcessLifecycleOwner.get(),
                AppContext.application.getString(R.string.mini_login)
            )
        } else {
            val editionList = EpointAppManager.getInstance().getActivityList()
            for (editionBaseActivity in editionList) {
                editionBaseActivity.finish()
            }
            try {
                activity.startActivity(DeviceInfo.getLoginIntent(activity))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * An empty appkey fails at once. Without a login, the user is sent to log in and this activity
     * finishes, so the flow must be started again afterwards.
     */
    fun startAuthorization(activity: FragmentActivity, appkey: String) {
        if (appkey.isEmpty()) {
            JumpResultHandler.failJump(
                activity,
                AppContext.application.getString(R.string.ec_error_param)
            )
            return
        }
        if (!commonInfoProvider.isLogin()) {
            relaunchLogin(activity)
            activity.finish()
        } else {
            // For example, the first attempt returns 400, so requestAuthorize asks for scope
            // "userinfo". If it returns "1", authorize runs with false and null, and its outcome
            // is final.
            authorize(activity, appkey, true) {
                requestAuthorize(activity, appkey, "userinfo") { res ->
                    if (res == "1") {
                        authorize(activity, appkey, false, null)
                    } else {
                        JumpResultHandler.failJump(
                            activity,
                            AppContext.application.getString(R.string.wpl_warn_auth_cancle)
                        )
                    }
                }
            }
        }
    }

}
