/*
 * Drives a password login through a chain of requests and reports the outcome as a code and text
 * pair on loginResult. requestLogin passes the response to verifyToken, which saves it through
 * WplAuthManager and calls handleUserType; that calls loadOuList for "L" and fetchIdentity for
 * anything else, and both can end in resolveSkipIdentity, whose config picks the final code. Any
 * failed step posts -1 with its message. The params builder is state shared between loadOuList,
 * which writes it, and fetchIdentity, which reads it. The SMS, profile, account and password calls
 * bypass loginResult and hand raw responses to the caller's callback.
 */
package app.login

import android.annotation.SuppressLint
import app.core.callback.ResponseCallback
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import service.locator.ServiceLocator
import app.ui.loading.LoadingViewModel
import app.api.AuthApi2
import app.valvirio.auth.WplAuthManager
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.features.login.bean.IdentityBean
import com.quaralia.valvirio.features.login.bean.OuListBean
import com.quaralia.valvirio.features.login.bean.SkipIdentity
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Only requestLogin and verifyToken are open, so a subclass can replace the entry of the chain and
 * the token step while the later steps stay fixed.
 */
open class LoginModel : LoadingViewModel() {

    /**
     * Reset and appended to by loadOuList for each organisation entry. After one O entry it reads
     * "fromNactive=1&ouguid=<guid>&usertype=O".
     */
    var params: StringBuilder = StringBuilder("fromNactive=1")

    // Pair<code, extra>
    // code: 0=成功 1=P 2=L（isenabled 为 2） 3=L 4=O -1=错误
    val loginResult = SingleLiveData<Pair<Int, String>>()

