/*
 * Bridges calls from a web page to the native toolbar, status bar and back-button hooks of the
 * screen hosting it. Each entry point takes the hosting lifecycle owner, often a port string, and
 * JSON params. Most entry points check the port and owner type first and report failures through
 * JsCallbacks.invokeError. Callbacks are kept in callbackPool under their port so later taps,
 * routed through callAliveEvent or the title click listener, can answer the page again; a second
 * request on the same port replaces the first. Multi-title and search requests are not carried out
 * here: they are posted on eventLiveData as an event code plus a JSON holding the port and
 * original params, for an observer to act on and answer through the stored callback.
 */
package com.quaralia.ec.api

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.bridge.api.BridgeApi
import app.bridge.api.JsBridge
import app.delegate.DelegatorHub
import app.jsbridge2.JsCallbacks
import app.common.AppContext
import app.common.device.DensityUtil
import app.common.device.KeyboardUtil
import app.ui.base.BaseToolbarFragment
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject

open class ECAppletNavigatorApi : BridgeApi {

    /**
     * Carries (event code, payload) pairs built by setMultiTitle and the three search methods; the
     * payload's "port" key lets the observer find the matching callback in callbackPool.
     */
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject>>()

    /**
     * Port to callback for requests the page expects to be answered later or more than once; a
     * value may be null when the page passed no callback, and lookups through it then do nothing.
     */
    val callbackPool = HashMap<String, ((JsonObject) -> Unit)?>()
    /**
     * Gathers every port passed to setSearchBar, setSearchWord or getSearchWord; this class only
     * adds to it.
     */
    val searchWordPortSet = HashSet<String>()

    /**
     * Port to (long-term port value, callback); callLongTermEvent reads it and copies the first
     * value into the reply as "ecLongTermPort".
     */
    private val longTermEventPool = HashMap<String, Pair<String, ((JsonObject) -> Unit)?>>()

    // Toggles the toolbar parts that belong to the navigator of a web page
    private fun updateNavigator(lifecycleOwner: LifecycleOwner, visible: Boolean) {
        // Only ECWebFragment has page settings and navigator parts; for other toolbar fragments
        // show and hide change just the layout visibility.
        if (lifecycleOwner !is ECWebFragment) {
            return
        }
        val isAppearBack = lifecycleOwner.pageSettingsBean.isAppearBack()
        val toolbarBinding = lifecycleOwner.toolbarBinding
        // Without a back button all four parts follow visible. With one, the side containers are
        // inverted and the divider is left as is: hide on such a page shows the left and right
        // containers and hides the center.
        if (!isAppearBack) {
            toolbarBinding.leftContainer.isVisible = visible
            toolbarBinding.rightContainer.isVisible = visible
            toolbarBinding.centerLayout.isVisible = visible
            toolbarBinding.dividerView.isVisible = visible
        } else {
            toolbarBinding.leftContainer.isVisible = !visible
            toolbarBinding.rightContainer.isVisible = !visible
            toolbarBinding.centerLayout.isVisible = visible
        }
    }

    companion object {
        /**
         * Event codes sent as the first element of eventLiveData pairs; observers tell requests
         * apart by them.
         */
        const val SET_TITLE = 1
        const val SET_MULTI_TITLE = 2

        const val SET_SEARCH_BAR = 9
        const val SET_SEARCH_WORD = 16
        const val GET_SEARCH_WORD = 17
    }

