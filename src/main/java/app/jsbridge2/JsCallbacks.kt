/*
 * Lets bridge handlers answer through a (JsonObject) -> Unit callback by building an envelope with
 * JsResponseBuilder and invoking the callback once; JsCallbacks forwards to these extensions for
 * callers holding the callback as a value.
 */
package app.jsbridge2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun ((JsonObject) -> Unit).invokeSuccess(result: JsonElement? = null) {
    this(JsResponseBuilder.success(result))
}

fun ((JsonObject) -> Unit).invokeSuccessWithMessage(result: JsonElement?, msg: String?) {
    this(JsResponseBuilder.successWithMessage(result, msg))
}

fun ((JsonObject) -> Unit).invokeError(msg: String?) {
    // A null message becomes an empty string because error takes a non-null one.
    this(JsResponseBuilder.error(msg ?: ""))
}

fun ((JsonObject) -> Unit).invokeEmptyResult(msg: String = "") {
    this(JsResponseBuilder.emptyResult(msg))
}

/**
 * The same responses for callers that pass the callback as an argument.
 */
object JsCallbacks {
    fun invokeSuccess(cb: (JsonObject) -> Unit, respData: JsonElement? = null) = cb.invokeSuccess(respData)

    fun invokeError(cb: (JsonObject) -> Unit, msg: String?) = cb.invokeError(msg)

    fun invokeEmptyResult(cb: (JsonObject) -> Unit) = cb.invokeEmptyResult()

    /**
     * Done is a plain success with an empty result object.
     */
    fun invokeDone(cb: (JsonObject) -> Unit) = cb.invokeSuccess()
}
