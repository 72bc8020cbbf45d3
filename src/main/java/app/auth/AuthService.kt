/*
 * Declares three form-encoded POST endpoints, each taking a JSON string in the "params" field and
 * emitting a BaseData-wrapped JsonObject. The paths are relative, so they resolve against the base
 * URL the service was created with, which AuthApi2 chooses per call.
 */
package app.auth

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 授权相关 REST 接口。
 *
 * 统一封装 getSignature、getUserAuthCode 以及 Soa 版本的授权接口。
 */
interface AuthService {
    @FormUrlEncoded
    @POST("system/signature")
    fun getSignature(@Field("params") params: String?): Observable<BaseData<JsonObject>>

    @FormUrlEncoded
    @POST("common/getUserAuthCode")
    fun getUserAuthCode(@Field("params") params: String?): Observable<BaseData<JsonObject>>

    @FormUrlEncoded
    @POST("frame/getuserauthcode")
    fun getUserAuthCodeSoa(@Field("params") params: String?): Observable<BaseData<JsonObject>>
}
