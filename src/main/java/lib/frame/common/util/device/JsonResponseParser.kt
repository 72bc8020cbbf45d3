/*
 * Bridges Gson to org.json by printing the Gson tree as text and parsing that text again.
 */
package lib.frame.common.util.device

import com.google.gson.JsonObject
import org.json.JSONObject

object JsonResponseParser {
    /**
     * Gson 对象转 org.json 对象；null 得到空对象
     */
    @JvmStatic
    fun toJsonObject(json: JsonObject?): JSONObject = JSONObject(json?.toString() ?: "{}")
}
