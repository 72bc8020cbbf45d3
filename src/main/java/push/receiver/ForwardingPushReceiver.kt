/*
 * Push receiver that forwards notifications and token updates to PushDispatcher and does nothing
 * when a token is first received.
 */
package push.receiver

import android.content.Context
import app.push.channel.PushDispatcher

open class ForwardingPushReceiver : PushReceiver {
    override fun onNotification(context: Context, notificationType: String, content: String) {
        PushDispatcher.dispatchNotification(context, notificationType, content)
    }

    override fun onTokenReceived(context: Context, token: String) {

    }

    override fun onTokenUpdated(context: Context, token: String) {
        PushDispatcher.dispatchToken(context, token)
    }

}