    // setTitle
    open fun setTitle(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // All keys are optional; a missing title is written as an empty string below.
        val title = params?.get("title")?.asString
        val subTitle = params?.get("subTitle")?.asString
        val clickable = params?.get("clickable")?.asInt
        val direction = params?.get("direction")?.asString
        if (lifecycleOwner !is ECWebFragment) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
            return
        }
        // Cleared on both single and multi title requests before the toolbar title is written.
        lifecycleOwner.allowLoadTitleFromHtmlTag = false
        lifecycleOwner.toolbarHelper.also {
            it.setTitle(title ?: "")
            // An empty or missing subtitle means this call leaves the subtitle untouched.
            if (!subTitle.isNullOrEmpty()) {
                it.setSubTitle(subTitle)
            }
            // Only clickable 1 adds the end arrow and listener; direction "top" picks the up
            // arrow, any other value or none the down arrow, with 8dp padding from the text.
            if (clickable == 1) {
                lifecycleOwner.toolbarBinding.toolbarTitle.also { headTitle ->
                    headTitle.compoundDrawablePadding = DensityUtil.dp2px(8f)
                    headTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(
                            lifecycleOwner.requireContext(),
                            if (direction == "top") {
                                R.drawable.ec_ic_arrow_up_dark
                            } else {
                                R.drawable.ec_ic_arrow_down_dark
                            }
                        ),
                        null
                    )
                    // The callback is looked up at tap time, so whatever is stored under this port
                    // then, including a later replacement, receives the empty result sent on each
                    // tap.
                    headTitle.setOnClickListener {
                        if (!port.isNullOrEmpty()) {
                            callbackPool[port]?.also {
                                JsCallbacks.invokeEmptyResult(it)
                            }
                        }
                    }
                }
            }
        }
        // A clickable title keeps the callback for later taps and replies nothing now; otherwise
        // the page gets an empty result at once. The check uses the string form, so a numeric 1
        // passes as "1".
        if (!port.isNullOrEmpty() && params?.get("clickable")?.asString == "1") {
            callbackPool[port] = callback
        } else if (callback != null) {
            JsCallbacks.invokeEmptyResult(callback)
        }
    }

    open fun setMultiTitle(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Checks run in order: empty port, then non-web owner, then titles; each failure reports
        // an error and returns before any state changes.
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        if (lifecycleOwner !is ECWebFragment) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
            return
        }
        // Any exception while checking titles or posting the event is caught and sent to the page
        // as its string form.
        try {
            val titles = params?.get("titles")
            // titles must be a non-empty JSON array; null, an object or [] all fail with "titles
            // not valid".
            if (titles !is JsonArray || titles.asJsonArray.size() == 0) {
                callback?.run {
                    JsCallbacks.invokeError(this, "titles not valid")
                }
                return
            }
            lifecycleOwner.allowLoadTitleFromHtmlTag = false
            // The observer gets the whole params object under "paramsJson", not just the titles.
            val jsonObject = JsonObject().also {
                it.add("paramsJson", params)
                it.addProperty("port", port)
            }
            callbackPool[port] = callback
            val pair = Pair(SET_MULTI_TITLE, jsonObject)
            eventLiveData.value = pair
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.run {
                JsCallbacks.invokeError(this, e.toString())
            }
        }
    }

    open fun setSearchBar(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // The owner type is not checked here; storing the callback and posting SET_SEARCH_BAR is
        // all this method does, and the page is answered only by the observer of eventLiveData.
        searchWordPortSet.add(port)
        callbackPool[port] = callback
        val jsonObject = JsonObject().also {
            it.addProperty("port", port)
            it.add("paramsJson", params)
        }
        val pair = Pair(SET_SEARCH_BAR, jsonObject)
        eventLiveData.value = pair
    }

    open fun setSearchWord(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // Same flow as setSearchBar with code SET_SEARCH_WORD; params are forwarded unread.
        val jsonObject = JsonObject().also {
            it.addProperty("port", port)
            it.add("paramsJson", params)
        }
        searchWordPortSet.add(port)
        callbackPool[port] = callback
        val pair = Pair(SET_SEARCH_WORD, jsonObject)
        eventLiveData.value = pair
    }

    open fun getSearchWord(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // Reading the word is also left to the observer, which must reply through the callback
        // stored under this port; nothing is returned to the page here.
        val jsonObject = JsonObject().also {
            it.addProperty("port", port)
            it.add("paramsJson", params)
        }
        searchWordPortSet.add(port)
        callbackPool[port] = callback
        val pair = Pair(GET_SEARCH_WORD, jsonObject)
        eventLiveData.value = pair
    }

    // invoke a registered long-term event
    open fun callLongTermEvent(strPort: String?, backParams: JsonObject? = null): Boolean {
        // An empty or unknown port ends here without contacting the page.
        if (strPort.isNullOrEmpty()) {
            return false
        }
        if (longTermEventPool[strPort] == null) {
            return false
        }
        // A given backParams is changed in place by adding "ecLongTermPort"; with none, a new
        // object carries only that key. Example: port "p1" mapped to ("lt7", cb) sends
        // {"ecLongTermPort":"lt7"} to cb.
        val paramJson = backParams ?: JsonObject()
        paramJson.addProperty("ecLongTermPort", longTermEventPool[strPort]?.first)
        longTermEventPool[strPort]?.second?.run {
            JsCallbacks.invokeSuccess(this, paramJson)
        }
        return false
    }

    open fun hookBackBtn(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // The toolbar back button is not handled here: the request is forwarded to the page's
        // "event" API as registerEvent for key "OnClickNbBack" under the same port.
        val registParams = JsonObject().also {
            it.addProperty("key", "OnClickNbBack")
            it.addProperty("port", port)
        }
        // For any other owner nothing is registered and the callback is never called. The relay
        // passes an empty object when the event API reports null.
        if (lifecycleOwner is ECWebFragment) {
            lifecycleOwner.wrapperPackage?.findApi("event")
                ?.invoke(port, "registerEvent", registParams, { r -> callback?.invoke(r ?: JsonObject()) })
        }
    }

    // hookSysBack
    open fun hookSysBack(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // Same as hookBackBtn but registers key "OnClickBack", keeping system back apart from the
        // toolbar back button.
        val registParams = JsonObject().also {
            it.addProperty("key", "OnClickBack")
            it.addProperty("port", port)
        }
        if (lifecycleOwner is ECWebFragment) {
            lifecycleOwner.wrapperPackage?.findApi("event")
                ?.invoke(port, "registerEvent", registParams, { r -> callback?.invoke(r ?: JsonObject()) })
        }
    }

    open fun show(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Any BaseToolbarFragment is accepted; the navigator update only acts on ECWebFragment. No
        // port is taken, so nothing is stored and the callback is answered once.
        if (lifecycleOwner !is BaseToolbarFragment) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
            return
        }
        lifecycleOwner.toolbarBinding.toolbarLayout.isVisible = true
        updateNavigator(lifecycleOwner, true)
        callback?.run {
            JsCallbacks.invokeEmptyResult(this)
        }
    }

    open fun hide(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (lifecycleOwner !is BaseToolbarFragment) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
            return
        }
        // The whole toolbar layout is hidden first, then the navigator parts are set from the
        // page's back-button setting.
        lifecycleOwner.toolbarBinding.toolbarLayout.isVisible = false
        updateNavigator(lifecycleOwner, false)
        callback?.run {
            JsCallbacks.invokeEmptyResult(this)
        }
    }

    open fun showStatusBar(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // A fragment supplies its activity, which is null once detached; any other owner must
        // itself be an Activity. Both null cases report the not-bound error.
        val activity =
            if (lifecycleOwner is Fragment) lifecycleOwner.activity else lifecycleOwner as? Activity
        if (activity == null) {
            callback?.also {
                JsCallbacks.invokeError(
                    it,
                    AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
            return
        }
        KeyboardUtil.setStatusBarVisible(activity, true)
        callback?.also {
            JsCallbacks.invokeEmptyResult(it)
        }
    }

    open fun hideStatusBar(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Same owner resolution as showStatusBar; only the flag passed to KeyboardUtil differs.
        val activity =
            if (lifecycleOwner is Fragment) lifecycleOwner.activity else lifecycleOwner as? Activity
        if (activity == null) {
            callback?.also {
                JsCallbacks.invokeError(
                    it,
                    AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
            return
        }
        KeyboardUtil.setStatusBarVisible(activity, false)
        callback?.also {
            JsCallbacks.invokeEmptyResult(it)
        }
    }

    open fun hideBackBtn(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (lifecycleOwner !is BaseToolbarFragment) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
                )
            }
            return
        }
        lifecycleOwner.toolbarHelper.also {
            // Only the view with id toolbar_left_a is hidden; if the left container has no such
            // view, success is still reported.
            it.getToolbarBinding().leftContainer.findViewById<View>(R.id.toolbar_left_a)?.isVisible = false
        }
        callback?.also {
            JsCallbacks.invokeEmptyResult(it)
        }
    }

    open fun setLeftBtn(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // For non-web owners no button is added, yet the callback is still stored under the port
        // below.
        if (lifecycleOwner is ECWebFragment) {
            lifecycleOwner.toolbarHelper.also {
                val leftView = ECPrimeAuxiliaryView(
                    lifecycleOwner.context, false,
                    true,
                    true
                )
                // Each tap goes through callAliveEvent, which finds the callback under this port
                // and sends {} because "port" is removed first.
                leftView.setOnLeftListener {
                    callAliveEvent(JsonObject().also {
                        it.addProperty("port", port)
                    })
                }
                // Uses id toolbar_left_a, the same id hideBackBtn hides.
                it.addLinearView(leftView, R.id.toolbar_left_a)
            }
        }
        callbackPool[port] = callback
    }

    open fun setRightBtn(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.run {
                JsCallbacks.invokeError(
                    this,
                    AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        val text = params?.get("text")?.asString
        val imageUrl = params?.get("imageUrl")?.asString
        val which = params?.get("which")?.asInt ?: 0
        val btnWidth = params?.get("btnWidth")?.asFloat
        val isShow = params?.get("isShow")?.asString
        // Only the string "0" hides; a missing isShow or any other value shows the button.
        val visible = (isShow != "0")
        // Example: which 1 gives toolbar_right_b; 2, 5 or -1 give toolbar_right_c; missing gives 0
        // and toolbar_right_a.
        val id = when (which) {
            0 -> R.id.toolbar_right_a
            1 -> R.id.toolbar_right_b
            else -> R.id.toolbar_right_c
        }
        if (lifecycleOwner is ECWebFragment) {
            if (!visible) {
                lifecycleOwner.toolbarHelper.also {
                    // INVISIBLE keeps the slot's space, so the other right buttons keep their
                    // positions.
                    it.getToolbarBinding().rightContainer.findViewById<View>(id)?.visibility = View.INVISIBLE
                }
            } else {
                lifecycleOwner.toolbarHelper.also {
                    it.getToolbarBinding().rightContainer.findViewById<View>(id)?.isVisible = true
                    // An image URL wins over text; with neither, the slot is only made visible and
                    // no view or listener is added.
                    if (!imageUrl.isNullOrEmpty()) {
                        ImageView(lifecycleOwner.context).also { rightIv ->
                            DelegatorHub.imageEngineDelegator?.displayImage(
                                AppContext.application,
                                imageUrl,
                                rightIv,
                                null,
                                null
                            )
                            if (params?.get("isImageAlwaysOriginal")?.asInt != 1) {
                                // Unless isImageAlwaysOriginal is 1, the icon is tinted with the
                                // title's default text color to match the toolbar text.
                                rightIv.setColorFilter(it.getToolbarBinding().toolbarTitle.textColors.defaultColor)
                            }
                            it.addRightView(rightIv, id, btnWidth)
                            rightIv.setOnClickListener {
                                callAliveEvent(JsonObject().also {
                                    it.addProperty("port", port)
                                })
                            }
                        }
                    } else if (!text.isNullOrEmpty()) {
                        val needColor =
                            params?.get("textColor")?.asString?.run { runCatching { Color.parseColor(this) }.getOrNull() }
                        it.addRightTextView(text, id, btnWidth, needColor).setOnClickListener {
                            callAliveEvent(JsonObject().also { jo ->
                                jo.addProperty("port", port)
                            })
                        }
                    }
                }
            }
        }
        // Stored for every non-empty port whatever the owner or visibility, so a tap on an earlier
        // button under this port reaches this newest callback.
        callbackPool[port] = callback
    }

    open fun callAliveEvent(backParams: JsonObject, aliveType: Int? = null) {
        // A missing or JSON-null "port" is ignored without reply.
        if (!backParams.has("port") || backParams["port"].isJsonNull) {
            return
        }
        val strPort = backParams["port"].asString
        // The caller's object is changed: "port" is removed before the callback sees it, so
        // {"port":"p","x":1} reaches the page as {"x":1}.
        backParams.remove("port")
        callbackPool[strPort]?.invoke(backParams)
    }

}
