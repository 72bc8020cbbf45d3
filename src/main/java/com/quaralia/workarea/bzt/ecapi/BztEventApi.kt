/*
 * Rewrites the "jsApiList" array in the config JSON and then passes the JSON to the base business
 * event API. Each entry is rebuilt key by key: a value that exactly matches a full class name in
 * whiteApiList becomes its short name. Every other value is kept. Entries must be JSON objects
 * with string values, because asJsonObject and asString throw otherwise.
 */
package com.quaralia.workarea.bzt.ecapi

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.business.businessapi.ECBusinessEventApi
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class BztEventApi : ECBusinessEventApi() {
    /**
     * Keys are full class names matched exactly, and values are the short names put in their
     * place.
     */
    val whiteApiList: Map<String, String> = mapOf(
        "com.quaralia.app.mobileshield.restapi.BztEjsApi" to "BztEjsApi",
        "com.quaralia.app.plugin.MobileshieldNewApi" to "MobileshieldNewApi",
        "com.quaralia.app.plugin.TBEJSApi" to "TBEJSApi",
        "com.quaralia.app.project.plugin.BJMEJSApi" to "BJMEJSApi",
        "com.quaralia.app.project.plugin.BZTEJSApi" to "BZTEJSApi",
        "com.quaralia.app.project.plugin.JJEJSApi" to "JJEJSApi",
        "com.quaralia.app.restapi.ZTBEJSApi" to "ZTBEJSApi",
    )

    override fun config(lifecycleOwner: LifecycleOwner, json: JsonObject?, callback: ((JsonObject) -> Unit)?) {

        val apiArray = json?.get("jsApiList")?.asJsonArray
        if (apiArray != null) {
            // A new array replaces the old one, and entries keep their order.
            val newApiArray = JsonArray()
            apiArray.forEach {
                val apiObject = it.asJsonObject
                val newApiObject = JsonObject()
                // Each value in an entry is checked: "com.quaralia.app.plugin.TBEJSApi" becomes
                // "TBEJSApi", while unlisted values are copied unchanged.
                apiObject.keySet().forEach { key ->
                    var name = apiObject[key].asString
                    if (whiteApiList.containsKey(name)) {
                        name = whiteApiList[name]
                    }
                    name?.let { newName -> newApiObject.addProperty(key, newName) }
                }
                newApiArray.add(newApiObject)
            }
            // When "jsApiList" is absent, json goes on unchanged.
            json?.add("jsApiList", newApiArray)
        }
        // Always called, even when json is null.
        super.config(lifecycleOwner, json, callback)
    }
}
