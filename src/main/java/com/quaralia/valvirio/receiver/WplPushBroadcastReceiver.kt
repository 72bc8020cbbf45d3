/*
 * Forwards every received broadcast to the push service provider's handleForceNotice, passing the
 * intent's "PushMessage" string extra, or null when the intent or extra is absent.
 */
package com.quaralia.valvirio.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quaralia.valvirio.service.provider.IWplPushServiceProvider
import service.locator.ServiceLocator

class WplPushBroadcastReceiver : BroadcastReceiver(){

    override fun onReceive(context: Context?, intent: Intent?) {
        //绑定别名
        ServiceLocator.getService(IWplPushServiceProvider::class.java).handleForceNotice(intent?.getStringExtra("PushMessage"))
    }

}
