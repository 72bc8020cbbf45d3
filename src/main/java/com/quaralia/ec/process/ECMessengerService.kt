/*
 * Exposes a Messenger binder through which other processes send messages, which are handled on the
 * main looper. A MSG_CLEAR message carries a Bundle naming a process and a message, which is
 * passed to ProcessAliveManager.refreshProcess. A MSG_REPLY message is echoed back to its replyTo
 * Messenger as an acknowledgement.
 */
package com.quaralia.ec.process

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import app.alive.ProcessAliveManager

abstract class ECMessengerService : Service() {

    companion object {
        private const val MSG_CLEAR = 1
        private const val MSG_REPLY = 3
        const val KEY_PROCESS_NAME = "ec_process_name"
        const val KEY_PROCESS_MESSAGE = "ec_process_message"
    }

    class MessengerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_CLEAR -> {
                    // A Bundle serves as obj because a cross-process Message.obj must be
                    // Parcelable. A missing Bundle yields an empty name and the message "hang".
                    val bundle = msg.obj as Bundle?
                    val processName = bundle?.getString(KEY_PROCESS_NAME).orEmpty()
                    val processMessage = bundle?.getString(KEY_PROCESS_MESSAGE) ?: "hang"
                    ProcessAliveManager.refreshProcess(processName, processMessage)
                }

                MSG_REPLY -> {
                    try {
                        // The reply reuses the same what code with an empty Bundle. A message
                        // without replyTo gets no reply.
                        msg.replyTo?.send(Message().apply {
                            what = MSG_REPLY
                            obj = Bundle()
                        })
                    } catch (e: RemoteException) {
                        // The sender's process is gone; nothing to acknowledge.
                    }
                }
            }
        }
    }

    /**
     * One Messenger per service instance. Every bind returns its binder, so all clients share the
     * same handler.
     */
    private val messenger = Messenger(MessengerHandler())

    override fun onBind(intent: Intent?): IBinder? {
        return messenger.binder
    }
}
