package app.base.sso.operation

import android.content.Context
import app.auth2.TokenManager
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject

/**
 * The sso plugin's server operation, on the app's token manager: getToken (loginid, password,
 * authcode; the other parameters, such as a login page's extvalue, go with the token request),
 * refreshToken (isautologout; isforce "1" refreshes even a valid token), cancelToken
 * and getAuthCode.
 */
open class SsoServerOperation {

    open fun getSsoModel(): TokenManager = TokenManager.getInstance()

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<JsonObject>?) {
        val model = getSsoModel()
        when (params?.get("method")) {
            "getToken" -> {
                model.setExtraParams(params - listOf("method", "loginid", "password", "authcode"))
                model.getToken(context, params["loginid"], params["password"], params["authcode"], callback)
            }
            "refreshToken" -> {
                val autoLogout = params["isautologout"] == "1"
                if (params["isforce"] == "1") {
                    model.refreshToken(autoLogout, callback)
                } else {
                    model.refreshTokenIfExpires(autoLogout, callback)
                }
            }
            "cancelToken" -> model.cancelAuthorize(callback)
            "getAuthCode" -> model.getAuthCode(callback)
            else -> callback?.onFailure(-1, "unknown method: " + params?.get("method"), null)
        }
    }
}
