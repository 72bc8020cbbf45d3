/*
 * Removes a "mini-" prefix from className before the parent opens the page, e.g. "mini-Foo"
 * becomes "Foo"; params is changed in place, so the caller sees the stripped value.
 */
package com.quaralia.valvirio.api

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.business.businessapi.ECBusinessPageApi
import com.google.gson.JsonObject

/**
 * 打开Native页面
 */
open class ECWplPageApi : ECBusinessPageApi() {
    override fun openLocal(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val className = params?.get("className")?.asString
        if (className?.startsWith("mini-") == true) {
            params?.addProperty("className", className.substring(5))
        }
        return super.openLocal(lifecycleOwner, params, callback)
    }
}
