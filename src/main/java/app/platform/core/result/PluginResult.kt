package app.platform.core.result

import com.google.gson.JsonObject

/**
 * The outcome of a plugin call made synchronously: the answer, or the error it reported.
 */
class PluginResult<T> {
    var data: T? = null
    var errorCode = 0
        private set
    var errorMessage: String? = null
        private set
    var errorObject: JsonObject? = null
        private set
    private var failed = false

    val isSuccess: Boolean
        get() = !failed

    fun setError(code: Int, message: String?, error: JsonObject?) {
        failed = true
        errorCode = code
        errorMessage = message
        errorObject = error
    }
}
