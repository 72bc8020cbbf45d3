/*
 * Receives the broadcast the system sends after a shortcut is created and only writes an info log;
 * neither argument is read.
 */
package com.quaralia.ec.view.shortcut

import timber.log.Timber
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import log.core.LogFormatter

/**
 * 创建桌面快速方式时，系统回调的 intent receiver
 */
class ECShortcutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.tag("shortcut").i(LogFormatter.format("add ec shortcut success"))
    }
}
