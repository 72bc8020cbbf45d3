/*
 * Fetches the agreement version from the platform REST base URL, posting an empty JSON object as
 * params, and returns null when RetrofitFactory supplies no service.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import app.core.net.RetrofitFactory
import app.valvirio.auth.AppUrls
import io.reactivex.Observable

object AgreementRepository {

    fun getAgreementVersion(): Observable<BaseData<JsonObject>>? {
        val agreementService = RetrofitFactory.getService(
                AppUrls.getPlatformRestUrl(),
                AgreementService::class.java
        ) ?: return null

        val params = JsonObject().toString()
        return agreementService.getAgreementVersion(params)
    }
}
