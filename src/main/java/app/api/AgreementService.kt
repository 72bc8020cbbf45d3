/*
 * Retrofit route, a form-encoded POST, that AgreementRepository uses to read the agreement
 * version, with the JSON request carried in one params field.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AgreementService {
    @POST("system/getagreementversion")
    @FormUrlEncoded
    fun getAgreementVersion(@Field("params") params: String): Observable<BaseData<JsonObject>>
}
