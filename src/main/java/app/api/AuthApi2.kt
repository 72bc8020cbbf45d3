/*
 * Builds JSON request bodies for SMS verification, password login, password change, and account
 * and configuration lookups. Each body goes to one LoginService call, and the method returns that
 * call's Observable. Every method resolves the base URL the same way and then gets the service
 * from RetrofitFactory, through getService in some methods and createService in others. When the
 * factory returns null, the method returns null instead of an Observable. Nothing is kept between
 * calls, so they can be made in any order.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import app.valvirio.auth.AppUrls
import io.reactivex.Observable
import app.core.net.RetrofitFactory

object AuthApi2 {

    fun checkSmsCode(mobile: String?, smstype: String?, smscode: String?, usertype: String?): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        val service = RetrofitFactory.getService(oauthBase, LoginService::class.java) ?: return null
        val json = JsonObject().apply {
            // A null argument is added as a JSON null member rather than left out.
            addProperty("mobile", mobile)
            addProperty("smstype", smstype)
            addProperty("smscode", smscode)
            addProperty("usertype", usertype)
        }.toString()
        return service.checkMessageCode(json)
    }

    fun fetchDefaultConfig(): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        // Unlike the other calls, this one passes the empty JsonObject itself rather than its
        // string form.
        val service = RetrofitFactory.createService(oauthBase, LoginService::class.java) ?: return null
        return service.getIdentityList(JsonObject())
    }

    fun fetchAppList(): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        val service = RetrofitFactory.getService(oauthBase, LoginService::class.java) ?: return null
        // The body is the empty object "{}".
        return service.getLoginParams(JsonObject().toString())
    }

    fun fetchLoginInfo(loginId: String?, usertype: String?): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        val service = RetrofitFactory.getService(oauthBase, LoginService::class.java) ?: return null
        val json = JsonObject().apply {
            addProperty("loginid", loginId)
            addProperty("usertype", usertype)
        }.toString()
        return service.getMobile(json)
    }

    fun fetchUserConfig(): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        val service = RetrofitFactory.createService(oauthBase, LoginService::class.java) ?: return null
        return service.isSkipCheckIdentity(JsonObject().toString())
    }

    fun loginWithPassword(
        username: String?,
        password: String?,
        platform: String?,
        loadtype: String?,
        usertype: String?,
        extras: Map<String, String>?
    ): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        val service = RetrofitFactory.getService(oauthBase, LoginService::class.java) ?: return null
        val json = JsonObject().apply {
            // Extras go in first, so any extra whose key matches one of the five fixed fields is
            // overwritten by the named argument.
            extras?.forEach { (k, v) -> addProperty(k, v) }
            addProperty("username", username)
            addProperty("password", password)
            addProperty("platform", platform)
            addProperty("loadtype", loadtype)
            addProperty("usertype", usertype)
        }.toString()
        return service.mobileLogin(json)
    }

    fun fetchUserList(usertype: String?): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        // This path uses createService, as fetchDefaultConfig and fetchUserConfig do; the other
        // methods use getService.
        val service = RetrofitFactory.createService(oauthBase, LoginService::class.java) ?: return null
        val json = JsonObject().apply { addProperty("usertype", usertype) }.toString()
        return service.getOuList(json)
    }

    fun sendVerifyCode(mobile: String?, smstype: String?): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        val service = RetrofitFactory.getService(oauthBase, LoginService::class.java) ?: return null
        val json = JsonObject().apply {
            addProperty("mobile", mobile)
            addProperty("smstype", smstype)
        }.toString()
        // Only mobile and smstype are sent here. The code itself goes through checkSmsCode.
        return service.sendMessageCode(json)
    }

    fun updatePassword(password: String?, loginId: String?, smsCode: String?): Observable<BaseData<JsonObject>>? {
        val oauthBase = AppUrls.getOauthRestUrl().ifEmpty { AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6) }
        val service = RetrofitFactory.getService(oauthBase, LoginService::class.java) ?: return null
        val json = JsonObject().apply {
            // The SMS code is sent along with the new password. It is not checked here, and this
            // method does not call checkSmsCode.
            addProperty("password", password)
            addProperty("loginid", loginId)
            addProperty("smscode", smsCode)
        }.toString()
        return service.updatePassword(json)
    }
}
