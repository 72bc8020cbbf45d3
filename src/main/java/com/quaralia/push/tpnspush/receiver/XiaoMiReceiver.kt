/*
 * Receives Xiaomi push events through Tencent's XMPushMessageReceiver. Notification arrivals and
 * clicks are forwarded to the app's push channel, if one is set, before the base class handles
 * them. The other callbacks only defer to the base class.
 */
package com.quaralia.push.tpnspush.receiver

import android.content.Context
import app.push.channel.PushChannelFactory
import com.tencent.android.mipush.XMPushMessageReceiver
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage

/**
 * MI
 */

open class XiaoMiReceiver : XMPushMessageReceiver() {

    override fun onReceivePassThroughMessage(context: Context, miPushMessage: MiPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage)
    }

    override fun onNotificationMessageArrived(context: Context, miPushMessage: MiPushMessage) {
        // Type "1" marks an arrival and "2" a click; the message content is passed through
        // unchanged.
        PushChannelFactory.pushChannel?.onNotification(context, "1", miPushMessage.content)
        super.onNotificationMessageArrived(context, miPushMessage)
    }

    override fun onNotificationMessageClicked(context: Context, miPushMessage: MiPushMessage) {
        PushChannelFactory.pushChannel?.onNotification(context, "2", miPushMessage.content)
        super.onNotificationMessageClicked(context, miPushMessage)
    }

    override fun onReceiveRegisterResult(context: Context, miPushCommandMessage: MiPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage)
    }

    override fun onCommandResult(context: Context, miPushCommandMessage: MiPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage)
    }
}
