/*
 * Declares Retrofit routes for login, password and verification-code flows and for identity and
 * unit lookups. Every route is a form-encoded POST carrying one params field. The paths mix the
 * oauth2mem, mem and frame/mobileappclient prefixes, so the base URL a caller resolves this
 * interface against decides which server receives each request.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {
    @POST("oauth2mem/getloginparams")
    @FormUrlEncoded
    fun getLoginParams(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("frame/mobileappclient/mobilelogin")
    @FormUrlEncoded
    fun mobileLogin(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("oauth2mem/updateuserpassword")
    @FormUrlEncoded
    fun updatePassword(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("mem/getoulist")
    @FormUrlEncoded
    fun getOuList(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("oauth2mem/getmobile")
    @FormUrlEncoded
    fun getMobile(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("oauth2mem/checkmemmessagecode")
    @FormUrlEncoded
    fun checkMessageCode(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("mem/getisskipcheckidentity")
    @FormUrlEncoded
    fun isSkipCheckIdentity(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("mem/getidentitylist")
    @FormUrlEncoded
    fun getIdentityList(@Field("params") params: JsonObject): Observable<BaseData<JsonObject>>

    @POST("oauth2mem/sendmemmessagecode")
    @FormUrlEncoded
    fun sendMessageCode(@Field("params") params: String): Observable<BaseData<JsonObject>>
}
