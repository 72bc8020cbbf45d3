/*
 * Builds the authentication requests. Each method resolves a Retrofit service for a base URL,
 * returns null if RetrofitFactory yields none, serializes a small JSON object and passes its
 * string to one endpoint, returning the Observable without subscribing to it. App info comes from
 * the platform URL and the user auth code from the OAuth URL. The SOA auth code and the token both
 * fall back to a base cut from the business URL when no OAuth URL is configured.
 */
package app.api

import app.core.net.RetrofitFactory
import app.valvirio.auth.AppUrls
import com.quaralia.core.rxjava.bean.BaseData
import com.quaralia.valvirio.data.restapi.domain.WplAuthAppInfoBean
import com.google.gson.JsonObject
import io.reactivex.Observable

object AuthRepository {

    fun getAppInfo(appKey: String): Observable<BaseData<WplAuthAppInfoBean>>? {
        val authService = RetrofitFactory.getService(
                AppUrls.getPlatformRestUrl(),
                AuthService::class.java
        ) ?: return null
        val params = JsonObject()
        params.addProperty("appkey", appKey)
        return authService.getAppInfoByAppKey(params.toString())
    }

    fun getUserAuthCode(appKey: String): Observable<BaseData<JsonObject>>? {
        val authService = RetrofitFactory.getService(
                AppUrls.getOauthRestUrl(),
                AuthService::class.java
        ) ?: return null
        val params = JsonObject()
        params.addProperty("client_id", appKey)
        return authService.getUserAuthCode(params.toString())
    }

    fun getSoaAuthCode(clientId: String?, scopes: String?): Observable<BaseData<JsonObject>>? {
        var from = AppUrls.getOauthRestUrl()
        if (from.isEmpty()) {
            // 未配置认证地址时，从业务地址截取到 "/rest" 之后一位
            from = AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6)
        }
        val authService = RetrofitFactory.getService(
                from,
                app.auth.AuthService::class.java
        ) ?: return null
        val params = JsonObject()
        params.addProperty("client_id", clientId)
        params.addProperty("scopes", scopes)
        // This repeats the empty check used to pick the base URL, so the business-derived base is
        // always paired with getUserAuthCodeSoa and a configured OAuth URL with getUserAuthCode;
        // both calls go to app.auth.AuthService, not the AuthService in this package.
        return if (AppUrls.getOauthRestUrl().isEmpty()) {
            authService.getUserAuthCodeSoa(params.toString())
        } else {
            authService.getUserAuthCode(params.toString())
        }
    }

    /**
     * Client id, secret and auth code travel together inside the single params field of the
     * request body.
     */
    fun getUserAuthToken(appKey: String, secret: String, authCode: String): Observable<BaseData<JsonObject>>? {
        var from = AppUrls.getOauthRestUrl()
        if (from.isEmpty()) {
            // 未配置认证地址时，从业务地址截取到 "/rest" 之后一位
            from = AppUrls.getBusinessRestUrl().substring(0, AppUrls.getBusinessRestUrl().indexOf("/rest") + 6)
        }
        // Unlike the other methods, this one obtains its service from
        // RetrofitFactory.createService rather than getService.
        val authService = RetrofitFactory.createService(
                from,
                AuthService::class.java
        ) ?: return null
        val params = JsonObject()
        params.addProperty("client_id", appKey)
        params.addProperty("client_secret", secret)
        params.addProperty("code", authCode)
        return authService.getUserAuthToken(params.toString())
    }
}
