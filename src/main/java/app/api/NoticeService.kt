/*
 * Notice-channel routes for listing a channel's notices and postponing one notice; their relative
 * paths resolve against the message REST base URL that NoticeChannelRepository passes in.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NoticeService {
    @POST("listallnotice_v7")
    @FormUrlEncoded
    fun listAllNotice(@Field("params") params: String?): Observable<BaseData<JsonObject>>

    @POST("noticelater_v7")
    @FormUrlEncoded
    fun postponeNotice(@Field("params") params: String?): Observable<BaseData<JsonObject>>
}
