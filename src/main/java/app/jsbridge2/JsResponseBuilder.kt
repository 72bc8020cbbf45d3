/*
 * Builds the JSON envelopes bridge callbacks return: code 1 with msg and result for success, code
 * 0 with only msg for errors. A missing result or message is replaced by an empty object or empty
 * string, so success envelopes always carry both fields.
 */
package app.jsbridge2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object JsResponseBuilder {
    fun success(result: JsonElement? = null): JsonObject {
        return JsonObject().apply {
            addProperty("code", 1)
            addProperty("msg", "")
            add("result", result ?: JsonObject())
        }
    }

    fun successWithMessage(result: JsonElement?, msg: String?): JsonObject {
        return JsonObject().apply {
            addProperty("code", 1)
            addProperty("msg", msg ?: "")
            add("result", result ?: JsonObject())
        }
    }

    fun error(msg: String): JsonObject {
        return JsonObject().apply {
            addProperty("code", 0)
            addProperty("msg", msg)
        }
    }

    fun emptyResult(msg: String?): JsonObject {
        return JsonObject().apply {
            addProperty("code", 1)
            addProperty("msg", msg ?: "")
            add("result", JsonObject())
        }
    }
}