    /** 登录请求，成功后交由 verifyToken 处理 */
    @SuppressLint("AutoDispose")
    open fun requestLogin(
        account: String?, password: String?, platform: String?,
        loadType: String?, usertype: String, extraData: Map<String, String>?
    ) {
        // Every request here uses safe calls, so if AuthApi2 returns null nothing is subscribed
        // and loginResult never receives a value.
        AuthApi2.loginWithPassword(account, password, platform, loadType, usertype, extraData)
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(data: JsonObject?) {
                    // The whole response JSON text, not a field of it, is handed on as the token.
                    verifyToken(data.toString(), usertype)
                }
                override fun onError(code: Int, msg: String?, data: JsonObject?) {
                    loginResult.postValue(-1 to (msg ?: ""))
                }
            })
    }

    /** WplAuthManager.saveToken + callback */
    open fun verifyToken(token: String, usertype: String) {
        // Only after the token is saved does the flow continue; a save failure posts -1 with the
        // message, or an empty string when the message is null.
        WplAuthManager.saveToken(token, object : ResponseCallback<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                handleUserType(usertype)
            }
            override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
                loginResult.postValue(-1 to (msg ?: ""))
            }
        })
    }

    @SuppressLint("AutoDispose")
    fun sendVerifyCode(mobile: String?, smsType: String?, callback: ResponseCallback<JsonObject>) {
        AuthApi2.sendVerifyCode(mobile, smsType)
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(AuthCallback(callback))
    }

    /** api.fetchDefaultConfig + rx */
    @SuppressLint("AutoDispose")
    fun fetchIdentity() {
        AuthApi2.fetchDefaultConfig()
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(data: JsonObject?) {
                    val identity = Gson().fromJson(data.toString(), IdentityBean::class.java)
                    // User info and logged-in state are stored before typelist is checked, so they
                    // are set even when the flow then ends in resolveSkipIdentity.
                    ServiceLocator.getService(ICommonInfoProvider::class.java).setUserInfo(data.toString())
                    ServiceLocator.getService(ICommonInfoProvider::class.java).setLoginState(true)

                    // 无身份列表时不做处理
                    identity.typelist?.size?.let { size ->
                        if (size <= 0) {
                            // The builder still holds "fromNactive=1" unless loadOuList has
                            // rewritten it earlier on this same instance.
                            resolveSkipIdentity("P", params.toString())
                        } else {
                            loginResult.postValue(0 to "")
                        }
                    }
                }
                override fun onError(code: Int, msg: String?, data: JsonObject?) {
                    loginResult.postValue(-1 to (msg ?: ""))
                }
            })
    }

    @SuppressLint("AutoDispose")
    fun fetchProfile(callback: ResponseCallback<JsonObject>) {
        AuthApi2.fetchAppList()
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(ProfileCallback(callback))
    }

    @SuppressLint("AutoDispose")
    fun fetchAccountInfo(loginId: String?, userType: String?, callback: ResponseCallback<JsonObject>) {
        AuthApi2.fetchLoginInfo(loginId, userType)
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(AccountCallback(callback))
    }

    fun handleUserType(usertype: String) {
        // Only an exact "L" takes the organisation-list path; "P", "O" or any other string goes to
        // fetchIdentity.
        if (usertype == "L") loadOuList("L") else fetchIdentity()
    }

    /** api.fetchUserList + rx */
    @SuppressLint("AutoDispose")
    fun loadOuList(usertype: String?) {
        AuthApi2.fetchUserList(usertype)
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(data: JsonObject?) {
                    val bean = Gson().fromJson(data.toString(), OuListBean::class.java)
                    ServiceLocator.getService(ICommonInfoProvider::class.java).setUserInfo(data.toString())
                    ServiceLocator.getService(ICommonInfoProvider::class.java).setLoginState(true)

                    // The !! throws a NullPointerException inside onSuccess when the parsed bean
                    // or its oulist is null.
                    for (dto in bean?.oulist!!) {
                        val length = dto?.legalusertype?.length
                        // There are three cases per entry: a null legalusertype builds an L entry,
                        // a non-empty one is treated as O and ends the loop, and an empty one is
                        // skipped.
                        if (length != null) {
                            // 有 legalusertype 时按 O 处理，空串则跳过
                            if (length > 0) {
                                // The builder is cleared first, so the text holds only this
                                // entry's values and nothing from an earlier entry.
                                params.setLength(0)
                                params.append("fromNactive=1")
                                params.append("&ouguid=${dto?.ouguid}")
                                params.append("&usertype=O")
                                resolveSkipIdentity("O", params.toString())
                                return
                            }
                            continue
                        }
                        // For an entry with ouguid g1 and userGuid u1 this builds
                        // "fromNactive=1&ouguid=g1&usertype=L&userguid=u1".
                        params.setLength(0)
                        params.append("fromNactive=1")
                        params.append("&ouguid=${dto?.ouguid}")
                        params.append("&usertype=L")
                        params.append("&userguid=${dto?.userGuid}")
                        // isenabled is compared by its string form: "2" posts code 2 with the
                        // params, "1" runs the skip check, and any other value posts nothing. The
                        // loop goes on, so each L entry can post or fire a request.
                        if (bean.isenabled.toString() == "2") {
                            loginResult.postValue(2 to params.toString())
                        } else if (bean.isenabled.toString() == "1") {
                            resolveSkipIdentity("L", params.toString())
                        }
                    }
                }
                override fun onError(code: Int, msg: String?, data: JsonObject?) {
                    loginResult.postValue(-1 to (msg ?: ""))
                }
            })
    }

    /** api.fetchUserConfig + rx */
    @SuppressLint("AutoDispose")
    fun resolveSkipIdentity(usertype: String?, params: String) {
        AuthApi2.fetchUserConfig()
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(data: JsonObject?) {
                    val identity = Gson().fromJson(data.toString(), SkipIdentity::class.java)
                    // A skipcheckidentity of "1" posts success whatever the usertype. Otherwise P,
                    // L and O map to codes 1, 3 and 4, and any other usertype posts nothing. The
                    // params argument shadows the property of the same name.
                    if (identity?.skipcheckidentity == "1") {
                        loginResult.postValue(0 to "")
                    } else {
                        when (usertype) {
                            "P" -> loginResult.postValue(1 to params)
                            "L" -> loginResult.postValue(3 to params)
                            "O" -> loginResult.postValue(4 to params)
                        }
                    }
                }
                override fun onError(code: Int, msg: String?, data: JsonObject?) {
                    loginResult.postValue(-1 to (msg ?: ""))
                }
            })
    }

    /**
     * TokenCallback, ProfileCallback, AccountCallback, AuthCallback and BindCallback share one
     * body: success goes to onResponse and an error goes to onFailure with its code, message and
     * data. A null callback drops the result.
     */
    class TokenCallback(private val callback: ResponseCallback<JsonObject>?) : ResultCallback<JsonObject>() {
        override fun onSuccess(data: JsonObject?) { callback?.onResponse(data) }
        override fun onError(code: Int, msg: String?, data: JsonObject?) { callback?.onFailure(code, msg, data) }
    }

    class ProfileCallback(private val callback: ResponseCallback<JsonObject>?) : ResultCallback<JsonObject>() {
        override fun onSuccess(data: JsonObject?) { callback?.onResponse(data) }
        override fun onError(code: Int, msg: String?, data: JsonObject?) { callback?.onFailure(code, msg, data) }
    }

    class AccountCallback(private val callback: ResponseCallback<JsonObject>?) : ResultCallback<JsonObject>() {
        override fun onSuccess(data: JsonObject?) { callback?.onResponse(data) }
        override fun onError(code: Int, msg: String?, data: JsonObject?) { callback?.onFailure(code, msg, data) }
    }

    class AuthCallback(private val callback: ResponseCallback<JsonObject>?) : ResultCallback<JsonObject>() {
        override fun onSuccess(data: JsonObject?) { callback?.onResponse(data) }
        override fun onError(code: Int, msg: String?, data: JsonObject?) { callback?.onFailure(code, msg, data) }
    }

    @SuppressLint("AutoDispose")
    fun loginWithUserType(account: String?, password: String?, platform: String?, loadType: String?, usertype: String) {
        // Passes no extra data, so the login goes through requestLogin's flow with only the base
        // fields.
        requestLogin(account, password, platform, loadType, usertype, null)
    }

    @SuppressLint("AutoDispose")
    fun updatePassword(password: String?, loginId: String?, smsCode: String?, callback: ResponseCallback<JsonObject>) {
        // The outcome goes only to the caller's callback, through BindCallback, and loginResult is
        // untouched.
        AuthApi2.updatePassword(password, loginId, smsCode)
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(BindCallback(callback))
    }

    @SuppressLint("AutoDispose")
    fun checkSmsCode(mobile: String?, smsType: String?, smsCode: String?, userType: String?, callback: ResponseCallback<JsonObject>) {
        // The response is forwarded through TokenCallback as is; unlike requestLogin, it is not
        // saved as a token here.
        AuthApi2.checkSmsCode(mobile, smsType, smsCode, userType)
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(TokenCallback(callback))
    }

    class BindCallback(private val callback: ResponseCallback<JsonObject>?) : ResultCallback<JsonObject>() {
        override fun onSuccess(data: JsonObject?) { callback?.onResponse(data) }
        override fun onError(code: Int, msg: String?, data: JsonObject?) { callback?.onFailure(code, msg, data) }
    }
}
