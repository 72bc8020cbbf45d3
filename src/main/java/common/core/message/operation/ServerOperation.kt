package common.core.message.operation

import android.content.Context
import app.common.AppContext
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.quaralia.message.service.MessageMqttService
import plugin.operation.PlatformCall

/**
 * The message plugin's server operation: every method (updateDeviceNum, getHistoryMsgByStatus,
 * getStatus, setStatusByMessageguid, deleteMsgByMsgGuid, deleteMsgByTypeId, setMsgTop, ...) is the
 * server's message/{method}. Registering a device number also starts the message service (MQTT),
 * and clearing it, or unRegisterMqttPush, stops it.
 */
open class ServerOperation {

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<in JsonObject>?) {
        val ctx = context ?: AppContext.application
        when (params?.get("method")) {
            "unRegisterMqttPush" -> {
                MessageMqttService.stopService(ctx)
                callback?.onResponse(JsonObject())
            }
            "updateDeviceNum" -> PlatformCall.post("message", params, object : ResponseCallback<JsonObject> {
                override fun onResponse(response: JsonObject?) {
                    if (params["devicenumber"] == "clean") {
                        MessageMqttService.stopService(ctx)
                    } else {
                        MessageMqttService.startService(ctx)
                    }
                    callback?.onResponse(response ?: JsonObject())
                }

                override fun onFailure(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
                    callback?.onFailure(errorCode, errorMessage, errorObject)
                }
            })
            else -> PlatformCall.post("message", params ?: emptyMap(), callback)
        }
    }
}
