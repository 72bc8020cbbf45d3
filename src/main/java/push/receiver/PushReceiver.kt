/*
 * Callbacks for incoming push notifications and for push tokens being received or updated.
 */
package push.receiver

import android.content.Context

interface PushReceiver {
    fun onNotification(context: Context, notificationType: String, content: String)

    fun onTokenReceived(context: Context, token: String)

    fun onTokenUpdated(context: Context, token: String)
}
