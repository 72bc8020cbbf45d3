/*
 * A FrameLayout that clears the left, top and right system window insets and keeps only the bottom
 * one. It does this both when dispatching insets to its children and when applying them to itself,
 * so content may draw under the status bar while still seeing the bottom inset.
 */
package com.quaralia.base.mvvm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

open class BaseFrameLayout : FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    override fun dispatchApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        // When insets is null, the safe call yields null, and that null is handed to super
        // unchanged.
        val inset = insets?.replaceSystemWindowInsets(
            0,
            0,
            0,
            insets.systemWindowInsetBottom
        )
        return super.dispatchApplyWindowInsets(inset)
    }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        return super.onApplyWindowInsets(
            insets?.replaceSystemWindowInsets(
                0,
                0,
                0,
                insets.systemWindowInsetBottom
            )
        )
    }
}
