/*
 * Handles navigation-bar calls from web pages for the base business edition. It turns JSON
 * parameters into toolbar views on an ECWebFragment and otherwise falls back to the parent
 * navigator. Showing and hiding the search bar only force the isShow flag before calling
 * setSearchBar. Left and right buttons reject an empty port with an error. Otherwise the callback
 * is kept in callbackPool under the port, and a tap on a created view sends callAliveEvent with
 * that port, so the stored callback can be answered later.
 */
package com.quaralia.ec.business.businessapi

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.common.AppContext
import app.common.device.DensityUtil
import app.delegate.DelegatorHub
import app.jsbridge2.JsCallbacks
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletNavigatorApi
import com.quaralia.ec.view.ECWebFragment
import com.google.gson.JsonObject

/**
 *    desc   : 基础事业版导航栏API
 */
open class ECBusinessNavigatorApi : ECAppletNavigatorApi() {

    /**
     * 显示搜索搜索栏
     */
    open fun showSearchBar(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // A null params gets a fresh object, but an object the caller supplied is changed in
        // place, so the forced isShow value of "1" stays in it.
        val myParam = params ?: JsonObject()
        myParam.addProperty("isShow", "1")
        setSearchBar(lifecycleOwner, port, myParam, callback)
    }


    /**
     * 隐藏搜索栏
     */
    open fun hideSearchBar(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Works like showSearchBar but forces isShow to "0", replacing any value the page sent.
        val myParam = params ?: JsonObject()
        myParam.addProperty("isShow", "0")
        setSearchBar(lifecycleOwner, port, myParam, callback)
    }

