/*
 * Routes IM page requests to a chat plugin. imPlugin picks the plugin name, and open sends the
 * parameter map to that plugin's "provider" with the "openNewPage" action. The public methods
 * differ only in the method key and extra parameters they put in the map.
 */
package com.mobile.workplatform.util

import android.content.Context
import app.common.AppContext
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import service.locator.ServiceLocator
import util.UserSession

/**
 * Opens the IM plugin's pages (contacts, a chat, the chat with one's own computer) through its
 * "openNewPage" action. Without an IM plugin the callback gets a failure.
 */
object IMChatHelper {

    /**
     * The session's configured name wins when it is non-empty; otherwise "rongy" is used only if
     * the common-info service is found and reports it enabled, and null is returned in every other
     * case.
     */
    private fun imPlugin(): String? {
        val name = UserSession.getInstance().imPluginName
        if (!name.isNullOrEmpty()) return name
        val info = ServiceLocator.findService(ICommonInfoProvider::class.java)
        return if (info?.pluginEnable("rongy") == true) "rongy" else null
    }

    private fun open(context: Context, params: Map<String, String>, callback: ResponseCallback<JsonObject>) {
        val plugin = imPlugin()
        if (plugin == null) {
            // Failing here, with code -1 and no error object, keeps the router from being called
            // without a plugin.
            callback.onFailure(-1, "no IM plugin", null)
            return
        }
        PluginRouter.getInstance().callWithMap(context, plugin, "provider", "openNewPage", params, callback)
    }

    fun openContact(callback: ResponseCallback<JsonObject>) {
        // Uses the application context because the caller supplies none; the other two methods
        // pass the caller's context through.
        open(AppContext.application, mapOf("method" to "openContact"), callback)
    }

    fun openChatting(context: Context, sequenceId: String, name: String, callback: ResponseCallback<JsonObject>) {
        open(context, mapOf("method" to "openChatting", "sequenceid" to sequenceId, "name" to name), callback)
    }

    fun openChattingAsCustomer(context: Context, callback: ResponseCallback<JsonObject>) {
        open(context, mapOf("method" to "openChattingAsCustomer"), callback)
    }
}
