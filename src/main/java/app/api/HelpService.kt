package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import v.b0.c
import v.b0.e
import v.b0.o_2

/**
 * These are help-centre notice calls. Both take the JSON string that MessageRepository builds.
 */
interface HelpService {
    @o_2("helpcenter/help_noticelist")
    @e
    fun getHelpNoticeList(@c("params") params: String?): Observable<BaseData<JsonObject>>

    @o_2("helpcenter/help_visitread")
    @e
    fun markHelpVisited(@c("params") params: String?): Observable<BaseData<JsonObject>>
}
