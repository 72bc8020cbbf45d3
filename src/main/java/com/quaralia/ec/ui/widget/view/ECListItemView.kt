/*
 * Shows a row with a title on the left that takes all width left over by the content text on the
 * right, above an optional one-pixel divider; setLineType shows, hides or indents the divider.
 */
package com.quaralia.ec.ui.widget.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 列表项：左侧标题、右侧内容；lineType 0 无分割线，1 底部整条，2 底部缩进
 */
class ECListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * These are declared before init, and Kotlin runs initializers in order, so the views already
     * exist when init adds them.
     */
    private val titleView = TextView(context)
    private val contentView = TextView(context)
    private val lineView = View(context)

    init {
        orientation = VERTICAL
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(contentView)
        }
        addView(row)
        lineView.setBackgroundColor(Color.parseColor("#1A000000"))
        addView(lineView, LayoutParams(LayoutParams.MATCH_PARENT, 1))
        // The divider starts hidden.
        setLineType(0)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setContent(content: String?) {
        contentView.text = content
    }

    fun setLineType(type: Int) {
        // Only 0 hides the line; 2 indents it by 16 dp, and any other value, such as 1 or 5, draws
        // it full width.
        lineView.visibility = if (type == 0) GONE else VISIBLE
        (lineView.layoutParams as LayoutParams).leftMargin =
            if (type == 2) (16 * resources.displayMetrics.density).toInt() else 0
    }
}
