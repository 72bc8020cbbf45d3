package com.quaralia.core.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.event.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * Forwards connectivity changes as event 8449, which the application answers with the no-network
 * toast when the network is gone.
 */
class NetWorkStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
            EventBus.getDefault().post(MessageEvent(8449))
        }
    }
}
