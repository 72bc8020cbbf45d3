package com.quaralia.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.event.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * Turns system broadcasts from outside the app (network and other peripherals) into EventBus
 * events: each config names a broadcast action and the event code posted when it arrives.
 */
class PeripheralBroadcastReceiver : BroadcastReceiver() {

    /** One broadcast action and the event code it is posted as. */
    data class Config(val action: String, val code: Int)

    override fun onReceive(context: Context, intent: Intent) {
        for (config in broadReceiverConfigs) {
            if (config.action == intent.action) {
                EventBus.getDefault().post(MessageEvent(config.code))
            }
        }
    }

    companion object {
        @JvmField
        val broadReceiverConfigs: MutableList<Config> = ArrayList()

        private var receiver: PeripheralBroadcastReceiver? = null

        @JvmStatic
        fun register(context: Context) {
            if (receiver != null) {
                return
            }
            val filter = IntentFilter()
            for (config in broadReceiverConfigs) {
                filter.addAction(config.action)
            }
            val r = PeripheralBroadcastReceiver()
            context.registerReceiver(r, filter, Context.RECEIVER_EXPORTED)
            receiver = r
        }

        @JvmStatic
        fun unregister(context: Context) {
            receiver?.let { context.unregisterReceiver(it) }
            receiver = null
        }
    }
}
