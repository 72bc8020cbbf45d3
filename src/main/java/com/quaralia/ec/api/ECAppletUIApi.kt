/*
 * Exposes native UI actions to a bridge. Most methods take a LifecycleOwner, read options from a
 * JsonObject, show a native dialog, toast, picker, popup, watermark or refresh state, and answer
 * through the optional callback with invokeSuccess or invokeError. Dialog-based methods first
 * derive a Context from the owner (Fragment, Activity or ECWeexCardView) and report an error
 * string when none is found. Results use small JSON shapes: a zero-based "which" index (-1 for the
 * cancel path of the menu dialogs), a "choiceState" flag array, typed "content", or formatted date
 * and time strings. State shared between calls is the weakly held wait dialog, reused until
 * closeWaiting clears it, and callbackPool, which callEvent reads by port.
 */
package com.quaralia.ec.api

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.bridge.api.BridgeApi
import ec.weex.viewmodel.WeexFragment
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.jsbridge2.invokeSuccessWithMessage
import app.ui.dialog2.DialogFactory
import app.ui.dialog2.MessageDialog
import app.ui.dialog2.WaitDialog
import app.core.bridge.ui.widget.picker.TimePickerBuilder
import app.core.bridge.ui.widget.popup.ListPopup
import app.core.bridge.ui.widget.popup.ListPopupAdapter
import app.core.bridge.ui.widget.popup.ListPopupItem
import app.core.bridge.ui.widget.toast.ToastUtils
import app.core.bridge.ui.widget.watermark.WatermarkDrawable
import app.common.AppContext
import app.common.device.DensityUtil
import com.platform.core.util.common.DateUtil
import log.core.LogFormatter
import app.common.device.DeviceInfo
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.view.ECRegexEditText
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import timber.log.Timber

/**
 * 交互类（界面）
 */
open class ECAppletUIApi : BridgeApi {

    /**
     * 带有生命周期的Event事件
     */
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject>>()

    /**
     * 异步JavaScript回调池
     */
    private val callbackPool = HashMap<String, (JsonObject) -> Unit>()

    /**
     * 等待框
     */
    var waitingDialogRef: WeakReference<WaitDialog> = WeakReference(null)

    /**
     * 显示加载中提示框
     * message 提示文案
     * padlock 是否阻塞用户操作，true 不可操作 false 可操作
     */
    open fun showWaiting(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Fragment.context is null when the fragment is not attached, an Activity is its own
        // Context, a card view supplies its own, and any other owner yields null.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        val message = params?.get("message")?.asString ?: ""
        val padlock = params?.get("padlock")?.asBoolean ?: true
        // A new dialog is built only when the weak reference is empty: first use, after
        // closeWaiting, or after the dialog was collected. Otherwise the same dialog only gets the
        // new message and is shown again, so padlock from a later call does not change its
        // cancelable state.
        if (waitingDialogRef.get() == null) {
            val waitingDialog = WaitDialog(context)
            waitingDialog.setMessage(message)
            // padlock is inverted for setCancelable and defaults to true when absent.
            waitingDialog.setCancelable(!padlock)
            // FLAG_ALT_FOCUSABLE_IM keeps this focusable dialog window from taking over the soft
            // input method.
            waitingDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // Only a weak reference is stored, so this object does not keep the dialog or its
            // Context alive. The dialog is shown through that reference right after storing it.
            waitingDialogRef = WeakReference(waitingDialog)
            waitingDialogRef.get()?.show()
        } else {
            waitingDialogRef.get()?.setMessage(message)
            waitingDialogRef.get()?.show()
        }

        // Success is reported as soon as the dialog is shown, not when it later closes.
        callback?.invokeSuccess()
    }

    /**
     * 关闭加载中提示框
     */
    open fun closeWaiting(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Dismissing and then resetting the reference makes the next showWaiting build a fresh
        // dialog. With no dialog open this is a no-op that still reports success.
        waitingDialogRef.get()?.dismiss()
        waitingDialogRef = WeakReference(null)
        callback?.invokeSuccess()
    }

