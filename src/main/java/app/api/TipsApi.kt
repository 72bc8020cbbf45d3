/*
 * Posts the value stored in ConfigStore under "tipsParams", as the "typestr" field, to the tips
 * URL.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import app.common.ConfigStore
import app.valvirio.auth.AppUrls
import io.reactivex.Observable
import app.core.net.RetrofitFactory

object TipsApi {

    fun fetchTips(): Observable<BaseData<JsonObject>>? {
        val url = AppUrls.getTipsUrl()
        val service = RetrofitFactory.createService(url, DynamicUrlService::class.java) ?: return null
        val json = JsonObject().apply { addProperty("typestr", ConfigStore.getString("tipsParams")) }.toString()
        // The same URL serves both as the Retrofit base and as the explicit target of the post.
        return service.postToUrl(url, json)
    }
}
