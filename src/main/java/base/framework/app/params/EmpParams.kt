package base.framework.app.params

import app.common.ConfigStore
import com.google.gson.JsonObject

/**
 * The platform's EMP parameters ("business-rest-url", "oauth-client-id", ...): each is kept in
 * ConfigStore under its own name, where the app's configuration reads it.
 */
class EmpParams {
    fun setCustomParams(params: JsonObject?) {
        params?.entrySet()?.forEach { (key, value) ->
            ConfigStore.putString(key, if (value.isJsonPrimitive) value.asString else value.toString())
        }
    }
}
