/*
 * Requests merged start-app data for a portal tab or a catalog tab, both through the single
 * MergeAppService route on the platform REST base URL. The two methods differ only in whether
 * catalogguid is sent, and each returns null when no service can be built.
 */
package app.api

import android.text.TextUtils
import app.core.net.RetrofitFactory
import app.valvirio.auth.AppUrls
import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable

object PortalRepository {

    fun getPortalTabs(portalGuid: String, tabGuid: String): Observable<BaseData<JsonObject>>? {
        val mergeAppService = RetrofitFactory.getService(
                AppUrls.getPlatformRestUrl(),
                MergeAppService::class.java
        ) ?: return null

        val params = JsonObject()
        // An empty portalGuid leaves the portalguid key out of the JSON entirely, while tabguid is
        // sent even when it is empty.
        if (!TextUtils.isEmpty(portalGuid)) {
            params.addProperty("portalguid", portalGuid)
        }
        params.addProperty("tabguid", tabGuid)
        return mergeAppService.getMergeStartAppInfo(params.toString())
    }

    fun getCatalogTabs(portalGuid: String, catalogGuid: String, tabGuid: String): Observable<BaseData<JsonObject>>? {
        val mergeAppService = RetrofitFactory.getService(
                AppUrls.getPlatformRestUrl(),
                MergeAppService::class.java
        ) ?: return null

        val params = JsonObject()
        if (!TextUtils.isEmpty(portalGuid)) {
            params.addProperty("portalguid", portalGuid)
        }
        params.addProperty("catalogguid", catalogGuid)
        params.addProperty("tabguid", tabGuid)
        return mergeAppService.getMergeStartAppInfo(params.toString())
    }
}
