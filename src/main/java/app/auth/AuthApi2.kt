/*
 * Builds the request bodies for the signature and user-auth-code calls and picks the base URL and
 * endpoint for each. requestSignature posts to the platform REST URL from ICommonInfoProvider.
 * requestUserAuthCode posts to the configured OAuth URL plus "rest/", and uses the Soa endpoint
 * when the frame version config equals "951". Both send their arguments as one JSON string and
 * return null when RetrofitFactory gives no service.
 */
package app.auth

import android.text.TextUtils
import app.common.ConfigStore
import app.core.net.RetrofitFactory
import com.quaralia.core.rxjava.bean.BaseData
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import service.locator.ServiceLocator

/**
 * 授权相关请求封装。
 *
 * 封装签名/授权码等接口调用，并根据框架版本选择对应的授权路径。
 */
object AuthApi2 {

    val restUrl: String
        get() {
            val provider = ServiceLocator.findService(ICommonInfoProvider::class.java)
            var url = provider?.platformRestUrl
            return if (url.isNullOrEmpty()) {
                ""
            } else if (url.endsWith("/")) {
                url
            } else {
                "$url/"
            }
        }

    val oauthRestUrl: String
        get() {
            var url = ConfigStore.getString("oauth-rest-url")
            if (!url.endsWith("/")) {
                url = "$url/"
            }
            return url + "rest/"
        }

    fun isSoaVersion(): Boolean {
        return TextUtils.equals(ConfigStore.getString("mbframe-version-soa"), "951")
    }

    fun requestSignature(appkey: String?, domain: String?): Observable<BaseData<JsonObject>>? {
        val api = RetrofitFactory.getService(restUrl, AuthService::class.java) ?: return null
        val obj = JsonObject()
        obj.addProperty("appkey", appkey)
        obj.addProperty("domain", domain)
        return api.getSignature(obj.toString())
    }

    fun requestUserAuthCode(clientId: String?): Observable<BaseData<JsonObject>>? {
        val api = RetrofitFactory.getService(oauthRestUrl, AuthService::class.java) ?: return null
        val obj = JsonObject()
        obj.addProperty("client_id", clientId)
        return if (isSoaVersion()) {
            api.getUserAuthCodeSoa(obj.toString())
        } else {
            api.getUserAuthCode(obj.toString())
        }
    }
}
