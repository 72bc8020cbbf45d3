package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import v.b0.c
import v.b0.e
import v.b0.o_2

/**
 * These are channel notice calls. The params value is the JSON string built by
 * NoticeChannelRepository.
 */
interface NoticeService {
    @o_2("listallnotice_v7")
    @e
    fun listAllNotice(@c("params") params: String?): Observable<BaseData<JsonObject>>

    @o_2("noticelater_v7")
    @e
    fun postponeNotice(@c("params") params: String?): Observable<BaseData<JsonObject>>
}
