/*
 * A TextView that sets itself to GONE when it has neither text nor any compound drawable, and to
 * VISIBLE otherwise. Every override of the text and drawable setters, plus init, re-runs that
 * check, so visibility follows the content without callers managing it.
 */
package com.quaralia.ec.ui.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/*
* 若既无文字也无图标则自动隐藏自身
*
* */
open class ECHideTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // 内容是否为空
    fun isContentEmpty(): Boolean {
        // 文本为空
        if (!TextUtils.isEmpty(text)) {
            // Any non-empty text is enough to keep the view shown.
            return false
        }
        // 四周图标为空
        compoundDrawables.forEach {
            // Both the absolute and the relative drawable arrays are checked, so an icon in any
            // slot of either counts as content.
            if (it != null) {
                return false
            }
        }
        // 相对方向的图标为空
        compoundDrawablesRelative.forEach {
            if (it != null) {
                return false
            }
        }
        return true
    }

    // 显示/隐藏自身
    fun updateVisibility() {
        if (isContentEmpty()) {
            // Visibility is written only when it changes, avoiding repeated layout requests.
            if (visibility != GONE) {
                visibility = GONE
            }
        } else {
            if (visibility != VISIBLE) {
                visibility = VISIBLE
            }
        }
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        super.setCompoundDrawables(left, top, right, bottom)
        updateVisibility()
    }

    override fun setCompoundDrawablesRelative(
        start: Drawable?,
        top: Drawable?,
        end: Drawable?,
        bottom: Drawable?
    ) {
        super.setCompoundDrawablesRelative(start, top, end, bottom)
        updateVisibility()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        updateVisibility()
    }

    /**
     * Covers the initial state, e.g. a view declared with no text and no drawables starts hidden.
     */
    init {
        updateVisibility()
    }
}
