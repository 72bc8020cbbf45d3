/*
 * Loads app info and an auth code for a client id through AuthRepository, and publishes the
 * results through two single-event LiveData fields. Each load composes the repository's Rx call
 * with scheduler switching, loading-count tracking and auto-disposal tied to this view model, then
 * subscribes a ResultCallback. loadAppInfo reports failures as an ApiException on the inherited
 * errorLiveData. loadAuthCode instead reports every outcome, including early exits and errors, as
 * a WplAuthResultBean on authResult, so observers read success and failure from one stream.
 */
package app.auth3

import android.text.TextUtils
import com.quaralia.app.R
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.valvirio.data.restapi.domain.WplAuthAppInfoBean
import com.quaralia.valvirio.features.auth.bean.WplAuthResultBean
import com.google.gson.JsonObject
import app.api.AuthRepository
import app.common.AppContext
import app.net.exception.ApiException
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.ui.loading.LoadingViewModel
import com.uber.autodispose.AutoDispose

class WplAuthViewModel: LoadingViewModel() {
    val appInfoData = SingleLiveData<WplAuthAppInfoBean>()

    val authResult = SingleLiveData<WplAuthResultBean>()

    fun loadAppInfo(clientId: String) {
        // When the repository returns no call, an ApiException with code -1 and an empty message
        // is posted and nothing is subscribed.
        val call = AuthRepository.getAppInfo(clientId) ?: run {
            errorLiveData.value = ApiException(-1, "")
            return
        }
        call.compose(RxSchedulers.switchSchedulers())
            ?.withLoadingCount()
            ?.`as`(AutoDispose.autoDisposable(this))
            ?.subscribe(object : ResultCallback<WplAuthAppInfoBean>() {
                override fun onError(errorCode: Int, errorMsg: String, jsonObject: JsonObject) {
                    errorLiveData.value = ApiException(errorCode, errorMsg)
                }

                override fun onSuccess(bean: WplAuthAppInfoBean?) {
                    // A successful response without a body is treated as an error with code -1
                    // rather than posting null to appInfoData.
                    if (bean == null) {
                        errorLiveData.value = ApiException(-1, "")
                        return
                    }
                    appInfoData.value = bean
                }
            })
    }

    fun loadAuthCode(clientId: String) {
        // An empty clientId yields code 1001 with a warning string, and no request is sent.
        if (TextUtils.isEmpty(clientId)) {
            authResult.value =
                WplAuthResultBean(1001, AppContext.application.getString(R.string.wpl_auth_warn_clientid_null), null)
            return
        }

        val call = AuthRepository.getUserAuthCode(clientId)
            ?: run {
                authResult.value =
                    WplAuthResultBean(-1, AppContext.application.getString(R.string.wpl_warn_undown), null)
                return
            }

        call.compose(RxSchedulers.switchSchedulers())
            .withLoadingCount()
            .`as`(AutoDispose.autoDisposable(this))
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onError(errorCode: Int, errorMsg: String, jsonObject: JsonObject) {
                    authResult.value =
                        WplAuthResultBean(code = errorCode, errorMsg = errorMsg, authCode = null)
                }

                override fun onSuccess(bean: JsonObject?) {
                    // The value is kept only when "authcode" is a JSON primitive, so a null body,
                    // a missing field or an object or array value all become null and fall through
                    // to the -1 result.
                    val authCode = bean?.get("authcode")?.takeIf { it.isJsonPrimitive }?.asString
                    if (authCode.isNullOrEmpty()) {
                        authResult.value = WplAuthResultBean(
                            -1, AppContext.application.getString(R.string.wpl_warn_undown), null)
                    } else {
                        // Code 1 marks success, with a null message; for example
                        // {"authcode":"abc"} gives WplAuthResultBean(1, null, "abc").
                        authResult.value = WplAuthResultBean(1, null, authCode)
                    }
                }
            })
    }
}
