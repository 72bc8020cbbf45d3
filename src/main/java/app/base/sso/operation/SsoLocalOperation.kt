/*
 * Answers the sso plugin's local calls, chosen by the "method" parameter. A login token can be
 * parsed and saved in the token manager, read back from the common-info provider, or refreshed
 * through the token manager, and the token manager can be destroyed. A missing or unknown method
 * fails with code -1.
 */
package app.base.sso.operation

import android.content.Context
import app.auth2.TokenManager
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

/**
 * The sso plugin's local operation: saveToken (the token JSON of an SMS or code login in
 * "smslogintoken"), getToken (the stored token), getLatestToken (refreshed when expired) and
 * destroySsoModel.
 */
open class SsoLocalOperation {

    open fun getSsoModel(): TokenManager = TokenManager.getInstance()

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<JsonObject>) {
        when (params?.get("method")) {
            "saveToken" -> {
                val text = params["smslogintoken"]
                val token = try {
                    // Text that is not a JSON object makes parsing throw; the exception is caught,
                    // so such text fails the same way as an empty token.
                    if (text.isNullOrEmpty()) null else JsonParser.parseString(text).asJsonObject
                } catch (e: Exception) {
                    null
                }
                // A token without "access_token" is refused, e.g. {"refresh_token":"x"}.
                if (token == null || !token.has("access_token")) {
                    callback.onFailure(-1, "token is empty", null)
                    return
                }
                getSsoModel().saveToken(token)
                callback.onResponse(token)
            }
            "getToken" -> {
                val stored = ServiceLocator.getService(ICommonInfoProvider::class.java).token
                // The provider's token is turned into text and parsed again, which gives the
                // caller a separate JsonObject.
                callback.onResponse(JsonParser.parseString(stored.toString()).asJsonObject)
            }
            "getLatestToken" -> getSsoModel().getLatestToken(callback)
            "destroySsoModel" -> {
                TokenManager.destroySsoModel()
                callback.onResponse(JsonObject())
            }
            else -> callback.onFailure(-1, "unknown method: " + params?.get("method"), null)
        }
    }
}
