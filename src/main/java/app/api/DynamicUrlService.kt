package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import v.b0.c
import v.b0.e
import v.b0.o_2
import v.b0.y_2

/**
 * The target is given per call as url instead of being fixed on the method.
 */
interface DynamicUrlService {
    @o_2
    @e
    fun postToUrl(@y_2 url: String, @c("params") params: String): Observable<BaseData<JsonObject>>
}
