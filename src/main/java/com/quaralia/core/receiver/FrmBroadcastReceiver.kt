package com.quaralia.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A broadcast receiver that hands what it receives to a listener, so a page can take broadcasts
 * without a receiver class of its own. Subclasses may handle broadcasts themselves instead.
 */
open class FrmBroadcastReceiver @JvmOverloads constructor(private val listener: BroadcastListener? = null) :
    BroadcastReceiver() {

    interface BroadcastListener {
        fun onBroadcastReceive(context: Context?, intent: Intent)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        listener?.onBroadcastReceive(context, intent)
    }
}
