package com.quaralia.ec.business.businessapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.applet.AppletHost
import app.platform.applet.util.BundleParser
import app.jsbridge2.JsCallbacks
import com.quaralia.ec.api.ECAppletPageApi
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject

/**
 *    desc   : 基础事业版本的页面API
 */
open class ECBusinessPageApi : ECAppletPageApi() {

    /**
     * Request code 10080 (1000 * 10 + 80), used to launch the shooting screen and, as the string
     * "10080", as its callbackPool key.
     */
    private val FLAG_RECORD_VIDEO = 1000 * 10 + 80

    /**
     * Request code 10081 for the person chooser, stored in callbackPool under "10081".
     */
    private val FLAG_CHOOSE_PERSON = 1000 * 10 + 81

    override fun open(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val pageUrl = params?.get("pageUrl")?.asString
        val appId = if (lifecycleOwner is AppletHost) {
            lifecycleOwner.provideAppId()
        } else {
            null
        }
        // When the page URL contains the host's app id, "<appId>.workflow" is collapsed to the
        // bare app id; with appId "abc", "x/abc.workflow/index" becomes "x/abc/index". params is
        // changed in place before the parent opens it.
        if (!pageUrl.isNullOrEmpty() && !appId.isNullOrEmpty() && pageUrl.contains(appId)) {
            params?.addProperty("pageUrl", pageUrl.replace("$appId.workflow", appId))
        }
        super.open(lifecycleOwner, params, callback)
    }

