package app.portal

import app.common.ConfigStore
import com.google.gson.JsonObject

/**
 * Applies the province platform's start parameters: those of the chosen area (the object under
 * the stored area code, else the whole set) are kept as "ejs_<name>" settings.
 */
class BztParamsHandler {

    fun saveParams(bztParams: JsonObject) {
        val area = ConfigStore.getString("ejs_areacode")
        val chosen = bztParams.get(area)?.takeIf { area.isNotEmpty() && it.isJsonObject }?.asJsonObject ?: bztParams
        for ((name, value) in chosen.entrySet()) {
            if (value.isJsonPrimitive) {
                ConfigStore.putString("ejs_$name", value.asString)
            }
        }
    }
}
