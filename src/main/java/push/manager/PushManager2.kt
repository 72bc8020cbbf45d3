/*
 * Manages push registration. It asks the push provider for tokens, caches them and an on/off
 * status in AppConfig, and sends the vendor token to the message plugin's server operation when
 * that plugin is enabled. register and registerWithHuawei both lead into updateDeviceNumber, and
 * its result sets the stored status. The status key becomes "1" only after the server accepts a
 * non-empty token. registerWithHuawei skips a new provider registration while that status is "1"
 * and reuses the cached tokens instead.
 */
package push.manager

import android.content.Context
import android.text.TextUtils
import lib.core.frame.common.helper.ConfigManager
import app.push.channel.PushChannelFactory
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.push.service.provider.IPushManagerProvider
import com.google.gson.JsonObject
import app.common.AppContext
import app.core.callback.ResponseCallback
import app.settings.AppConfig
import service.locator.ServiceLocator

/**
 * 推送工具类
 */
object PushManager2 {

    const val STATUS_KEY = "pushStatus"
    const val HUAWEI_TOKEN_KEY = "pushTokenHw"
    const val OTHER_TOKEN_KEY = "pushTokenOther"
    /**
     * Looked up once, when the object is first used. It is null when no implementation is found,
     * and every call on it is then skipped.
     */
    @JvmField
    val provider = ServiceLocator.findService(IPushManagerProvider::class.java)

    val huaweiTokenKey: String
        get() = HUAWEI_TOKEN_KEY

    val otherTokenKey: String
        get() = OTHER_TOKEN_KEY

    val statusKey: String
        get() = STATUS_KEY

    fun initialize(context: Context) {
        provider?.init(context)
    }

    fun registerPush(context: Context, registerCallback: ResponseCallback<JsonObject?>?) {
        register(context, registerCallback)
    }

    fun setNotificationEnabled(registerCallback: ResponseCallback<JsonObject?>?, status: Boolean?) {

        // The status is reset first, so the next registerWithHuawei call does a fresh registration
        // whatever status is passed here.
        AppConfig.setConfigValue(STATUS_KEY, "0")
        // Only the disabling path clears the server-side device number and reaches
        // registerCallback.
        if (status == false) {
            if (ConfigManager.getInstance().pluginEnable("message")) {
                updateDeviceNumber("", registerCallback)
            }
        }
        provider?.setEnabled(status)

    }

    fun registerWithHuawei(context: Context, registerCallback: ResponseCallback<JsonObject?>?) {
        // Status "1" means the server already accepted a token, so the cached token is sent again
        // instead of calling the provider.
        if (TextUtils.equals("1", AppConfig.getConfigValue(STATUS_KEY))) {
            val pushToken = AppConfig.getConfigValue(HUAWEI_TOKEN_KEY)
            if (ConfigManager.getInstance().pluginEnable("message") && !TextUtils.isEmpty(pushToken)) {
                updateDeviceNumber(pushToken, registerCallback)
            } else {
                registerCallback?.onResponse(null)
            }
            // The secondary token is passed to the push channel whether or not the vendor token
            // was sent.
            val otherToken = AppConfig.getConfigValue(OTHER_TOKEN_KEY)
            if (!TextUtils.isEmpty(otherToken)) {
                PushChannelFactory.pushChannel?.onTokenReceived(context, otherToken)
            }
        } else {
            register(context, registerCallback)
        }
    }

    fun setDebugMode(enable: Boolean) {
        provider?.setDebugMode(enable)
    }


    fun updateDeviceNumber(token: String?, registerCallback: ResponseCallback<JsonObject?>?) {
        val params: MutableMap<String, String> = HashMap()
        params["method"] = "updateDeviceNum"
        // A null or empty token is sent as "clean", which is how the disabling path clears the
        // device number.
        params["devicenumber"] = if (token.isNullOrEmpty()) "clean" else token
        PluginRouter.getInstance().callByPath(AppContext.application, "message.provider.serverOperation", params, object : ResponseCallback<JsonObject?> {
            override fun onResponse(r: JsonObject?) {
                if (TextUtils.isEmpty(token)) {
                    AppConfig.setConfigValue(statusKey, "0")
                    registerCallback?.onResponse(null)
                } else {
                    AppConfig.setConfigValue(statusKey, "1")
                    val object1 = JsonObject()
                    object1.addProperty("token", token)
                    registerCallback?.onResponse(object1)
                }
            }

            // A failed clear still counts as success here: the status becomes "0" and the caller
            // gets a null response. Failures for a real token are passed on unchanged.
            override fun onFailure(errorCode: Int, errorMessage: String?, response: JsonObject?) {
                if (TextUtils.isEmpty(token)) {
                    AppConfig.setConfigValue(statusKey, "0")
                    registerCallback?.onResponse(null)
                } else {
                    registerCallback?.onFailure(errorCode, errorMessage, response)
                }
            }

        })
    }

    fun register(context: Context, registerCallback: ResponseCallback<JsonObject?>?) {
        provider?.register { pushResult ->
            if (pushResult.result == 1) {
                val token = pushResult.token
                AppConfig.setConfigValue(huaweiTokenKey, token)
                AppConfig.setConfigValue(otherTokenKey, pushResult.otherToken)
                if (ConfigManager.getInstance().pluginEnable("message")) {
                    updateDeviceNumber(token, registerCallback)
                } else {
                    val `object` = JsonObject()
                    `object`.addProperty("token", token)
                    registerCallback?.onResponse(`object`)
                }
                // On every success the push channel gets the secondary token, or an empty string
                // when the provider gave none.
                PushChannelFactory.pushChannel?.onTokenUpdated(context, pushResult.otherToken ?: "")
            } else {
                registerCallback?.onFailure(-1, pushResult.error ?: "", null)
            }
        }
    }

}
