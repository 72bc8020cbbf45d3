package app.push.channel

import android.content.Context
import com.quaralia.plugin.router.PluginRouter

/**
 * Hands push notifications and tokens on to the IM plugin (rongy), which shows its own messages.
 */
object PushDispatcher {
    private const val PATH = "rongy.provider.localOperation"

    fun dispatchNotification(context: Context, notificationType: String, content: String) {
        val params = mapOf("method" to "pushNotification", "type" to notificationType, "content" to content)
        PluginRouter.getInstance().callByPath(context, PATH, params, null)
    }

    fun dispatchToken(context: Context, token: String) {
        val params = mapOf("method" to "pushToken", "token" to token)
        PluginRouter.getInstance().callByPath(context, PATH, params, null)
    }
}
