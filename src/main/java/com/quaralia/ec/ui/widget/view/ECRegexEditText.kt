/*
 * Assigning regex replaces the whole filter array, so any filters set earlier are dropped; a null
 * or empty regex leaves no filter.
 */
package com.quaralia.ec.ui.widget.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

/**
 * 只接受匹配 regex 的输入的输入框；regex 为空时不限制
 */
class ECRegexEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditText(context, attrs) {
    var regex: String? = null
        set(value) {
            field = value
            filters = if (value.isNullOrEmpty()) emptyArray() else arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
                if (Regex(value).matches(result)) null else ""
            })
        }
}
