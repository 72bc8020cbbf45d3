/*
 * Extends the applet IO API with three bridge operations: writing a request log entry to a local
 * records provider, opening a file chooser page, and downloading a file through a plugin page.
 * selectFile navigates to the chooser with a route callback that, on arrival, stores the JS
 * callback in callbackPool under REQUEST_CODE_CHOOSE_FILE. onActivityResult later finds that
 * entry, resolves the picked file path with FilePathUtil and returns it as resultData.
 * downloadFile either defers to the base class for background downloads or maps the JS keys into a
 * plugin call, and any result not handled here falls through to the superclass.
 */
package com.quaralia.ec.business.businessapi

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.core.callback.ResponseCallback
import app.common.AppContext
import app.common.util.FilePathUtil
import app.jsbridge2.invokeEmptyResult
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.ec.business.R
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

open class ECBusinessIOApi : ECAppletIOApi() {
    /**
     * 数据上报
     */
    fun report(lifecycleOwner: LifecycleOwner, obj: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // obj!! throws on a null payload, so report needs one; a missing key becomes an empty
        // string and fails the check below.
        var url = obj!!["url"]?.asString ?: ""
        val responseTime = obj["responsetime"]?.asString ?: ""
        val successorFail = obj["successorfail"]?.asString ?: ""
    
        // All three fields must be non-empty; otherwise only the error is sent and nothing is
        // written.
        if (url.isEmpty() || responseTime.isEmpty() || successorFail.isEmpty()) {
            callback?.invokeError(
                AppContext.application.getString(R.string.ec_error_params_not_correct)
            )
        } else {
            val logEntry = JsonObject()
            // Request and response bodies are logged only when successorfail is exactly "0"; any
            // other value logs just url and responsetime.
            if (successorFail == "0") {
                val request = obj["request"]?.asString ?: ""
                logEntry.addProperty("request", request)
                val response = obj["response"]?.asString ?: ""
                logEntry.addProperty("response", response)
            }
            logEntry.addProperty("url", url)
            logEntry.addProperty("responsetime", responseTime)
            // The provider gets the entry serialized as a JSON string under "log"; no response
            // callback is passed, so the JS side receives its empty result without waiting on the
            // provider.
            val map = HashMap<String, String>()
            map["method"] = "write"
            map["log"] = Gson().toJson(logEntry)
            map["type"] = "3"
            PluginRouter.getInstance().callByPath(
                AppContext.application,
                "dailyrecords.provider.localOperation", map, null
            )
            callback?.invokeEmptyResult()
        }
    
    }
    
    override fun selectFile(
        lifecycleOwner: LifecycleOwner, obj: JsonObject?, callback: ((JsonObject?) -> Unit)?,
    ) {
        super.selectFile(lifecycleOwner, obj, callback)
        // A missing "multi" defaults to 0; the value reaches the chooser as an int extra.
        var multi = obj?.get("multi")?.asInt ?: 0
        val path = "/activity/fileChoose2Activity"
        // Each owner type gets its own route callback, which registers the JS callback under
        // request code REQUEST_CODE_CHOOSE_FILE only once the page arrives.
        if (lifecycleOwner is Fragment) {
            PageRouter.getsInstance().build(path)
                .withInt("multi", multi)
                .withBoolean("fromEjs", true)
                .navigation(lifecycleOwner, ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE,
                    FragmentRouteCallback(callback, path, this))
        } else if (lifecycleOwner is FragmentActivity) {
            PageRouter.getsInstance().build(path)
                .withInt("multi", multi)
                .withBoolean("fromEjs", true)
                .navigation(lifecycleOwner, ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE,
                    ActivityRouteCallback(callback, path, this))
        } else if (lifecycleOwner is ECWeexCardView) {
            // Weex card views are the only owner type that navigates with fromEjs set to false.
            PageRouter.getsInstance().build(path)
                .withInt("multi", multi)
                .withBoolean("fromEjs", false)
                .navigation(lifecycleOwner, ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE,
                    CardViewRouteCallback(callback, path, this))
        } else {
            // Any other owner gets an error and no navigation, so callbackPool is left unchanged.
            callback?.invokeError(
                AppContext.application.getString(com.quaralia.ec.R.string.ec_error_actor_not_bound_with_fragment_or_activity)
            )
        }
    }
    
