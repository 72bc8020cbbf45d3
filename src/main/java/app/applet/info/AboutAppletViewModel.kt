package app.applet.info

import androidx.lifecycle.viewModelScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.network.domain.ECAboutAppletEntity
import com.google.gson.JsonObject
import app.network.NetworkClient
import app.ui.loading.LoadingViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

open class AboutAppletViewModel : LoadingViewModel() {

    // ------------------------ 关于应用的详情 ------------------------

    private val aboutDetail: SingleLiveData<ECAboutAppletEntity> = SingleLiveData()

    val aboutLiveData: SingleLiveData<ECAboutAppletEntity> get() = aboutDetail

    fun loadAboutDetails(appguid: String) {
        viewModelScope.launch {
            // Request body is a JSON object with a single applicationguid field.
            flow {
                val json = JsonObject()
                json.addProperty("applicationguid", appguid)
                emit(NetworkClient.api.getApplicationDetail(json))
            }.catch { cause ->
                errorLiveData.l(Exception(cause.message))
            }.collect {
                // Only the custom part of the response is published; a failure instead reaches
                // errorLiveData wrapped with just its message.
                aboutLiveData.l(it.custom)
            }
        }
    }
}
