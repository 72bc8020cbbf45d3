package app.core.base.common.util

import com.google.gson.JsonObject

object JsonHelper {
    /**
     * The member [key] of [json] as text: a string as it is, an object or array as JSON; "" when
     * the member is missing or null.
     */
    @JvmStatic
    fun parseJsonObject(json: JsonObject?, key: String): String {
        val element = json?.get(key) ?: return ""
        return when {
            element.isJsonNull -> ""
            element.isJsonPrimitive -> element.asString
            else -> element.toString()
        }
    }
}
