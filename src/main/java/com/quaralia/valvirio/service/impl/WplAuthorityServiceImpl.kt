/*
 * Handles the auth.getUserInfo and auth.getUserAuthCode calls and settles each one through the
 * bean's granted or refused callback. provideAuthorityBeans declares these two api and method
 * pairs, and interceptCustomAuthorityActive answers them. It reads an isisv flag from the applet
 * detail of an ECWebFragment or ECWeexCardView. Unflagged callers are granted at once. Flagged
 * callers need a login and an appkey; they then request an auth code over the network, and a 400
 * error falls back to an authorize prompt.
 */
package com.quaralia.valvirio.service.impl

import androidx.lifecycle.LifecycleOwner
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.common.AppContext
import service.locator.ServiceLocator
import app.valvirio.auth.AuthManager
import app.api.AuthRepository
import com.quaralia.app.R
import com.quaralia.ec.core.bridge.domain.ECAuthorityActiveBean
import com.quaralia.ec.core.bridge.domain.ECAuthorityStrategyBean
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject

open class WplAuthorityServiceImpl : IECAuthorityServiceProvider {

    /**
     * Looked up once at construction and may be null; a null provider counts as not logged in
     * below.
     */
    private val commonInfoProvider = ServiceLocator.findService(ICommonInfoProvider::class.java)

    override fun interceptCustomAuthorityActive(lifecycleOwner: LifecycleOwner, activeBean: ECAuthorityActiveBean): Boolean {
        // Stays false unless the owner is one of the two view types and its detail LiveData
        // currently holds a value whose isisv is "1"; any other owner counts as unflagged.
        var isIsv = false
        when (lifecycleOwner) {
            is ECWebFragment -> {
                lifecycleOwner.viewModel.appletDetailLiveData.value?.let {
                    isIsv = it.isisv == "1"
                }
            }
            is ECWeexCardView -> {
                lifecycleOwner.appletCardDetailLiveData.value?.let {
                    isIsv = it.isisv == "1"
                }
            }
        }

        // && binds tighter than ||, so this matches only apiName "auth" with methodName
        // "getUserInfo" or "getUserAuthCode"; every other call returns false without touching its
        // callbacks.
        if (activeBean.apiName == "auth" && activeBean.methodName == "getUserInfo" || activeBean.apiName == "auth" && (activeBean.methodName == "getUserAuthCode")) {
            if (isIsv) {
                val appKey = activeBean.params?.get("appkey")?.asString ?: ""
                val tempScopes = activeBean.params?.get("scopes")?.asString
                // A missing or empty scopes param defaults to "userinfo".
                val scopes = if (tempScopes.isNullOrEmpty()) {
                    "userinfo"
                } else {
                    tempScopes
                }
                // Set only when the subscribe chain returns non-null; if getSoaAuthCode gives
                // null, the caller is refused with the generic auth error rather than never
                // hearing back.
                var hasStartHttp = false
                if (commonInfoProvider?.isLogin() == true && appKey.isNotEmpty()) {
                    // Scopes are sent with "-" replaced by ";", so "userinfo-phone" becomes
                    // "userinfo;phone". requestAuthorize gets the unchanged form.
                    AuthRepository.getSoaAuthCode(appKey, scopes.replace("-", ";"))?.compose(RxSchedulers.io())?.subscribe(object : ResultCallback<JsonObject>() {
                        override fun onSuccess(data: JsonObject?) {
                            // The whole response object is added to the params under "code" before
                            // granting.
                            activeBean.params?.add("code", data)
                            activeBean.onGrantedCallback.invoke()
                        }

                        override fun onError(errorCode: Int, message: String?, data: JsonObject?) {
                            // On a 400 the original dash-separated scopes go to requestAuthorize;
                            // its action "1" grants and any other action refuses with the cancel
                            // message. Other errors refuse with the server message, or with an
                            // empty string when there is none.
                            if (errorCode == 400) {
                                AuthManager.requestAuthorize(lifecycleOwner, appKey, scopes) { action ->
                                    if (action == "1") {
                                        activeBean.onGrantedCallback.invoke()
                                    } else {
                                        activeBean.onRefusedCallback.invoke(AppContext.application.getString(R.string.wpl_warn_auth_cancle))
                                    }
                                }
                            } else {
                                activeBean.onRefusedCallback.invoke(message ?: "")
                            }
                        }
                    })?.also {
                        hasStartHttp = true
                    }
                    if (!hasStartHttp) {
                        activeBean.onRefusedCallback.invoke(AppContext.application.getString(R.string.wpl_warn_auth_error))
                    }
                }else{
                    // Not being logged in outranks an empty appkey when choosing the refusal
                    // message.
                    val errorMsg = if (commonInfoProvider?.isLogin() != true) {
                        AppContext.application.getString(R.string.wpl_warn_user_unlogin)
                    } else {
                        AppContext.application.getString(R.string.ec_error_param)
                    }
                    activeBean.onRefusedCallback.invoke(errorMsg)
                }
            } else {
                activeBean.onGrantedCallback.invoke()
            }
            // Returning true marks the call as handled here, even though the outcome may arrive
            // later from the network callback.
            return true
        }
        return false
    }

    override fun provideAuthorityBeans(): Set<ECAuthorityStrategyBean> {
        return setOf(ECAuthorityStrategyBean("auth", "getUserInfo", "", ""), ECAuthorityStrategyBean("auth", "getUserAuthCode", "", ""))
    }
}
