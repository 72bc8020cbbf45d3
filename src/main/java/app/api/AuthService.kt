/*
 * Authentication routes, each a form-encoded POST with one params field holding a JSON string;
 * AuthRepository resolves them against the platform or OAuth base URL depending on the call.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.quaralia.valvirio.data.restapi.domain.WplAuthAppInfoBean
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthService {
    @POST("system/getappinfobyappkey")
    @FormUrlEncoded
    fun getAppInfoByAppKey(@Field("params") params: String): Observable<BaseData<WplAuthAppInfoBean>>

    @POST("common/getUserAuthToken")
    @FormUrlEncoded
    fun getUserAuthToken(@Field("params") params: String): Observable<BaseData<JsonObject>>

    @POST("common/getUserAuthCode")
    @FormUrlEncoded
    fun getUserAuthCode(@Field("params") params: String): Observable<BaseData<JsonObject>>
}