    override fun openLocal(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        try {
            var className = params?.get("className")?.asString
            // Only a Fragment, an Activity or an ECWeexCardView attached to an Activity yields an
            // Activity; any other owner passes null on to the routers.
            val mActivity = when {
                lifecycleOwner is Fragment -> {
                    lifecycleOwner.activity
                }
                lifecycleOwner is Activity -> {
                    lifecycleOwner
                }
                lifecycleOwner is ECWeexCardView && lifecycleOwner.context is Activity -> {
                    lifecycleOwner.context as Activity
                }
                else -> {
                    null
                }
            }
            //以"/"开头的路由地址通过PageRouter打开
            if (!className.isNullOrEmpty() && className.startsWith("/")) {
                val data = params?.get("data")
                // A page-supplied _reqeustcode wins over the random key, and the same number later
                // serves as the callbackPool key matched in onActivityResult.
                var requestCode: Int = generateRandomKey()
                if (params != null && params.has("_reqeustcode")) {
                    requestCode = params["_reqeustcode"].asInt
                }
                // Only a JSON object data value is turned into a Bundle; any other data is
                // dropped.
                if (data != null && data.isJsonObject) {
                    PageRouter.getsInstance().build(className).withTarget(mActivity).withBundle(
                        BundleParser.toBundle(data.asJsonObject)
                    ).navigation(mActivity, requestCode)
                } else {
                    PageRouter.getsInstance().build(className).withTarget(mActivity)
                        .navigation(mActivity, requestCode)
                }
                callbackPool[requestCode.toString()] = callback
                return
            } else if (!className.isNullOrEmpty() && className.startsWith("plugin://")) {
                // A data value that is not a JSON object makes asJsonObject throw, and the outer
                // catch reports that through the callback.
                openPluginUri(
                    mActivity, className, BundleParser.toBundle(
                        params?.get("data")?.asJsonObject
                    ), callback
                )
                return
            }

            // Class.forName checks which chooser class is present; if the first name cannot be
            // loaded, the second name is used.
            var choosePersonActivity = "com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity"
            try {
                Class.forName(choosePersonActivity)
            } catch (e: Exception) {
                choosePersonActivity = "com.quaralia.app.widget.chooseperson.ChoosePersonActivity"
            }

            // Old component class names are mapped to current ones, and the search screen is
            // refused because it must be opened through invokePluginApi.
            when (className) {
                "com.quaralia.baseapp.component.chooseperson.PersonChooseActivity",
                "com.quaralia.app.widget.chooseperson.ChoosePersonActivity",
                -> {
                    className = choosePersonActivity
                }
                "com.quaralia.baseapp.component.search.CommonSearchActivity",
                -> {
                    callback?.let {
                        JsCallbacks.invokeError(it, "请通过invokePluginApi调用组件API的方式打开搜索界面")
                    }
                    return
                }
                "com.quaralia.baseapp.component.media.ShootActivity",
                -> {
                    className = "com.quaralia.ui.component.media.ShootActivity"
                }
            }
            params?.addProperty("className", className)
            // Any class name containing ShootActivity is launched through its reflective
            // go(Activity, int, int) method instead of the parent openLocal.
            if (className != null && className.contains("ShootActivity")) {
                val maxDuration = params?.get("maxDuration")?.asInt ?: 20
                val shootActivity = Class.forName(className)
                val goMethod = shootActivity.getMethod(
                    "go",
                    Activity::class.java,
                    Integer.TYPE,
                    Integer.TYPE
                )
                if (goMethod != null) {
                    // The callback is registered before go is invoked, so the result for code
                    // 10080 can find it; maxDuration defaults to 20 and is passed multiplied by
                    // 100, so 20 becomes 2000.
                    callbackPool[FLAG_RECORD_VIDEO.toString()] = callback
                    goMethod.invoke(shootActivity, mActivity, FLAG_RECORD_VIDEO, maxDuration.times(100))
                }
            } else if (className == choosePersonActivity) {
                callbackPool[FLAG_CHOOSE_PERSON.toString()] = callback
                // The fixed code is written into params so that the parent launch uses 10081,
                // matching the key just stored.
                params?.addProperty("_reqeustcode", FLAG_CHOOSE_PERSON)
                super.openLocal(lifecycleOwner, params, callback)
            } else {
                super.openLocal(lifecycleOwner, params, callback)
            }
        } catch (e: Exception) {
            // Reflection and routing failures, such as a missing class or method, reach the page
            // as an error carrying the exception message.
            e.printStackTrace()
            callback?.let { JsCallbacks.invokeError(it, e.message) }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only codes 10080 and 10081 are handled here, and only when a callback is registered for
        // them and the result is RESULT_OK; cancelled or other results go to the parent.
        if ((callbackPool.containsKey(requestCode.toString()) && requestCode == FLAG_RECORD_VIDEO || callbackPool.containsKey(
                requestCode.toString()
            ) && requestCode == FLAG_CHOOSE_PERSON) && resultCode == Activity.RESULT_OK
        ) {
            val result = JsonObject()
            val keys = intent?.extras?.keySet()!!
            // Each extra is read with getString, so the callback receives a flat object of string
            // values keyed like the Intent's extras.
            keys.forEach { key ->
                result.addProperty(
                    key, intent?.extras!!.getString(key)
                )
            }
            val cb = callbackPool[requestCode.toString()]
            cb?.let { JsCallbacks.invokeSuccess(it, result) }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * 打开插件uri
     */
    open fun openPluginUri(
        context: Context?, uriStr: String?, bundle: Bundle?, callback: ((JsonObject) -> Unit)?
    ): Boolean {
        // Only a hierarchical URI whose scheme is plugin, in any letter case, is handled; anything
        // else returns false.
        val uri = Uri.parse(uriStr)
        var handled = false
        if (uri.isHierarchical) {
            if ("plugin".equals(uri.scheme, ignoreCase = true)) {
                val path = uri.host
                val queryParameterNames = uri.queryParameterNames
                val params: MutableMap<String, String> = HashMap(queryParameterNames.size)
                for (key in queryParameterNames) {
                    if (uri.getQueryParameter(key) == null) {
                        continue
                    }
                    params[key] = uri.getQueryParameter(key)!!
                }
                // Bundle entries are added after the query, so a bundle key overrides a query
                // parameter with the same name; values are stored in their toString form.
                bundle?.let { b ->
                    for (key in b.keySet()) {
                        val obj = b[key]
                        obj?.let { params[key] = it.toString() }
                    }
                }
                if (path.isNullOrEmpty()) {
                    return false
                }
                // The plugin's answer reaches the page through PluginResponseCallback; true only
                // means the call was handed to PluginRouter.
                path.let { PluginRouter.getInstance().callByPath(context, it, params, PluginResponseCallback(callback)) }
                handled = true
            }
        }
        return handled
    }

}
