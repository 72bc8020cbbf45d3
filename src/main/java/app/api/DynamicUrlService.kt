/*
 * Posts a JSON params string to a URL given on each call; the @Url parameter takes the place of a
 * route fixed in the annotation.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface DynamicUrlService {
    @POST
    @FormUrlEncoded
    fun postToUrl(@Url url: String, @Field("params") params: String): Observable<BaseData<JsonObject>>
}
