/*
 * Fetches merged start-app information with one form-encoded POST; PortalRepository calls it for
 * both portal tabs and catalog tabs.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MergeAppService {
    @POST("system/getmergestartappinfo")
    @FormUrlEncoded
    fun getMergeStartAppInfo(@Field("params") params: String?): Observable<BaseData<JsonObject>>
}
