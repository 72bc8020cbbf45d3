/*
 * Reports the maintenance notices currently held in NoticeManager as visited, and only for a
 * logged-in user. markNoticesRead collects the notice ids into a JsonArray, clears the shared
 * list, and then sends the ids through MessageRepository. The callback ignores both success and
 * error.
 */
package app.dialog

import androidx.lifecycle.ViewModel
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import service.locator.ServiceLocator
import app.api.MessageRepository
import app.valvirio.auth.NoticeManager
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers

open class MaintenanceViewModel: ViewModel() {
    val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    fun markNoticesRead() {
        // When the user is logged out or there are no notices, the method returns at once and the
        // list is left in place.
        if (!commonInfoProvider.isLogin) return
        val maintenances = NoticeManager.maintenances ?: return
        val ids = JsonArray()
        maintenances.forEach {
            ids.add(it.id)
        }
        // The list is cleared before the request is sent, so a failed request does not bring the
        // notices back.
        NoticeManager.maintenances = null
        MessageRepository
            .markMessagesVisited(ids, "0", 1)
            ?.compose(RxSchedulers.switchSchedulers())
            ?.subscribe(MarkNoticesReadCallback())
    }

    class MarkNoticesReadCallback: ResultCallback<JsonObject>() {
        override fun onError(errorCode: Int, errorMsg: String, info: JsonObject) {}

        override fun onSuccess(bean: JsonObject?) {}
    }
}
