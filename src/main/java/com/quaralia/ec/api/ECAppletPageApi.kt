/*
 * Lets web and weex pages reload, open, replace and close pages, and report errors, through bridge
 * calls. open and openLocal first find the host activity from the calling lifecycle owner. They
 * then start or push the page with a random request code and keep the caller's callback in
 * callbackPool under that code. onActivityResult is the only place those stored callbacks are
 * completed: it unwraps the returned resultData, then removes and invokes the entry. reload and
 * showError don't navigate. They post an event to eventLiveData for whoever observes it.
 */
package com.quaralia.ec.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.applet.WebAppManager
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.bridge.api.BridgeApi
import app.remind.ActivityResultListener
import app.ui.log.NativeWebFragment
import ec.weex.viewmodel.WeexFragment
import app.platform.applet.util.BundleParser
import app.common.AppContext
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

open class ECAppletPageApi : BridgeApi, ActivityResultListener {

    companion object {
        /**
         * The range is inclusive, so 154 distinct request codes are available for pending
         * callbacks.
         */
        const val REQUEST_CODE_MIN = 256

        const val REQUEST_CODE_MAX = 409

        /**
         * Event codes are the first element of the pairs posted to eventLiveData. reload and
         * showError post theirs with the raw params as the second element.
         */
        const val EVENT_PAGE_RELOAD = 1

        const val EVENT_PAGE_REPLACE = 2

        const val EVENT_PAGE_SHOW_ERROR = 3
    }

    val eventLiveData = SingleLiveData<Pair<Int, JsonObject?>>()

    /**
     * Keys are request codes written as decimal strings. A value can be null when the caller
     * passed no callback, and the key still counts as taken for generateRandomKey.
     */
    val callbackPool = hashMapOf<String, ((JsonObject) -> Unit)?>()

    /**
     * Draws a uniform code in range and recurses while that code's string key is already pending.
     * For example, if "300" is pending and 300 is drawn, it draws again, so the returned code
     * never collides with a stored one.
     */
    open fun generateRandomKey(): Int {
        val key = (REQUEST_CODE_MIN..REQUEST_CODE_MAX).random()
        return if (callbackPool.containsKey(key.toString())) generateRandomKey() else key
    }

    open fun reload(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // postValue hands the event to observers asynchronously, so the callback reports success
        // without waiting for them.
        eventLiveData.postValue(Pair(first = EVENT_PAGE_RELOAD, second = params))
        callback?.invokeSuccess()
    }

