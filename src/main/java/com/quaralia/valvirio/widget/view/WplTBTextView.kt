package com.quaralia.valvirio.widget.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

/**
 * A text button for the top bar: centred text at the toolbar's button size, with room around it.
 * It looks pressed-out (dimmed) while it is not clickable.
 */
class WplTBTextView(context: Context) : TextView(context) {

    init {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        val padding = (10 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
    }

    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        alpha = if (clickable) 1f else 0.4f
    }
}
