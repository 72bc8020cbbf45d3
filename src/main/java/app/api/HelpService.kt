/*
 * Help-center routes that MessageRepository resolves against the help-center base URL: one lists
 * notices, the other records notices as visited, both taking a JSON params string.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HelpService {
    @POST("helpcenter/help_noticelist")
    @FormUrlEncoded
    fun getHelpNoticeList(@Field("params") params: String?): Observable<BaseData<JsonObject>>

    @POST("helpcenter/help_visitread")
    @FormUrlEncoded
    fun markHelpVisited(@Field("params") params: String?): Observable<BaseData<JsonObject>>
}
