package com.quaralia.ec.business.businessapi

import app.jsbridge2.invokeError
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.pagerouter.core.Postcard
import com.quaralia.pagerouter.core.callback.NavigationCallback
import com.google.gson.JsonObject

/**
 * Registers the JS callback under request code REQUEST_CODE_CHOOSE_FILE only after the chooser
 * page arrives from an activity; a lost route reports an error.
 */
class ActivityRouteCallback(
    val callback: ((JsonObject?) -> Unit)?,
    val path: String,
    val api: ECBusinessIOApi
) : NavigationCallback {
    override fun onFound(postcard: Postcard?) {
    
    }
    
    override fun onLost(postcard: Postcard?) {
        callback?.invokeError("route path not found: $path")
    }
    
    override fun onArrival(postcard: Postcard?) {
        api.callbackPool[ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE.toString()] = callback
    }
}
