package com.quaralia.app.project.bjm.service

import android.content.Context
import android.content.Intent

/** A monitor detail page's subscription: the page item's topic under the unit, and the user's own. */
class MqttDetailService : BaseMqttService() {

    override fun topics(intent: Intent): List<String> {
        val unit = intent.getStringExtra("danweiguid") ?: ""
        val item = intent.getStringExtra("itemguid") ?: ""
        return listOf(if (unit.isEmpty()) item else "$unit/$item", intent.getStringExtra("userguid") ?: "")
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: String, danweiguid: String, userguid: String,
                  uri: String, username: String, pwd: String) {
            context.startService(Intent(context, MqttDetailService::class.java)
                .putExtra("itemguid", type).putExtra("danweiguid", danweiguid)
                .putExtra("userguid", userguid).putExtra("clientid", userguid + "_" + type)
                .putExtra("uri", uri).putExtra("username", username).putExtra("pwd", pwd))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, MqttDetailService::class.java))
        }
    }
}
