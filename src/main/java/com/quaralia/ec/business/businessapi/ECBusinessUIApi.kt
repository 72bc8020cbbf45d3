/*
 * Adapts two UI bridge calls from JSON arguments: select is passed on to the base class with a
 * suffix added to its title, and toastAndEvent turns the arguments into a SnackbarHelper toast
 * that reports success to the callback.
 */
package com.quaralia.ec.business.businessapi

import androidx.lifecycle.LifecycleOwner
import app.common.AppContext
import app.jsbridge2.JsCallbacks
import app.location.SnackbarHelper
import com.quaralia.ec.api.ECAppletUIApi
import com.quaralia.ec.business.R
import com.google.gson.JsonObject

open class ECBusinessUIApi : ECAppletUIApi() {
    override fun select(lifecycleOwner: LifecycleOwner, json: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val title = (json?.get("title")?.asString ?: "")
        val isMultiSelect = json?.get("isMultiSelect")?.asString
        // Only the string "1" means multiple choice, so a missing or other value gets the
        // single-select suffix. A title of "Size" becomes "Size" followed by that text. A null
        // json skips both branches and reaches super as null.
        if (isMultiSelect == "1") {
            json?.addProperty("title", title + AppContext.application.getString(R.string.ec_multi_select))
        } else {
            json?.addProperty("title", title + AppContext.application.getString(R.string.ec_single_select))
        }
        super.select(lifecycleOwner, json, callback)
    }


    open fun toastAndEvent(lifecycleOwner: LifecycleOwner, json: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val message = json?.get("message")?.asString
        val duration = json?.get("duration")?.asInt ?: 1000
        val buttonName = json?.get("buttonName")?.asString
        val position = json?.get("position")?.asString
        // Maps position to the gravity code passed to the helper: "top" gives 2, "center" gives 1,
        // and anything else or missing gives 0. Duration defaults to 1000 and iconType to 0.
        val gravity = if (position == "top") {
            2
        } else if (position == "center") {
            1
        } else {
            0
        }
        val iconType = json?.get("iconType")?.asInt ?: 0
        // Success is reported only from the lambda handed to showToast, and not at all when
        // callback is null.
        SnackbarHelper.showToast(lifecycleOwner, message, buttonName, duration, gravity, iconType) {
            callback?.let {
                JsCallbacks.invokeSuccess(cb = it)
            }
        }
    }
}
