/*
 * Passes a portal selection made in a web page back to native code waiting in
 * PortalCallbackHolder. The "portal" param is a JSON string that is parsed into a
 * WplPortalChildrenBean and handed to the holder's callback, which is then cleared. An empty
 * portal value gets an error with an empty message.
 */
package com.quaralia.valvirio.api

import androidx.lifecycle.LifecycleOwner
import app.bridge.api.BridgeApi
import app.home.portal.callback.PortalCallbackHolder
import app.jsbridge2.JsCallbacks
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import lib.core.app.util.helper.AvatarUtil

open class ECPortalApi : BridgeApi {

    /**
     * portal选中结果通知
     * - portal: {"portalguid":"...","catalogguid":"...","catalogname":"..."}
     */
    open fun portalSelectResult(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        val portal = params?.get("portal")?.asString
        if (AvatarUtil.isNotEmpty(portal)) {
            val jsonObject = JsonParser.parseString(portal!!).asJsonObject
            // Falls back to parentportalguid when portalguid is empty, e.g.
            // {"portalguid":"","parentportalguid":"p1"} gives "p1".
            val portalguid = jsonObject.get("portalguid").asString.let {
                if (!it.isNullOrEmpty()) it else
                    jsonObject.get("parentportalguid").asString
            }
            val catalogguid = jsonObject.get("catalogguid").asString
            val catalogname = jsonObject.get("catalogname").asString

            val child = WplPortalChildrenBean(
                portalguid = portalguid, catalogname = catalogname, catalogguid = catalogguid
            )
            PortalCallbackHolder.callback?.invoke(child)
            // Cleared after one use, so a later selection reaches no stale listener.
            PortalCallbackHolder.callback = null
            callback?.let { JsCallbacks.invokeEmptyResult(it) }
        } else {
            callback?.let { JsCallbacks.invokeError(it, "") }
        }
    }

}
