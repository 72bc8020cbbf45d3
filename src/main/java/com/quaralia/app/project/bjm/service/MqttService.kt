package com.quaralia.app.project.bjm.service

import android.content.Context
import android.content.Intent

/**
 * The home tab's subscription (itemguid "homeHtml"): the project's topic (the unit's when no project is
 * given) and the user's own topic.
 */
class MqttService : BaseMqttService() {

    /** The home tab (HomeFragment) shows its reconnect banner on this one. */
    override val connectionLostEvent = 202104172

    override fun topics(intent: Intent): List<String> {
        val unit = intent.getStringExtra("danweiguid") ?: ""
        val project = intent.getStringExtra("projectguid")
        return listOf(if (project.isNullOrEmpty()) unit else project, intent.getStringExtra("userguid") ?: "")
    }

    companion object {
        @JvmStatic
        fun start(context: Context, projectguid: String?, type: String, danweiguid: String, userguid: String,
                  uri: String, username: String, pwd: String) {
            context.startService(Intent(context, MqttService::class.java)
                .putExtra("projectguid", projectguid).putExtra("itemguid", type)
                .putExtra("danweiguid", danweiguid).putExtra("userguid", userguid).putExtra("clientid", userguid)
                .putExtra("uri", uri).putExtra("username", username).putExtra("pwd", pwd))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, MqttService::class.java))
        }
    }
}
