package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import v.b0.c
import v.b0.e
import v.b0.o_2

/**
 * Portal tab and catalog tab lookups share this endpoint. The params value is serialized JSON.
 */
interface MergeAppService {
    @o_2("system/getmergestartappinfo")
    @e
    fun getMergeStartAppInfo(@c("params") params: String?): Observable<BaseData<JsonObject>>
}