    /**
     * 显示普通提示信息
     * 参数 title 提示标题
     * message 提示内容
     * buttonLabels 有多少个字符串就表示有多少个按钮
     * 返回值 which 返回用户点击了哪个按钮，从0开始
     */
    open fun confirm(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        val title = params?.get("title")?.asString ?: ""
        val message = params?.get("message")?.asString ?: ""
        val buttonLabels: JsonArray? = params?.getAsJsonArray("buttonLabels")
        // Only one or two labels produce a dialog. A missing array, an empty one, or three or more
        // labels match no branch, so nothing is shown and the callback is never invoked.
        when (buttonLabels?.size()) {
            1 -> {
                val messageDialog = MessageDialog(context)
                messageDialog.setHeader(title)
                messageDialog.setMessage(message)
                // Dismissal is turned off only when "cancelable" reads as the string "0". A JSON
                // number 0 also reads as "0", and an absent key leaves the dialog dismissible.
                messageDialog.setDismissible(("0" != params?.get("cancelable")?.asString))
                // With one label, the positive button gets empty text and the lone label goes on
                // the negative button, which reports which = 0. The label defaults to ec_confirm.
                messageDialog.setPositiveButton("")
                val cancelText = buttonLabels[0]?.asString
                    ?: AppContext.application.getString(R.string.ec_confirm)
                messageDialog.setNegativeButton(cancelText) { dlg ->
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty("which", 0)
                    })
                    dlg.dismiss()
                }
                messageDialog.show()
            }

