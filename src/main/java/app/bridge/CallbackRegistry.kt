/*
 * Process-wide map in which both the key and the callback may be null.
 */
package app.bridge

import com.google.gson.JsonObject

object CallbackRegistry {
    val callbacks = HashMap<String?, ((JsonObject) -> Unit)?>()
}
