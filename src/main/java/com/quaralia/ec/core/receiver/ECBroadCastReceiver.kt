/*
 * Debounces connectivity-change broadcasts and passes the current network type to every registered
 * callback. Listeners are stored by key, so adding a second callback under the same key replaces
 * the first. Each CONNECTIVITY_ACTION cancels the pending job and starts a new main-thread
 * coroutine that waits 500 ms, so a burst of broadcasts gives each listener a single notification.
 */
package com.quaralia.ec.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.common.device.KeyboardUtil
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ECBroadCastReceiver : BroadcastReceiver() {

    var connectivityJob: Job? = null

    private var map = HashMap<String, (networkStatus: HashMap<String, Int>) -> Unit>()

    fun addCallback(key: String, callback: (networkStatus: HashMap<String, Int>) -> Unit) {
        map[key] = callback
    }

    fun removeCallback(key: String) {
        map.remove(key)
    }

    // 网络连接相关变化 接受到通知后 需要延迟并去重
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent!!.action ?: return
        if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
            // Cancelling first makes broadcasts close together collapse, e.g. broadcasts at 0 ms
            // and 300 ms deliver once, at about 800 ms.
            connectivityJob?.cancel()
            connectivityJob = CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                // Each callback gets its own new map holding only the netWorkType entry.
                map.values.forEach {
                    it(
                        hashMapOf(
                            "netWorkType" to KeyboardUtil.getNetworkType(context!!)
                        )
                    )
                }
            }
        }
    }
}