            2 -> {
                val messageDialog = MessageDialog(context)
                messageDialog.setHeader(title)
                messageDialog.setMessage(message)
                messageDialog.setDismissible(("0" != params?.get("cancelable")?.asString))
                // With two labels, the first label sits on the positive button and reports 0, and
                // the second sits on the negative button and reports 1. So "which" follows label
                // order, not the button's role.
                val cancelText = buttonLabels[0]?.asString
                    ?: AppContext.application.getString(R.string.ec_cancel)
                messageDialog.setPositiveButton(cancelText) { dlg ->
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty("which", 0)
                    })
                    dlg.dismiss()
                }
                val confirmText = buttonLabels[1]?.asString
                    ?: AppContext.application.getString(R.string.ec_confirm)
                messageDialog.setNegativeButton(confirmText) { dlg ->
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty("which", 1)
                    })
                    dlg.dismiss()
                }
                messageDialog.show()
            }
        }
    }

    /**
     * 显示底部 Action 弹出框
     */
    open fun actionSheet(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        val items = params?.getAsJsonArray("items")
        // A missing or empty "items" array is rejected before any dialog is built.
        if (items == null || items.size() == 0) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        // Each element is read with asString, so items are expected to be primitive values.
        val menuTitles = items.map { it.asString }
        DialogFactory.createBottomMenu(
            context
            , menuTitles
            , itemClick = { adapter, view, index ->
                callback?.invokeSuccess(JsonObject().apply {
                    // A menu row reports its zero-based index. The separate action button reports
                    // -1, so the caller can tell a cancel from a choice.
                    addProperty("which", index)
                })
            }
            , actionClick = {
                callback?.invokeSuccess(JsonObject().apply {
                    addProperty("which", -1)
                })
            }).show()
    }


    /**
     * 给页面添加水印
     * 参数 title 文字内容
     */
    open fun addWaterMark(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val title = params?.get("title")?.asString ?: ""
        // Both a non-empty title and API 23 or later are required, because View.setForeground is
        // only available from API 23.
        if (!(title.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        // Only the web fragment (watermark over its wvContainer) and the card view (watermark over
        // itself) are supported. Plain Fragments and Activities fall to the error branch.
        when (lifecycleOwner) {
            is ECWebFragment -> {
                lifecycleOwner.wvContainer.foreground = WatermarkDrawable(title)
                callback?.invokeSuccess()
            }

            is ECWeexCardView -> {
                lifecycleOwner.foreground = WatermarkDrawable(title)
                callback?.invokeSuccess()
            }

            else -> {
                callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            }
        }

    }

    /**
     * 移除页面水印
     */
    open fun removeWaterMark(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Removal clears the foreground for the same two owner types and succeeds even when no
        // watermark was set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        when (lifecycleOwner) {
            is ECWebFragment -> {
                lifecycleOwner.wvContainer.foreground = null
                callback?.invokeSuccess()
            }

            is ECWeexCardView -> {
                lifecycleOwner.foreground = null
                callback?.invokeSuccess()
            }

            else -> {
                callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            }
        }
    }

    /**
     * 显示toast信息
     * 参数 message 提示内容
     * position(1否，0在中心点)
     * h5UI true 表示 h5 界面上显示吐丝用的 false 表示不显示
     */
    open fun toast(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Without params or a "message" key, the method returns without calling the callback at
        // all.
        if (params == null || !params.has("message")) {
            return
        }

        // A JSON null message becomes an empty string. has() already guaranteed the key exists.
        val message: String? = if (params.get("message")?.isJsonNull == true) {
            ""
        } else {
            params.get("message")?.asString
        }
        // A missing position stays null and is passed to ToastUtils as is.
        val position: Int? = params.get("position")?.asInt
        val h5: Boolean = params.get("h5UI")?.asBoolean == true
        // When h5UI is true, no native toast is shown and the callback is not invoked, leaving
        // display to the page.
        if (!h5) {
            ToastUtils.show(message, position)
            callback?.invokeSuccess()
        }
    }

    /**
     * Converts each element with asString and keeps the order. Elements that cannot be read as a
     * string are skipped after printing the stack trace, and a null array yields an empty list.
     */
    fun parseStringJson(items: JsonArray?): List<String> {
        val selectItems: MutableList<String> = ArrayList()
        if (items != null) {
            for (jsonElement in items) {
                try {
                    selectItems.add(jsonElement.asString)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return selectItems
    }

    open fun selectMulti(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
    }

    /**
     * 显示单选或多选弹出框
     * isMultiSelect
     * 是否多选 0(默认)否 1是
     * title 弹出框标题
     * items 选择的内容
     * choiceState 状态(0或1)
     * isShowSelectAll 是否显示“全选”   0(默认)否 1是
     */
    open fun select(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        val title = params?.get("title")?.asString ?: ""
        // Both flags are compared with the string "1". A JSON number 1 also reads as "1", and an
        // absent key defaults to "0".
        val isMultiSelect = params?.get("isMultiSelect")?.asString ?: "0"
        val isShowSelectAll = params?.get("isShowSelectAll")?.asString ?: "0"
        val items = params?.get("items")?.asJsonArray
        val choiceStateArray = params?.get("choiceState")?.asJsonArray
        val initSelectedPositions = mutableListOf<Int>()

        if (items == null || items.size() == 0) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val selectType = params?.get("type")?.asString
        // "columns" defaults to 2, so type "1" alone gives a two-column grid in single-select
        // mode. Example: type "1" with columns 3 gives GridLayoutManager(context, 3).
        // Multi-select, another type, or columns below 2 gives a vertical list. The layout is used
        // only by the single-select branch.
        val column = params?.get("columns")?.asInt ?: 2
        val cancelable = "0" != (params?.get("cancelable")?.asString)
        val layoutManager =
            if (isMultiSelect != "1" && selectType == "1" && column >= 2) {
                GridLayoutManager(context, column)
            } else {
                LinearLayoutManager(context)
            }
        val selectItems = JsonArray()
        // The select-all label is prepended only for the multi-select list, which shifts every
        // real item one row down.
        if (isShowSelectAll == "1") {
            selectItems.add(AppContext.application.getString(R.string.ec_all_select))
        }
        selectItems.addAll(items)
        // Initial selection indices are shifted to match that extra row. Example: select-all shown
        // and choiceState ["0","1"] gives initial position [2]. Only elements equal to "1" count,
        // and unreadable ones are skipped.
        if (choiceStateArray != null && choiceStateArray.size() > 0) {
            for ((index, jsonElement) in choiceStateArray.withIndex()) {
                try {
                    if (jsonElement?.asString == "1") {
                        initSelectedPositions.add(if (isShowSelectAll == "1") index + 1 else index)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (isMultiSelect == "1") {
            DialogFactory.createRecyclerDialog(
                context = context,
                header = title,
                datas = parseStringJson(selectItems),
                defaultPositions = initSelectedPositions,
                itemClick = { adapter, position ->
                    if (position == 0 && isShowSelectAll == "1") {
                        if (adapter.getSelectedPositions().contains(position)) {
                            adapter.clearSelection()
                        } else {
                            adapter.selectAll()
                        }
                        true
                    } else {
                        false
                    }
                },
                negativeText = AppContext.application.getString(R.string.ec_cancel),
                negativeClick = { dialog, _, _ ->
                    dialog.dismiss()
                },
                positiveText = AppContext.application.getString(R.string.ec_confirm),
                positiveClick = { dialog, adapter, choicePositions ->
                    val choiceArray = JsonArray()
                    if (isShowSelectAll == "1") {
                        // The select-all row's position is dropped, and the loop starts at row 1,
                        // so the result has one flag per original item. Example: items [a,b,c]
                        // with select-all gives itemCount 4; selected positions {0,2} give
                        // ["0","1","0"].
                        choicePositions.remove(0)
                        for (i in 1 until adapter.itemCount) {
                            if (choicePositions.contains(i)) {
                                choiceArray.add("1")
                            } else {
                                choiceArray.add("0")
                            }
                        }
                    } else {
                        // Without select-all, every adapter row maps directly to one "1" or "0"
                        // flag in the same order.
                        for (i in 0 until adapter.itemCount) {
                            if (choicePositions.contains(i)) {
                                choiceArray.add("1")
                            } else {
                                choiceArray.add("0")
                            }
                        }
                    }
                    callback?.invokeSuccess(JsonObject().apply {
                        // The cancel button only dismisses; the callback fires only from the
                        // confirm button, with the full flag array.
                        add("choiceState", choiceArray)
                    })
                    dialog.dismiss()
                }
            ).apply {
                // "cancelable" is applied after the dialog is created, through setCancelable.
                setCancelable(cancelable)
            }.show()
        } else {
            // Single-select menus use the original items without the select-all label. A row
            // reports its index, and cancel reports -1.
            DialogFactory.createMenuDialog(
                context,
                title,
                layoutManager,
                datas = items.map { it.asString },
                itemClick = { adapter, view, position ->
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty("which", position)
                    })
                },
                cancelClick = {
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty("which", -1)
                    })
                }
            ).apply {
                setCancelable(cancelable)
            }.show()
        }
    }

    /**
     *  提示框，显示一个文本输入框
     * 参数   title 提示标题
     * hint 输入框的默认提示文字
     * text 输入框默认填充的文字
     * cancelable 为0时不允许返回退出，其余为允许
     * lines 可多行输入(1否，多行显示)
     * maxLength 最多输入字数
     * buttonLabels 有多少个字符串就表示有多少个按钮
     * content 用户输入或者没输入的内容
     * which 返回用户点击了哪个按钮，从0开始
     */
    open fun prompt(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        val title = params?.get("title")?.asString ?: ""
        val hint = params?.get("hint")?.asString ?: ""
        val text = params?.get("text")?.asString ?: ""
        // Only "0" makes the prompt non-cancelable. "lines" defaults to 1, and maxLength defaults
        // to -1, which installs no length limit.
        val cancelable = "0" != params?.get("cancelable")?.asString
        val lines = params?.get("lines")?.asInt ?: 1
        val maxLength = params?.get("maxLength")?.asInt ?: -1
        val buttonLabels = params?.getAsJsonArray("buttonLabels")?.asJsonArray
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        val editText =
            ECRegexEditText(context)
        // An empty hint falls back to the ec_please_enter string. Prefilled text is set only when
        // non-empty.
        if (hint.isEmpty()) {
            editText.hint = AppContext.application.getString(R.string.ec_please_enter)
        } else {
            editText.hint = hint
        }

        if (text.isNotEmpty()) {
            editText.setText(text)
        }

        editText.background = ContextCompat.getDrawable(context, R.drawable.ec_dialog_input_bg)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        editText.setPadding(DensityUtil.dp(10F), DensityUtil.dp(5F), DensityUtil.dp(10F), DensityUtil.dp(5F))

        // "lines" caps the visible line count of the input.
        editText.maxLines = lines

        // The length cap is enforced after each edit by cutting the excess from the end. Example:
        // maxLength 5 and pasting "abcdefg" deletes positions 5 to 7, leaving "abcde". The delete
        // triggers the watcher again, but the text is then at the limit, so it stops.
        if (maxLength > 0) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (s != null && s.length > maxLength) {
                        val str = s.toString()
                        s.delete(maxLength, str.length)
                    }
                }

            })
        }

        val dialog = MessageDialog(context).apply {
            setHeader(title)
            addCustomView(editText)
            bindInputWatcher(editText)
            setCancelable(cancelable)
        }

        // The positive button reports which = 0 and the negative button reports which = 1. Both
        // send the current input text as "content" and dismiss the dialog even without a callback.
        val positiveAction: (dialog: MessageDialog) -> Unit = {
            if (callback != null) {
                callback.invokeSuccess(JsonObject().apply {
                    addProperty("which", 0)
                    addProperty(
                        "content",
                        editText.text.toString()
                    )
                })
            }
            it.dismiss()
        }
        val negativeAction: (dialog: MessageDialog) -> Unit = {
            if (callback != null) {
                callback.invokeSuccess(JsonObject().apply {
                    addProperty("which", 1)
                    addProperty(
                        "content",
                        editText.text.toString()
                    )
                })
            }
            it.dismiss()
        }

        // The first label becomes the positive button and the second the negative button. With no
        // labels, neither button is set here.
        if (buttonLabels != null && buttonLabels.size() > 0) {
            if (buttonLabels.get(0) != null) {
                dialog.setPositiveButton(buttonLabels.get(0).asString, positiveAction)
            }
            if (buttonLabels.size() > 1 && buttonLabels.get(1) != null) {
                dialog.setNegativeButton(buttonLabels.get(1).asString, negativeAction)
            }
        }
        dialog.show()
    }

    /**
     * 显示调试信息，可复制
     * debugInfo 调试信息
     */
    open fun showDebugDialog(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        // The text shown in the dialog is the same string later copied to the clipboard.
        val debugInfo = params!!.get("debugInfo").asString
        val messageDialog = MessageDialog(context)
        messageDialog.setMessage(debugInfo)
        // Cancel only dismisses and never calls back. Copy puts the text on the clipboard,
        // dismisses, and reports success with the ec_copyed message.
        messageDialog.setPositiveButton(AppContext.application.getString(R.string.ec_cancel)) {
            it.dismiss()
        }
        messageDialog.setNegativeButton(AppContext.application.getString(R.string.ec_copy)) {
            DeviceInfo.copyToClipboard(context, debugInfo)
            it.dismiss()
            callback?.invokeSuccessWithMessage(null, context.getString(R.string.ec_copyed))
        }
        messageDialog.show()
    }

    /**
     * 注册移动端下拉刷新事件
     */
    open fun pullToRefreshEnable(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?, callback: ((JsonObject) -> Unit)?
    ) {
        // Only an ECWebFragment is handled. Other owners get no change and no callback.
        if (lifecycleOwner is ECWebFragment) {
            // The callback is not invoked now. It is registered with the event API under key
            // "OnSwipeRefresh" for this port and fires later, when that event is dispatched.
            lifecycleOwner.apiEventDelegator?.eventApi?.let {
                // 注册事件，等待回调
                val registerParams = JsonObject().apply {
                    addProperty("port", port)
                    addProperty("key", "OnSwipeRefresh")
                }
                it.registerEvent(lifecycleOwner, port, registerParams, callback)
            }
            // 设置为可下拉刷新
            lifecycleOwner.rootBinding.refreshLayout.setEnableRefresh(true)
            // 设置监听
            lifecycleOwner.rootBinding.refreshLayout.setOnRefreshListener {
                // Each pull gesture dispatches the same "OnSwipeRefresh" key, so the registered
                // callback runs once per refresh. The refresh spinner stays until
                // pullToRefreshStop finishes it.
                lifecycleOwner.apiEventDelegator?.dispatchEvent("OnSwipeRefresh")
            }
        }
    }
    /**
     *退出下拉刷新状态
     */
    open fun pullToRefreshStop(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?, callback: ((JsonObject) -> Unit)?
    ) {
        if (lifecycleOwner is ECWebFragment) {
            // finishRefresh(true) ends the running refresh as successful. Owners other than the
            // web fragment get no callback.
            lifecycleOwner.rootBinding.refreshLayout.finishRefresh(true)
            callback?.invokeSuccess()
        }
    }

    private fun getDateTime(dt: Date): String {
        // Logs the picked instant in milliseconds, then formats it with a 24-hour pattern, so 2:05
        // pm becomes "14:05".
        Timber.tag("EC").d(LogFormatter.format("choice date millis: ${dt.time}"))
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(dt)
    }

    private fun getTime(dt: Date): String {
        Timber.tag("EC").d(LogFormatter.format("choice date millis: ${dt.time}"))
        return SimpleDateFormat("HH:mm", Locale.CHINA).format(dt)
    }

    /**
     * 日期选择器
     * title 标题
     * datetime 默认日期
     */
    open fun pickDate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        if (context == null) {
            // A missing context is reported here with the params error string.
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString
        val pvTime = TimePickerBuilder(context) { date, _ ->
            callback?.invokeSuccess(JsonObject().apply {
                addProperty(
                    "date",
                    DateUtil.format(date, "yyyy-MM-dd")
                )
            })
        }
        pvTime.setTitleText(title)
        // The switched-on flags line up with the fields the result carries: the first three for
        // this "yyyy-MM-dd" date.
        pvTime.setType(booleanArrayOf(true, true, true, false, false, false))
        pvTime.setItemVisibleCount(5)
        pvTime.setLineSpacingMultiplier(3F)
        pvTime.setCancelable(true)
        // The preset is parsed as "yyyy-MM-dd" in the default locale. A parse failure is caught
        // and printed, and the picker keeps its own initial date.
        if (!datetime.isNullOrEmpty()) {
            kotlin.runCatching {
                val selectedDate = Calendar.getInstance()
                val spf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                selectedDate.time = spf.parse(datetime)
                pvTime.setDate(selectedDate)
            }.onFailure {
                it.printStackTrace()
            }
        }
        pvTime.build().show()
    }

    /**
     * 日期时间选择器
     * title 标题
     * datetime 默认日期时间
     */
    open fun pickDateTime(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString

        // The selected value is returned under "datetime" as "yyyy-MM-dd HH:mm" through
        // getDateTime.
        val pvTime = TimePickerBuilder(context) { date, _ ->
            callback?.invokeSuccess(JsonObject().apply {
                addProperty(
                    "datetime",
                    getDateTime(date!!)
                )
            })
        }
        pvTime.setTitleText(title)
        // The first five flags are on, matching the date plus hour and minute in the result.
        pvTime.setType(booleanArrayOf(true, true, true, true, true, false))
        pvTime.setItemVisibleCount(5)
        pvTime.setLineSpacingMultiplier(3F)
        pvTime.setCancelable(true)
        if (!datetime.isNullOrEmpty()) {
            kotlin.runCatching {
                val selectedDate = Calendar.getInstance()
                // The preset must follow the same "yyyy-MM-dd HH:mm" pattern that the result uses.
                val spf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                selectedDate.time = spf.parse(datetime)
                pvTime.setDate(selectedDate)
            }.onFailure {
                it.printStackTrace()
            }
        }
        pvTime.build().run {
            show()
        }
    }


    /**
     * 月份选择器
     * title 标题
     * datetime 默认月份
     */
    open fun pickMonth(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString
        val pvTime = TimePickerBuilder(context) { date, _ ->
            callback?.invokeSuccess(JsonObject().apply {
                // The value carries only year and month.
                addProperty(
                    "month",
                    DateUtil.format(date, "yyyy-MM")
                )
            })
        }
        pvTime.setTitleText(title)
        pvTime.setType(booleanArrayOf(true, true, false, false, false, false))
        // Only two items are visible per wheel here, where the other pickers show five.
        pvTime.setItemVisibleCount(2)
        pvTime.setLineSpacingMultiplier(3F)
        pvTime.setCancelable(true)
        if (!datetime.isNullOrEmpty()) {
            kotlin.runCatching {
                val selectedDate = Calendar.getInstance()
                // DateFormat.parse does not need to consume the whole string, so a longer preset
                // that starts with year and month is accepted and the rest is ignored.
                val spf = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                selectedDate.time = spf.parse(datetime)
                pvTime.setDate(selectedDate)
            }.onFailure {
                it.printStackTrace()
            }
        }
        pvTime.build().run {
            show()
        }
    }

    /**
     * 时间选择器
     * title 标题
     * datetime 默认时间
     */
    open fun pickTime(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString
        // Like the other pickers, context is checked for null before the builder is created.
        if (context == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val pvTime = TimePickerBuilder(context) { date, _ ->
            callback?.invokeSuccess(JsonObject().apply {
                // The result is returned under "time" as a 24-hour "HH:mm" string.
                addProperty(
                    "time",
                    getTime(date!!)
                )
            })
        }
        pvTime.setTitleText(title)
        // Only the fourth and fifth flags are on, matching the hour and minute in the result.
        pvTime.setType(booleanArrayOf(false, false, false, true, true, false))
        pvTime.setItemVisibleCount(5)
        pvTime.setLineSpacingMultiplier(3F)
        pvTime.setCancelable(true)
        if (!datetime.isNullOrEmpty()) {
            kotlin.runCatching {
                val selectedDate = Calendar.getInstance()
                // A bare "HH:mm" preset parses directly. A full "yyyy-MM-dd HH:mm" value fails
                // this pattern at the '-' after the year and is retried with the longer pattern.
                // Any other failure is caught by runCatching.
                var spf = SimpleDateFormat("HH:mm", Locale.getDefault())
                try {
                    selectedDate.time = spf.parse(datetime)
                } catch (e: ParseException) {
                    spf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    selectedDate.time = spf.parse(datetime)
                }
                pvTime.setDate(selectedDate)
            }.onFailure {
                it.printStackTrace()
            }
        }
        pvTime.build().run {
            show()
        }
    }

    /**
     * 弹出菜单
     */
    open fun popWindow(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val isWebFragment = lifecycleOwner is ECWebFragment
        val isWeexCard =
            lifecycleOwner is ECWeexCardView
        // Only a web fragment or a card view can host the popup. Both need a toolbar to anchor it.
        if (!(isWebFragment || isWeexCard)) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }

        val titleItems = params?.getAsJsonArray("titleItems")
        val iconItems = params?.getAsJsonArray("iconItems")
        // Both arrays are required, but either may be empty.
        if (titleItems == null || iconItems == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val titles: List<String>?
        val icons: List<String>?
        val context: Context?
        val anchorView: LinearLayout?
        if (isWebFragment) {
            val webFragment = lifecycleOwner as ECWebFragment
            titles = webFragment.viewModel.parseStringList(titleItems)   // 文字
            icons =  webFragment.viewModel.parseStringList(iconItems) // 图标
            // requireContext throws if the fragment is not attached. The popup is anchored to the
            // toolbar's root view.
            context = webFragment.requireContext()
            anchorView = webFragment.toolbarHelper.getToolbarBinding().root
        } else {
            val weexFragment =
                (lifecycleOwner as ECWeexCardView).outerLifecycleOwner
            // A card view works only when its outer owner is a WeexFragment. Otherwise everything
            // stays null and the call ends in the error branch below.
            if (weexFragment is WeexFragment) {
                titles = weexFragment.viewModel.parseStringList(titleItems)
                icons = weexFragment.viewModel.parseStringList(iconItems)
                context = weexFragment.requireContext()
                anchorView = weexFragment.toolbarHelper.getToolbarBinding().root
            } else {
                icons = null
                titles = null
                context = null
                anchorView = null
            }
        }

        val items: MutableList<ListPopupItem> = ArrayList()
        // Icons are attached only when the counts match. Example: 3 titles and 2 icons give 3
        // items without icons. An empty title list still shows an empty popup.
        if (!titles.isNullOrEmpty()) {
            // 处理数据
            if (icons != null && titles.size == icons.size) {
                // 关联图标
                titles.forEachIndexed { index, title ->
                    items.add(ListPopupItem(title, icons[index]))
                }
            } else {
                // 无图标
                titles.forEach { title ->
                    items.add(ListPopupItem(title, null))
                }
            }
        }
        var listPopup: ListPopup? = null
        if (context != null && anchorView != null) {
            val listPopupBuilder = ListPopup.Builder(context, anchorView)
            val listPopupAdapter = ListPopupAdapter(items)
            // The click listener reads listPopup when a row is clicked, and by then it has been
            // assigned below. The callback gets the index first, then the popup closes.
            listPopupAdapter.setOnItemClickListener { _, _, position ->
                callback?.invokeSuccess(JsonObject().apply {
                    addProperty("which", position)
                })
                listPopup?.dismiss()
            }

            listPopupBuilder.attach(adapter = listPopupAdapter)
            listPopup = listPopupBuilder.build()
            listPopup.show()
        } else {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
        }
    }

    /**
     * A port with no entry is ignored. The entry is not removed after use, so the same port can be
     * answered repeatedly.
     */
    open fun callEvent(port: String, backParams: JsonObject) {
        // 异步JS到原生的手动回调
        callbackPool[port]?.invokeSuccess(backParams)
    }
}
