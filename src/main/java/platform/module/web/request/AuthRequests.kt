/*
 * Looks up the Retrofit service for the OAuth base url on each call and sends form posts through
 * it. Every method returns the service's observable, or null when service() gives null. Nothing is
 * subscribed here, so no request goes out until the caller subscribes.
 */
package platform.module.web.request

import app.core.net.RetrofitFactory
import app.valvirio.auth.AppUrls
import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * OAuth 请求：令牌、授权码、取消授权与应用的用户授权码；OAuth 地址未配置时为 null
 */
object AuthRequests {
    /**
     * Each call is a form-encoded POST relative to the OAuth base url, and the answer comes
     * wrapped in BaseData.
     */
    interface OAuthService {
        @FormUrlEncoded
        @POST("rest/oauth2/token")
        fun getToken(@FieldMap fields: Map<String, String>): Observable<BaseData<JsonObject>>

        @FormUrlEncoded
        @POST("rest/oauth2/authorize")
        fun getAuthCode(@Field("params") params: String): Observable<BaseData<JsonObject>>

        @FormUrlEncoded
        @POST("rest/oauth2/cancelauthorize")
        fun cancelAuthorize(@Field("params") params: String): Observable<BaseData<JsonObject>>

        /** The caller reads the answer as a map */
        @FormUrlEncoded
        @POST("common/getUserAuthCode")
        fun getUserAuthCode(@Field("params") params: String): Observable<BaseData<Map<String, Any>>>
    }

    /**
     * Fetched again on every call; no instance is kept in this object.
     */
    private fun service(): OAuthService? = RetrofitFactory.getService(AppUrls.getOauthRestUrl(), OAuthService::class.java)

    /**
     * 密码方式取令牌；params 为附加的表单字段
     */
    @JvmStatic
    fun getToken(userAccount: String?, password: String?, params: Map<String, String>?): Observable<BaseData<JsonObject>>? {
        val fields = HashMap<String, String>()
        params?.let { fields.putAll(it) }
        // The fixed fields are set after the extra ones, so params cannot override grant_type,
        // username or password.
        fields["grant_type"] = "password"
        // A null account or password is sent as an empty string rather than left out.
        fields["username"] = userAccount ?: ""
        fields["password"] = password ?: ""
        return service()?.getToken(fields)
    }

    /**
     * Sends an empty JSON object, {}, as the params field.
     */
    @JvmStatic
    fun getAuthCode(): Observable<BaseData<JsonObject>>? = service()?.getAuthCode(JsonObject().toString())

    @JvmStatic
    fun cancelAuthorize(): Observable<BaseData<JsonObject>>? = service()?.cancelAuthorize(JsonObject().toString())

    /**
     * 应用 appKey 的用户授权码
     */
    @JvmStatic
    fun getUserAuthCode(appKey: String?): Observable<BaseData<Map<String, Any>>>? {
        // The params field is a JSON object such as {"client_id":"k1"} for appKey k1; a null
        // appKey sends an empty client_id.
        return service()?.getUserAuthCode(JsonObject().apply { addProperty("client_id", appKey ?: "") }.toString())
    }
}
