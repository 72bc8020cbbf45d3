package com.quaralia.ec.business.businessapi

import app.jsbridge2.invokeError
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.pagerouter.core.Postcard
import com.quaralia.pagerouter.core.callback.NavigationCallback
import com.google.gson.JsonObject

/**
 * describe： 适配weex
 *
 */
class CardViewRouteCallback(
    val callback: ((JsonObject?) -> Unit)?,
    val path: String,
    val api: ECBusinessIOApi
) : NavigationCallback {
    override fun onFound(postcard: Postcard?) {
    
    }
    
    override fun onLost(postcard: Postcard?) {
        callback?.invokeError("route path not found: $path")
    }
    
    /**
     * The callback is stored only on arrival, so a lost route never leaves an entry for request
     * code REQUEST_CODE_CHOOSE_FILE.
     */
    override fun onArrival(postcard: Postcard?) {
        api.callbackPool[ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE.toString()] = callback
    }
}
