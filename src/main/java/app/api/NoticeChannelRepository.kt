/*
 * Pages through the notices of one configured channel and postpones single messages, both on the
 * message REST base URL. Each method returns null when RetrofitFactory gives no service; otherwise
 * it sends a JSON params string to the matching NoticeService route.
 */
package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import app.core.net.RetrofitFactory
import app.common.ConfigStore
import app.valvirio.auth.AppUrls
import io.reactivex.Observable

object NoticeChannelRepository {

    /**
     * Read from ConfigStore once, when the object is initialized; later config changes are not
     * picked up.
     */
    private val channelId: String = ConfigStore.getString("message-channel-id")

    fun getChannelNotices(currentPageIndex: Int, pageSize: Int): Observable<BaseData<JsonObject>>? {
        val noticeService = RetrofitFactory.getService(
                AppUrls.getMessageRestUrl(),
                NoticeService::class.java
        ) ?: return null
        val params = JsonObject()
        params.addProperty("currentpageindex", currentPageIndex)
        params.addProperty("channelid", channelId)
        // This route takes the size as pagesize, where MessageRepository sends currentpagesize.
        params.addProperty("pagesize", pageSize)
        return noticeService.listAllNotice(params.toString())
    }

    fun postponeMessage(messageGuid: String, delayMin: Int): Observable<BaseData<JsonObject>>? {
        val noticeService = RetrofitFactory.getService(
                AppUrls.getMessageRestUrl(),
                NoticeService::class.java
        ) ?: return null
        val params = JsonObject()
        params.addProperty("messageguid", messageGuid)
        params.addProperty("delaymin", delayMin)
        return noticeService.postponeNotice(params.toString())
    }
}