    open fun open(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
    ) {
        // Gson's asString and asJsonObject throw when the element has another shape, so a
        // non-object "data" fails here.
        val url = params?.get("pageUrl")?.asString
        val data = params?.get("data")?.asJsonObject
        val openStyle = params?.get("openStyle")?.asString

        var mUrl: String? = url

        // Each data entry becomes key=value with the value URI-encoded, joined by "&". For
        // example, pageUrl "a.html?x=1" with data {"b":"c d"} gives "a.html?x=1&b=c%20d", while
        // "a.html" gives "a.html?b=c%20d".
        if (data != null) {
            val dataStringBuilder = StringBuilder()
            data.keySet().forEach { key ->
                val value = data.get(key).asString
                dataStringBuilder.append("$key=${Uri.encode(value)}&")
            }
            if (dataStringBuilder.endsWith("&")) {
                dataStringBuilder.deleteCharAt(dataStringBuilder.length - 1)
            }
            if (url?.contains("?") == true) {
                // Splitting on every "?" and rejoining the tail with "?" keeps later question
                // marks inside the query. For example, "p?a?b" gives prefix "p" and tail "a?b".
                val splits = url.split("?")
                val mutStringBuilder = StringBuilder()
                for (i in 1 until splits.size) {
                    mutStringBuilder.append(splits[i])
                    mutStringBuilder.append("?")
                }
                if (mutStringBuilder.endsWith("?")) {
                    mutStringBuilder.deleteCharAt(mutStringBuilder.length - 1)
                }
                val urlPrefix = splits.first()
                mUrl = if (dataStringBuilder.isNotEmpty()) {
                    "$urlPrefix?$mutStringBuilder&$dataStringBuilder"
                } else {
                    "$urlPrefix?$mutStringBuilder"
                }
            } else {
                mUrl = "$url?$dataStringBuilder"
            }
        }

        // 非 ecdebug:inner 地址时，将 pageUrl 包装为 h5://{appId}.ecdebug:inner?{url}
        if (lifecycleOwner is NativeWebFragment && !mUrl.isNullOrEmpty()) {
            if (!mUrl.contains("ecdebug:inner")) {
                params?.addProperty(
                    "pageUrl",
                    "h5://${lifecycleOwner.provideAppId()}.ecdebug:inner?$mUrl"
                )
            }
        }

        val bundle = BundleParser.toBundle(params).apply {
            putBoolean("fromPageApi", true)
        }
        // The code is reserved here but stored in callbackPool only after a page has been started.
        // On the no-host path nothing is stored.
        val requestCode = generateRandomKey()
        // A detached Fragment has no activity and falls into the error branch. A weex card
        // resolves through its outer owner instead.
        val hostActivity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                // 以 / 开头的地址作为 weex 页面的入口路由
                if (mUrl != null && mUrl.startsWith("/")) {
                    bundle.putString("entryRouterPath", mUrl)
                    bundle.putString("pageUrl", lifecycleOwner.sdkInstance?.bundleUrl)
                    bundle.putString("appId", lifecycleOwner.provideAppId())
                }

                lifecycleOwner.outerLifecycleOwner.let { owner ->
                    if (owner is Fragment) {
                        owner.activity
                    } else {
                        owner as? FragmentActivity
                    }
                }
            }
            else -> null
        }
        if (hostActivity != null) {
            // Inside ECWebActivity, H5 URLs get a new ECWebActivity and other pages are pushed
            // into the same activity, with the bottom-slide animation when openStyle is "1". Any
            // other host always starts ECWebActivity.
            if (hostActivity is ECWebActivity) {
                if (WebAppManager.isH5Url(mUrl)) {
                    val intent = Intent(hostActivity, ECWebActivity::class.java).apply {
                        putExtras(bundle)
                    }
                    hostActivity.startActivityForResult(intent, requestCode)
                } else {
                    if (openStyle == "1") {
                        hostActivity.pushWithCustomAnim(
                            R.anim.base_slide_in_from_bottom,
                            R.anim.base_slide_out_to_top,
                            bundle,
                            requestCode
                        )
                    } else {
                        hostActivity.push(bundle, requestCode)
                    }
                }
            } else {
                val intent = Intent(hostActivity, ECWebActivity::class.java).apply {
                    putExtras(bundle)
                }
                hostActivity.startActivityForResult(intent, requestCode)
            }
            callbackPool[requestCode.toString()] = callback
        } else {
            val hintId = R.string.ec_error_actor_not_bound_with_fragment_or_activity
            callback?.invokeError(AppContext.application.getString(hintId))
        }
    }

    open fun openLocal(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
    ) {
        // Any failure, such as an unknown class, a non-integer _reqeustcode or a start error, is
        // caught by runCatching and reported through the callback with the throwable's toString.
        // Because the callback is stored last, nothing is kept on failure.
        val className: String? = params?.get("className")?.asString
        if (!className.isNullOrEmpty()) {
            runCatching {
                var requestCode = generateRandomKey()
                // A caller-supplied code overrides the random one without a range or pool check.
                // An existing entry under that code is overwritten at the end.
                if (params != null && params.has("_reqeustcode")) {
                    requestCode = params.get("_reqeustcode")!!.asInt
                }
                val componentClass = Class.forName(className)
                // When no activity can be found, the application context is used, and then
                // startActivity is called, which delivers no result.
                val context = when (lifecycleOwner) {
                    is Fragment -> {
                        lifecycleOwner.activity ?: AppContext.application
                    }
                    is Activity -> {
                        lifecycleOwner
                    }
                    is ECWeexCardView -> {
                        when (val outer = lifecycleOwner.outerLifecycleOwner) {
                            is Fragment -> {
                                outer.activity ?: AppContext.application
                            }
                            is Activity -> {
                                outer
                            }
                            else -> {
                                AppContext.application
                            }
                        }
                    }
                    else -> {
                        AppContext.application
                    }
                }
                val intent = Intent(context, componentClass)

                params?.get("data").let { data ->
                    if (data != null && data.isJsonObject) {
                        intent.putExtras(BundleParser.toBundle(data.asJsonObject))
                    }
                }

                params?.get("isOpenExist")?.asString?.let { openExist ->
                    if ("1".equals(openExist, ignoreCase = true)) {
                        // Assigning flags replaces any flags set earlier rather than adding to
                        // them.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                }

                intent.putExtra("from", "ejs")

                if (context is Activity) {
                    context.startActivityForResult(intent, requestCode)
                } else {
                    context.startActivity(intent)
                }

                callbackPool[requestCode.toString()] = callback
            }.exceptionOrNull()?.let { t ->
                callback?.invokeError(t.toString())
            }
        }
    }

    open fun replace(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // params!! throws on null params, and a missing "url" key throws at asString.
        val url = params!!["url"].asString
        when (lifecycleOwner) {
            is ECWebFragment -> {
                // Native and client-side history and pending page events are cleared before the
                // resume events fire. That way the replaced location becomes the only entry and
                // earlier listeners don't linger.
                lifecycleOwner.wvContainer.clearHistory()
                lifecycleOwner.webViewClient.doHistoryUrlsClear()
                lifecycleOwner.apiEventDelegator?.eventApi?.eventPool?.clear()

                val appId = lifecycleOwner.appId
                if (!appId.isNullOrEmpty()) {
                    lifecycleOwner.apiEventDelegator?.eventApi?.callEvent("OnMiniPageResume")
                }
                lifecycleOwner.apiEventDelegator?.eventApi?.callEvent("OnPageResume")

                // JsonPrimitive's toString produces a quoted, escaped JSON string, so the URL
                // enters the script as a string literal. For example, a"b becomes "a\"b".
                lifecycleOwner.wvContainer.evaluateJavascript("window.location.replace(${JsonPrimitive(url)})", null)
                callback?.invokeSuccess()
            }
            else -> {
                val hintId = R.string.ec_error_actor_not_bound_with_fragment_or_activity
                callback?.invokeError(AppContext.application.getString(hintId))
            }
        }
    }

    open fun close(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // An object result is serialized to JSON text and a primitive is read as its string value.
        val resultElement = params?.get("resultData")
        val resultJsonStr: String? = if (resultElement == null) {
            null
        } else if (resultElement.isJsonObject) {
            resultElement.toString()
        } else {
            resultElement.asString
        }
        // popPageNumber arrives as a string. "2" gives 2, while a missing or non-numeric value
        // such as "x" falls back to 1.
        val popPageNumber = params?.get("popPageNumber")?.asString?.toIntOrNull() ?: 1
        // An empty result string counts as no result: no Intent is built and resultJsonObj stays
        // empty.
        val intent = if (resultJsonStr.isNullOrEmpty()) {
            null
        } else {
            Intent().apply {
                putExtra("resultData", resultJsonStr)
            }
        }
        val mActivity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                lifecycleOwner.outerLifecycleOwner.let {
                    if (it is WeexFragment) {
                        it.activity
                    } else {
                        lifecycleOwner.context as? Activity
                    }
                }
            }
            else -> null
        }
        if (mActivity == null) {
            val hintId = R.string.ec_error_actor_not_bound_with_fragment_or_activity
            callback?.invokeError(AppContext.application.getString(hintId))
            return
        }
        val resultJsonObj = JsonObject().apply {
            if (!resultJsonStr.isNullOrEmpty()) {
                addProperty("resultData", resultJsonStr)
            }
        }
        // ECWebActivity pops popPageNumber pages and passes the result object along. Other
        // activities ignore popPageNumber, set RESULT_OK only when there is a result, and finish.
        if (mActivity is ECWebActivity) {
            mActivity.pop(popPageNumber, resultJsonObj, true)
        } else {
            if (intent != null) {
                mActivity.setResult(Activity.RESULT_OK, intent)
            }
            mActivity.finish()
        }
        callback?.invokeSuccess()
    }

    open fun showError(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        eventLiveData.postValue(Pair(first = EVENT_PAGE_SHOW_ERROR, second = params))
        callback?.invokeSuccess()
    }

    /**
     * Only codes present in callbackPool are handled. Results for request codes this class didn't
     * register are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (callbackPool.containsKey(requestCode.toString())) {
            val resultJson: JsonObject
            val extras = data?.extras
            // Without a resultData extra, the callback receives {"resultData":""}.
            if (extras != null && extras.containsKey("resultData")) {
                val resultDataStr = extras.getString("resultData") ?: ""
                // Malformed JSON is caught and treated like a non-object, so the raw string is
                // passed through. For example, "abc" becomes {"resultData":"abc"}.
                val resultElement: JsonElement? = try {
                    JsonParser.parseString(resultDataStr)
                } catch (t: Exception) {
                    null
                }
                if (resultElement != null && resultElement.isJsonObject) {
                    resultJson = resultElement.asJsonObject
                    // For example, {"resultData":"{\"a\":1}"} becomes {"resultData":{"a":1}}. If
                    // the inner parse fails, the string is left in place.
                    if (resultJson.has("resultData")) {
                        val resultDataObjStr = resultJson.get("resultData").asString
                        runCatching {
                            // 有resultData字段，表明数据为二次包装的数据，将resultData还原为JsonObject
                            val resultDataElement = JsonParser.parseString(resultDataObjStr)
                            resultJson.add("resultData", resultDataElement)
                        }.onFailure { t -> t.printStackTrace() }
                    }
                } else {
                    resultJson = JsonObject().apply { addProperty("resultData", resultDataStr) }
                }
            } else {
                resultJson = JsonObject().apply { addProperty("resultData", "") }
            }
            // Removing the entry before invoking it frees the request code. An entry with a null
            // callback is simply dropped.
            callbackPool.remove(requestCode.toString())?.invokeSuccess(resultJson)
        }
    }
}