    /**
     * 设置导航左边按钮
     */
    override fun setLeftBtn(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Without a port there is no key for the callback or for the click event, so the call ends
        // here with an error.
        if (port.isNullOrEmpty()) {
            callback?.let {
                JsCallbacks.invokeError(
                    it, AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // Only the exact string "0" hides the button; a missing key or any other value, such as
        // "false", counts as shown.
        val isShow = params?.get("isShow")?.asString?.let {
            "0" != it
        } ?: true
        val imageUrl = params?.get("imageUrl")?.asString
        val text = params?.get("text")?.asString
        // The arrow is drawn only for the exact value "1"; any other value, or none, means no
        // arrow.
        val isShowArrow = params?.get("isShowArrow")?.asString?.let {
            "1" == it
        } ?: false
        val direction = params?.get("direction")?.asString
        // The image branch applies only to an ECWebFragment with no app id, and only when the
        // button is hidden or an imageUrl is given; for example, isShow "0" with no imageUrl still
        // builds an image view here.
        if (lifecycleOwner is ECWebFragment && lifecycleOwner.provideAppId()
                .isNullOrEmpty() && (!isShow || !imageUrl.isNullOrEmpty())
        ) {
            val img = ImageView(lifecycleOwner.requireContext()).apply {
                setPadding(
                    DensityUtil.dp(8f),
                    DensityUtil.dp(8f),
                    DensityUtil.dp(8f),
                    DensityUtil.dp(8f)
                )
                // The image is loaded only when an image engine delegator is registered; otherwise
                // the view has no picture but still reacts to taps.
                DelegatorHub.imageEngineDelegator?.displayImage(
                    lifecycleOwner.requireContext(), imageUrl, this, null, null
                )
                setOnClickListener {
                    // The click event carries the port plus a copy of every key from the original
                    // params.
                    val eventParams = JsonObject().apply {
                        addProperty("port", port)
                        params?.keySet()?.forEach { key ->
                            add(key, params[key])
                        }
                    }
                    // The callback is stored under the port at click time, replacing any earlier
                    // one for the same port, before the event is dispatched.
                    callbackPool[port] = callback
                    callAliveEvent(eventParams)
                }
            }
            lifecycleOwner.toolbarHelper.attachView(
                img,
                R.id.toolbar_left_c,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
        } else if (lifecycleOwner is ECWebFragment && lifecycleOwner.provideAppId()
                .isNullOrEmpty() && (isShow && imageUrl.isNullOrEmpty())
        ) {
            // Reached only when the button is shown and has no image, so it is drawn as blue text.
            val textView = TextView(lifecycleOwner.requireContext())
            if (isShowArrow) {
                // When the arrow is on, direction "bottom" puts a down arrow at the end side of
                // the text; any other direction, including none, uses the up arrow.
                if (direction == "bottom") {
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(
                            lifecycleOwner.requireContext(), R.drawable.ec_arrow_blue_down
                        ),
                        null
                    )
                } else {
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(
                            lifecycleOwner.requireContext(), R.drawable.ec_arrow_blue_up
                        ),
                        null
                    )
                }
            }
            textView.text = text
            textView.gravity = Gravity.CENTER
            // COMPLEX_UNIT_PX makes TextView apply the value from DensityUtil.sp as raw pixels,
            // with no further scaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp(42f).toFloat())
            textView.setTextColor(
                ContextCompat.getColor(
                    lifecycleOwner.requireContext(), R.color.ec_primary_blue
                )
            )
            textView.setOnClickListener {
                val eventParams = JsonObject().apply {
                    addProperty("port", port)
                    params?.keySet()?.forEach { key ->
                        add(key, params[key])
                    }
                }
                callbackPool[port] = callback
                callAliveEvent(eventParams)
            }
            // Unlike the image branch, the text view is added through addLinearView without
            // explicit layout params.
            lifecycleOwner.toolbarHelper.addLinearView(textView, R.id.toolbar_left_c)
        } else {
            // Pages that have an app id, and owners other than ECWebFragment, keep the parent
            // navigator's behaviour.
            super.setLeftBtn(lifecycleOwner, port, params, callback)
        }
    }

    /**
     * 设置导航右边按钮
     */
    override fun setRightBtn(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.let {
                JsCallbacks.invokeError(
                    it, AppContext.application.getString(R.string.ec_error_empty_port)
                )
            }
            return
        }
        // Parsing follows setLeftBtn, so only "0" hides the button; which and btnWidth are read as
        // numbers, so a non-numeric value makes the Gson getter throw.
        val isShow = params?.get("isShow")?.asString?.let {
            "0" != it
        } ?: true
        val text = params?.get("text")?.asString
        val imageUrl = params?.get("imageUrl")?.asString
        val which = params?.get("which")?.asInt ?: 0
        val btnWidth = params?.get("btnWidth")?.asFloat
        if (lifecycleOwner is ECWebFragment) {
            // which picks the slot: 0 or a missing value gives toolbar_right_a, 1 gives
            // toolbar_right_b, and any other number falls through to toolbar_right_c.
            var targetId = R.id.toolbar_right_c
            when (which) {
                0 -> targetId = R.id.toolbar_right_a
                1 -> targetId = R.id.toolbar_right_b
            }

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
            )
            // btnWidth is given in dp, so 40 becomes DensityUtil.dp(40f) pixels; without it the
            // view wraps its content.
            btnWidth?.let {
                layoutParams.width = DensityUtil.dp(btnWidth)
            }
            // When the button is shown and both an image and text are given, the image wins.
            if (isShow && !imageUrl.isNullOrEmpty()) {
                val oldView = lifecycleOwner.toolbarHelper.toolbarBinding.root.findViewById<View>(
                    targetId
                )
                // The slot view is made visible again in case an earlier hide call set it to
                // INVISIBLE.
                oldView?.visibility = View.VISIBLE
                val imgView = ImageView(lifecycleOwner.requireContext()).apply {
                    setPadding(
                        DensityUtil.dp(4f),
                        DensityUtil.dp(8f),
                        DensityUtil.dp(4f),
                        DensityUtil.dp(8f)
                    )
                    // Unless isImageAlwaysOriginal is 1, the icon is tinted with the title's
                    // default text color.
                    if (params?.get("isImageAlwaysOriginal")?.asInt != 1) {
                        setColorFilter(lifecycleOwner.toolbarHelper.toolbarBinding.toolbarTitle.textColors.defaultColor)
                    }
                    DelegatorHub.imageEngineDelegator?.displayImage(
                        lifecycleOwner.requireContext(), imageUrl, this, null, null
                    )
                }
                lifecycleOwner.toolbarHelper.insertLeftView(imgView, targetId, layoutParams)
                // Right-button clicks send only the port, not the other params as the left button
                // does.
                imgView.setOnClickListener {
                    val eventParams = JsonObject()
                    eventParams.addProperty("port", port)
                    callAliveEvent(eventParams)
                }
            } else if (isShow && !text.isNullOrEmpty()) {
                val oldView = lifecycleOwner.toolbarHelper.toolbarBinding.root.findViewById<View>(
                    targetId
                )
                oldView?.visibility = View.VISIBLE
                val colorStr = params?.get("textColor")?.asString
                // textColor goes through Color.parseColor, for example "#FF0000"; an unparseable
                // string becomes null through runCatching, and the default sub-title color is used
                // instead.
                val color = colorStr?.let { runCatching { Color.parseColor(colorStr) }.getOrNull() }
                val textView = TextView(AppContext.application).apply {
                    setText(text)
                    if (color != null) {
                        setTextColor(color)
                    } else {
                        setTextColor(
                            ContextCompat.getColor(
                                lifecycleOwner.requireContext(), R.color.base_toolbar_sub_title
                            )
                        )
                    }
                    gravity = Gravity.CENTER
                    setPadding(
                        DensityUtil.dp(4f),
                        DensityUtil.dp(8f),
                        DensityUtil.dp(4f),
                        DensityUtil.dp(8f)
                    )
                }
                lifecycleOwner.toolbarHelper.insertLeftView(textView, targetId, layoutParams)
                textView.setOnClickListener {
                    val eventParams = JsonObject()
                    eventParams.addProperty("port", port)
                    callAliveEvent(eventParams)
                }
            } else {
                // When the button is hidden, or neither an image nor text is given, the slot is
                // set INVISIBLE, so it keeps its space in the toolbar.
                val oldView = lifecycleOwner.toolbarHelper.toolbarBinding.root.findViewById<View>(
                    targetId
                )
                oldView?.visibility = View.INVISIBLE
            }
        }
        // The callback is stored for every non-empty port, even when the owner is not an
        // ECWebFragment and no view changed.
        callbackPool[port] = callback
    }
}
