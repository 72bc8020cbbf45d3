/*
 * Fetches the tab list from the server and stores its "tablist" JSON as a string through
 * LoginStateManager. It reports the outcome in tabListLiveData: true once any successful response
 * arrives, false on error. The subscription is tied to this view model through autoDispose.
 */
package app.tab

import androidx.lifecycle.MutableLiveData
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import service.locator.ServiceLocator
import app.ui.loading.LoadingViewModel
import app.valvirio.auth.LoginStateManager
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import com.uber.autodispose.autoDispose

class TabListViewModel : LoadingViewModel() {
    private val commonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)
    val tabListLiveData = MutableLiveData<Boolean>()
    fun loadTabList() {
        SystemApiCall.getTabList()
            .compose(RxSchedulers.switchSchedulers())
            .withLoadingCount()
            .autoDispose(this)
            .subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    if (result != null) {
                        if (result.has("tablist")) {
                            // Calling toString on the JsonElement serializes it back to JSON text,
                            // so the stored value is the raw JSON of the array.
                            val tabListStr = result["tablist"].toString()
                            LoginStateManager.saveTabList(tabListStr)
                        }
                    }
                    // This is set even when the response is null or has no "tablist": it means the
                    // call completed, not that tabs were saved.
                    tabListLiveData.value = true
                }

                override fun onError(code: Int, errorMsg: String, info: JsonObject) {
                    tabListLiveData.value = false
                }
            })
    }
}
