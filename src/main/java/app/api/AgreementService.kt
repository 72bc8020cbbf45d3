package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import v.b0.c
import v.b0.e
import v.b0.o_2

/**
 * The params value is a JSON string. AgreementRepository sends an empty object.
 */
interface AgreementService {
    @o_2("system/getagreementversion")
    @e
    fun getAgreementVersion(@c("params") params: String): Observable<BaseData<JsonObject>>
}
