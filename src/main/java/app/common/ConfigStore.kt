/*
 * Wraps one multi-process MMKV store with the ID config, and turns null or empty values into empty
 * strings on both read and write.
 */
package app.common

import com.tencent.mmkv.MMKV

object ConfigStore {
    val configStore: MMKV = MMKV.mmkvWithID("config", MMKV.MULTI_PROCESS_MODE, "config")!!


    fun remove(key: String?) {
        // Null or empty keys are skipped rather than passed to MMKV.
        if (!key.isNullOrEmpty()) {
            configStore.remove(key)
        }
    }

    fun getString(key: String?): String {
        return configStore.decodeString(key, "") ?: ""
    }

    fun putString(key: String, value: String?): Boolean {
        return configStore.encode(key, if(value.isNullOrEmpty()) "" else value)
    }
}
