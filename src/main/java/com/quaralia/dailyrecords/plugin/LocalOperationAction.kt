package com.quaralia.dailyrecords.plugin

import android.content.Context
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.quaralia.dailyrecords.Records
import com.quaralia.dailyrecords.model.WriteAction

/**
 * The dailyrecords plugin's local actions, by "method": "write" queues a record ("type" is its
 * flag, "log" its text, "typeName" the name of a custom kind), "flush" writes and uploads now,
 * "upload" sends the kept files.
 */
open class LocalOperationAction {

    fun invoke(context: Context?, params: Map<String, String?>?, callback: ResponseCallback<JsonObject?>?) {
        when (params?.get("method")) {
            "write" -> {
                val flag = params["type"]?.toIntOrNull()
                if (flag == null) {
                    callback?.onFailure(-1, "type must be a number", null)
                    return
                }
                Records.write(WriteAction(flag, params["log"], params["typeName"]))
            }
            "flush" -> Records.flush()
            "upload" -> Records.upload()
            else -> {
                callback?.onFailure(-1, "unknown method: " + params?.get("method"), null)
                return
            }
        }
        callback?.onResponse(JsonObject())
    }
}
