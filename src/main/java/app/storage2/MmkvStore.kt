/*
 * Keeps string values under string keys in one MMKV instance per app id. The instance is opened in
 * multi-process mode, with the EC_-prefixed id passed both as its ID and as its third argument.
 * JSON objects are stored field by field, and replaceAll swaps the whole content for a new object.
 */
package app.storage2

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV

class MmkvStore(appId: String) {

    private val kv = MMKV.mmkvWithID(
        "EC_${appId}",
        MMKV.MULTI_PROCESS_MODE,
        "EC_${appId}"
    )

    companion object Factory {
        fun create(appid: String): MmkvStore {
            return MmkvStore(appid)
        }
    }

    /**
     * Objects and arrays are stored as their JSON text, and other elements go through asString, so
     * 5 is stored as "5" and a JSON null throws.
     */
    fun putAll(json: JsonObject) {
        for (key in json.keySet()) {
            val element = json.get(key)
            when {
                element.isJsonObject -> {
                    kv.encode(key, element.asJsonObject.toString())
                }
                element is JsonArray -> {
                    kv.encode(key, element.asJsonArray.toString())
                }
                else -> {
                    kv.encode(key, element.asString)
                }
            }
        }
    }

    fun getAllKeys(): Array<String> = kv.allKeys() ?: arrayOf()

    fun remove(key: String) {
        kv.remove(key)
    }

    fun clear() {
        kv.clear()
    }

    fun putString(key: String, value: String?) {
        kv.encode(key, value)
    }

    /**
     * A missing key reads back as an empty string.
     */
    fun getString(key: String): String {
        return kv.decodeString(key) ?: ""
    }

    /**
     * Clears everything first, so keys absent from json are gone afterwards; if putAll throws
     * midway, only keys written before the failure remain.
     */
    fun replaceAll(json: JsonObject) {
        clear()
        putAll(json)
    }
}