    override fun downloadFile(
        lifecycleOwner: LifecycleOwner, obj: JsonObject?, callback: ((JsonObject?) -> Unit)?
    ) {
        // Only the exact string "1" picks the base-class background download; an absent or
        // different value opens a plugin page instead.
        if ("1" == obj?.get("isBackground")?.asString) {
            super.downloadFile(lifecycleOwner, obj, callback)
        } else {
            val map = HashMap<String, String>()
            map["method"] = "goDownloadFile"
            // JS keys are renamed to provider keys and absent keys are left out of the map; the
            // flags below are normalized, so for example reDownloaded "true" becomes redownload
            // "0".
            obj?.get("url")?.asString?.let {
                map["url"] = it
            }
            obj?.get("fileName")?.asString?.let {
                map["filename"] = it
            }
            obj?.get("reDownloaded")?.asString?.let {
                map["redownload"] = if (it == "1") "1" else "0"
            }
            obj?.get("openAfterComplete")?.asString?.let {
                map["autoopen"] = if (it == "1") "1" else "0"
            }
            obj?.get("defaultStart")?.asString?.let {
                map["autostart"] = if (it == "1") "1" else "0"
            }
            obj?.get("previewUrl")?.asString?.let {
                map["previewurl"] = it
            }
            // An activity is used directly, a fragment uses its host activity, and a detached
            // fragment or any other owner falls back to the application context.
            val context = when (lifecycleOwner) {
                is Activity -> {
                    lifecycleOwner
                }
                is Fragment -> {
                    lifecycleOwner.activity ?: AppContext.application
                }
                else -> {
                    AppContext.application
                }
            }
            
            PluginRouter.getInstance()
                .callByPath(context, "valvirio.provider.openNewPage", map,
                    object : ResponseCallback<JsonObject> {
                        override fun onResponse(response: JsonObject?) {
                            callback?.invokeSuccess(response)
                        }
    
                        // Failure forwards only the message; the code and data are dropped.
                        override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
                            callback?.invokeError(msg)
                        }
                    })
        }
        
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request codes with a pooled callback are handled here; other codes, non-OK results
        // and owners without a context fall through to super.
        if (callbackPool.containsKey(requestCode.toString())) {
            // REQUEST_CODE_CHOOSE_FILE is the request code used by selectFile, so only file-picker
            // results are handled here.
            if (resultCode == Activity.RESULT_OK && ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE == requestCode) {
                // The owner comes from lifecycleOwnerRef; if it yields nothing or an unlisted
                // type, context is null and handling passes to super.
                val context = when (val lifecycleOwner = lifecycleOwnerRef?.get()) {
                    is Fragment -> {
                        lifecycleOwner.context
                    }
                
                    is Activity -> {
                        lifecycleOwner
                    }
                
                    is ECWeexCardView -> {
                        lifecycleOwner.context
                    }
                
                    else -> {
                        null
                    }
                }
            
                if (context != null) {
                    // A null intent gives an empty path, which is returned as an empty resultData
                    // string.
                    val path = if (data == null) "" else FilePathUtil.resolvePath(context, data)
                    val resultJson = JsonObject()
                    // A bracketed result is a list of entries; "path" entries are reduced to their value
                    if (path.startsWith("[") && path.endsWith("]")) {
                        var result = ""
                        val data = path.substring(1, path.length - 1)
                        // Example: [{"path":"/a"},{"path":"/b"}] splits into {"path":"/a"} and
                        // {"path":"/b"}; each is split on the colon and loses its last character,
                        // giving "/a" and "/b", so result becomes "/a","/b", with a trailing
                        // comma.
                        val spl = data.split(",")
                        for (path_res in spl) {
                            if (path_res.contains("path\":")) {
                                val split = path_res.split(":")
                                val result_path = split[1].substring(0, split[1].length - 1)
                                result = "$result$result_path,"
                            } else {
                                result = "$result$path_res,"
                            }
                        }
                        // The trailing comma is cut off and the list is rebracketed, so the
                        // example parses to the JSON array ["/a","/b"].
                        resultJson.add("resultData", JsonParser.parseString("[${result.substring(0, result.length - 1)}]"))
                    } else {
                        resultJson.addProperty("resultData", path)
                    }
                
                    callbackPool[ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE.toString()]?.invokeSuccess(resultJson)
                    // Returning here keeps a handled file-picker result from also reaching the
                    // superclass.
                    return
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
