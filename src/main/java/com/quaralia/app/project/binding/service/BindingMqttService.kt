package com.quaralia.app.project.binding.service

import android.content.Context
import android.content.Intent
import com.quaralia.app.project.bjm.service.BaseMqttService

/** The device-binding page's subscription: the topic named by the page's uuid. */
class BindingMqttService : BaseMqttService() {

    override fun topics(intent: Intent): List<String> = listOf(intent.getStringExtra("uuid") ?: "")

    companion object {
        @JvmStatic
        fun start(context: Context, uuid: String, uri: String, username: String, pwd: String) {
            context.startService(Intent(context, BindingMqttService::class.java)
                .putExtra("uuid", uuid).putExtra("clientid", uuid)
                .putExtra("uri", uri).putExtra("username", username).putExtra("pwd", pwd))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, BindingMqttService::class.java))
        }
    }
}
