/*
 * A toolbar search box that reacts to keyboard input. A TextWatcher keeps a trimmed copy of the
 * input and switches the clear and speech icons. When the keyboard's search action fires, that
 * copy is passed to every registered search listener. The clear, action and speech buttons forward
 * to caller-supplied callbacks, and the setters return the view so calls can be chained. release()
 * drops the listeners and detaches the watcher from the input.
 */
package com.quaralia.ec.ui.widget.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import app.core.ec.databinding.ECToolbarSearchBinding
import app.service.ServiceLocator
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import java.util.HashSet

/**
 * 顶部搜索框
 */
@SuppressLint("ClickableViewAccessibility")
class ECToolbarSearchView(context: Context) : FrameLayout(context) {

    /**
     * Kept as a separate lazy so binding can delegate to it; the first read, in init, inflates the
     * layout.
     */
    private val bindingLazy = lazy {
        ECToolbarSearchBinding.inflate(LayoutInflater.from(context))
    }

    // 设置操作按钮点击监听
    fun setActionClickListener(listener: ((View) -> Unit)?): ECToolbarSearchView {
        actionClickListener = listener
        return this
    }

    private var actionClickListener: ((View) -> Unit)? = null

    // 搜索内容
    private var searchText = ""

    // 搜索监听
    private val searchListeners: HashSet<((String) -> Unit)?> = HashSet()

    // 添加搜索监听，键盘点击搜索时回调
    fun addSearchListener(listener: ((String) -> Unit)?): ECToolbarSearchView {
        searchListeners.add(listener)
        return this
    }

    // 是否同步输入内容
    private var textSyncEnabled = true

    // 同步搜索内容
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            sequence: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            // While textSyncEnabled is false, the icons and searchText are left untouched.
            if (textSyncEnabled) {
                // The speech icon appears only when the plugin is enabled and the box is empty;
                // the clear icon shows in the opposite case, once there is text.
                binding.ivSpeech.visibility =
                    if (speechEnabled && (editable == null || editable.isEmpty())) VISIBLE else GONE
                binding.ivClear.visibility =
                    if (editable == null || editable.isEmpty()) GONE else VISIBLE
                // Stored trimmed, e.g. "  shoes " becomes "shoes", and this is what search
                // listeners receive.
                searchText = editable.toString().trim()
            }
        }
    }

    // 设置语音按钮点击监听
    fun setSpeechListener(listener: ((View) -> Unit)?): ECToolbarSearchView {
        speechListener = listener
        return this
    }

    private var speechListener: ((View) -> Unit)? = null

    val binding: ECToolbarSearchBinding by bindingLazy

    // 公共能力提供者
    private val commonInfoProvider =
        ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)

    // 语音识别控制
    private var speechEnabled = false

    /**
     * Must stay below the property declarations: Kotlin runs initializers in source order, and
     * this block reads binding, textWatcher, commonInfoProvider and speechEnabled.
     */
    init {
        addView(binding.root, -1, -1)
        binding.etSearch.addTextChangedListener(textWatcher)

        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Returning true consumes the search action; any other action returns false
                    // and is left to the default handling.
                    searchListeners.forEach { it?.invoke(searchText) }
                    true
                }
                else -> false
            }
        }
        binding.ivClear.setOnClickListener {
            // setText("") also fires the watcher, which hides the clear icon and, when speech is
            // enabled, shows the speech icon.
            binding.etSearch.setText("")
            searchText = ""
        }
        binding.btnAction.setOnClickListener { actionClickListener?.invoke(it) }

        // 加载语音识别功能
        speechEnabled = commonInfoProvider?.pluginEnable("speech") == true
        // When disabled, the speech icon keeps whatever visibility the layout gives it and has no
        // click handler.
        if (speechEnabled) {
            binding.ivSpeech.visibility = VISIBLE
            // The listener receives the EditText, not the tapped icon.
            binding.ivSpeech.setOnClickListener { speechListener?.invoke(binding.etSearch) }
        }
    }

    // 释放资源、解除引用
    fun release() {
        // After this, search presses reach no listener and typing no longer updates searchText or
        // the icons.
        searchListeners.clear()
        binding.etSearch.removeTextChangedListener(textWatcher)
    }
}
