package app.push.channel

import android.content.Context
import app.common.ConfigStore
import app.core.callback.ResponseCallback
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

/**
 * The push token (or alias) that this device registered, kept across starts, and the alias of the
 * signed-in user that alias channels bind to.
 */
object PushTokenHelper {
    private const val KEY_TOKEN = "push_channel_token"

    fun saveToken(context: Context, token: String?) {
        ConfigStore.putString(KEY_TOKEN, token)
    }

    /** Answers the signed-in user's alias (their userguid), or null when nobody is signed in. */
    fun fetchToken(context: Context, callback: ResponseCallback<String?>) {
        val info = ServiceLocator.findService(ICommonInfoProvider::class.java)
        val alias = if (info != null && info.isLogin) info.userInfo.optString("userguid").ifEmpty { null } else null
        callback.onResponse(alias)
    }
}
