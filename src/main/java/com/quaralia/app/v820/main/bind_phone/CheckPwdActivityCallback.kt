package com.quaralia.app.v820.main.bind_phone

import com.quaralia.app.R
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import app.network.callback.ResultCallback
import app.common.AppContext

/**
 * Adapts ResultCallback to ResponseCallback. A null success body is reported as failure -1 with
 * the data_error message. With a null callback, all results are dropped.
 */
class CheckPwdActivityCallback(private val callback: ResponseCallback<JsonObject>?) : ResultCallback<JsonObject>() {
    override fun onSuccess(result: JsonObject?) {
        result?.let {
            callback?.onResponse(it)
        } ?: run {
            onError(-1, AppContext.getApplication().getString(R.string.data_error), result)
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
        callback?.onFailure(errorCode, errorMessage, errorObject)
    }
}
