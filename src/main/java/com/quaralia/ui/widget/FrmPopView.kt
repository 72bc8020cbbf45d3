package com.quaralia.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A full-screen layer over a page that holds a popup's content; it is shown while it has content
 * visible and is dismissed by the page (e.g. on back).
 */
class FrmPopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val showing: Boolean
        get() = visibility == VISIBLE && childCount > 0

    fun dismiss() {
        visibility = GONE
        removeAllViews()
    }

    /** Drops the content when the page goes away. */
    fun release() {
        removeAllViews()
        setOnClickListener(null)
    }
}
