package app.cache

import app.common.ConfigStore
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

/**
 * Keeps server answers and page state across starts, as text in the config store.
 */
object CacheStore {

    @JvmStatic
    fun saveString(key: String, value: String?) {
        ConfigStore.putString(key, value)
    }

    @JvmStatic
    fun saveJson(key: String, value: JsonElement?) {
        ConfigStore.putString(key, value?.toString())
    }

    /** Stores [value] as JSON; [serializeNulls] keeps members whose value is null. */
    @JvmStatic
    fun saveObject(key: String, value: Any?, serializeNulls: Boolean) {
        val builder = GsonBuilder()
        if (serializeNulls) builder.serializeNulls()
        ConfigStore.putString(key, if (value == null) null else builder.create().toJson(value))
    }

    @JvmStatic
    fun isEmpty(key: String): Boolean = ConfigStore.getString(key).isEmpty()
}
