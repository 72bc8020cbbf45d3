package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.quaralia.valvirio.data.restapi.domain.WplAuthAppInfoBean
import com.google.gson.JsonObject
import io.reactivex.Observable
import v.b0.c
import v.b0.e
import v.b0.o_2

/**
 * Each method sends its JSON-encoded arguments as the single "params" value. Paths are relative to
 * the base URL the repository picks.
 */
interface AuthService {
    @o_2("system/getappinfobyappkey")
    @e
    fun getAppInfoByAppKey(@c("params") params: String): Observable<BaseData<WplAuthAppInfoBean>>

    @o_2("common/getUserAuthToken")
    @e
    fun getUserAuthToken(@c("params") params: String): Observable<BaseData<JsonObject>>

    @o_2("common/getUserAuthCode")
    @e
    fun getUserAuthCode(@c("params") params: String): Observable<BaseData<JsonObject>>
}
