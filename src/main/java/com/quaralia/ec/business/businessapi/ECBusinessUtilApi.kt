/*
 * Serves JavaScript bridge calls that need host services: reading preview URLs from the common
 * info provider, opening a local search screen through the host page's API, and calling plugin
 * routes. invokePluginApi keeps each callback in the inherited callbackPool under a request code,
 * and sends that same code to the plugin as requestcode. The route's response or failure is then
 * turned into a success or an error for that callback.
 */
package com.quaralia.ec.business.businessapi

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.core.callback.ResponseCallback
import app.common.AppContext
import app.common.util.MessageTipUtil
import app.jsbridge2.JsCallbacks
import com.quaralia.ec.api.ECAppletUtilApi
import com.quaralia.ec.business.R
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import service.locator.ServiceLocator

open class ECBusinessUtilApi : ECAppletUtilApi() {
    /**
     * Looked up once when the object is built; getPreviewUrl answers with an error while it is
     * null.
     */
    private val commonInfoProvider =
            ServiceLocator.findService(ICommonInfoProvider::class.java)

    open fun getPreviewUrl(json: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (this.commonInfoProvider == null) {
            callback?.let {
                JsCallbacks.invokeError(cb = it, msg = AppContext.application.getString(R.string.ec_error_actor_not_bound))
            }
            return
        }
        callback?.let {
            val info = JsonObject()
            // previewUrl is always included, even when empty, while the two other keys are added
            // only when they hold a non-empty value.
            info.addProperty("previewUrl", this.commonInfoProvider.userInfo.optString("previewurl"))
            val netPrePurl = this.commonInfoProvider.userInfo.optString("previebnwurl")
            if (!netPrePurl.isNullOrEmpty()) {
                info.addProperty("previebnwurl", netPrePurl)
            }
            val replaceUrl = this.commonInfoProvider.userInfo.optString("repalceurl")
            if (!replaceUrl.isNullOrEmpty()) {
                info.addProperty("repalceurl", replaceUrl)
            }
            JsCallbacks.invokeSuccess(cb = it, respData = info)
        }
    }

    open fun goSearch(lifecycleOwner: LifecycleOwner, pageId: String?, json: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The caller's json travels under "data" next to the fixed className, and the request goes
        // to the hosting page's "page" API as openLocal.
        val params = JsonObject()
        params.addProperty("className", "com.quaralia.ui.component.search.CommonSearchActivity")
        json?.let {
            params.add("data", it)
        }
        when (lifecycleOwner) {
            is ECWebFragment -> {
                // If the wrapper package or its page API is absent, the safe calls stop here and
                // callback is never invoked. A null result is replaced by an empty JsonObject.
                lifecycleOwner.provideWrapperPackage()?.findApi("page")?.invoke(pageId, "openLocal", params, { r -> callback?.invoke(r ?: JsonObject()) })
            }

            is ECWeexCardView -> {
                lifecycleOwner.getECApiWrapperPackage()?.findApi("page")?.invoke(pageId, "openLocal", params, { r -> callback?.invoke(r ?: JsonObject()) })
            }

            else -> callback?.let {
                JsCallbacks.invokeError(cb = it, msg = AppContext.application.getString(com.quaralia.ec.R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            }
        }
    }

    open fun invokePluginApi(lifecycleOwner: LifecycleOwner, requestCode: String?, json: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        var context: Context? = null
        var activity: Activity? = null

        // Prefers an Activity as the context; only owners that match none of the three listed
        // types fall back to the application context.
        when (lifecycleOwner) {
            is Fragment -> {
                activity = lifecycleOwner.activity
                context = activity
            }

            is Activity -> {
                activity = lifecycleOwner
                context = activity
            }

            is ECWeexCardView -> {
                if (lifecycleOwner.context is Activity) {
                    activity = lifecycleOwner.context as? Activity
                    context = activity
                }
            }

            else -> {
                context = AppContext.application
            }
        }

        val url = json!!.get("path").asString
        val callbackRequestCode = MessageTipUtil.parseInt(requestCode, -1)

        // Request codes must fit in 16 bits and be unused; otherwise pick a random one
        val finalRequestCode = if (callbackRequestCode < 0 ||
                callbackRequestCode >= 65536 ||
                this.callbackPool.containsKey(callbackRequestCode.toString())) generateRandomKey()
        else callbackRequestCode
        // Example: a requestCode of "42" that is not yet in callbackPool stays 42, while "70000"
        // or an already stored "42" gets a key from generateRandomKey. The callback is stored
        // under that key as a string.
        this.callbackPool[finalRequestCode.toString()] = callback

        val params = HashMap<String, String>()
        // These are set before dataMap is copied, so a dataMap key named agent or requestcode
        // overwrites them.
        params["agent"] = "ec"
        params["requestcode"] = finalRequestCode.toString()
        if (json.has("dataMap") && json.get("dataMap").isJsonObject) {
            val dataMap = json.get("dataMap").asJsonObject
            dataMap.keySet().forEach {
                val value = dataMap.get(it)
                // Flattens every value to a string: {"id":5,"tags":["a"],"x":null} gives id="5",
                // tags="["a"]" and x="".
                params[it] = when {
                    value.isJsonObject -> value.asJsonObject.toString()

                    value.isJsonArray -> value.asJsonArray.toString()

                    value.isJsonNull -> ""

                    else -> value.asString
                }
            }
        }
        // Both outcomes go to the original callback. On a failure without a message, the error
        // text includes the whole request json.
        PluginRouter.getInstance().callByPath(context, url, params, object : ResponseCallback<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                callback?.let {
                    JsCallbacks.invokeSuccess(cb = it, respData = response)
                }
            }

            override fun onFailure(errorCode: Int, message: String?, response: JsonObject?) {
                callback?.let {
                    JsCallbacks.invokeError(cb = it, msg = message ?: "api invoke error for js call: $json")
                }
            }
        })
    }
}
