/*
 * Requests help-center notices and marks them visited, both against the help-center base URL. Each
 * call builds a JSON params object, adds the business REST URL from the common-info provider as
 * getuserurl, and returns null when no service can be created.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.core.net.RetrofitFactory
import app.valvirio.auth.AppUrls
import io.reactivex.Observable
import service.locator.ServiceLocator

object MessageRepository {

    /**
     * Looked up once, when the object is first initialized, and shared by both calls.
     */
    private val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    fun getMessageList(currentPageIndex: Int, currentPageSize: Int, unread: Int): Observable<BaseData<JsonObject>>? {
        val helpService = RetrofitFactory.getService(
                AppUrls.getHelpCenterUrl(),
                HelpService::class.java
        ) ?: return null
        val params = JsonObject()
        // Paging is by page index and page size; unread is sent exactly as given, with no range
        // check.
        params.addProperty("currentpageindex", currentPageIndex)
        params.addProperty("currentpagesize", currentPageSize)
        params.addProperty("unread", unread)
        params.addProperty("getuserurl", commonInfoProvider.getBusinessRestUrl())
        return helpService.getHelpNoticeList(params.toString())
    }

    fun markMessagesVisited(guids: JsonArray, visitType: String, categoryType: Int): Observable<BaseData<JsonObject>>? {
        val helpService = RetrofitFactory.getService(
                AppUrls.getHelpCenterUrl(),
                HelpService::class.java
        ) ?: return null
        val params = JsonObject()
        // add rather than addProperty, so guids is nested as a JSON array inside params instead of
        // being sent as a string.
        params.add("guids", guids)
        params.addProperty("visittype", visitType)
        params.addProperty("categorytype", categoryType)
        params.addProperty("getuserurl", commonInfoProvider.getBusinessRestUrl())
        return helpService.markHelpVisited(params.toString())
    }
}
