/*
 * A DrawerLayout that passes both measure dimensions to the base class in EXACTLY mode, keeping
 * each incoming size but dropping the incoming mode.
 */
package com.quaralia.valvirio.widget

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * 工作台 DrawerLayout容器
 */
open class WplDrawerLayout : DrawerLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 强制以 EXACTLY 模式测量宽高
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // AT_MOST or UNSPECIFIED from the parent becomes EXACTLY. For example, AT_MOST 1080 is
        // measured as EXACTLY 1080.
        val widthMode = MeasureSpec.EXACTLY
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // An UNSPECIFIED height spec usually carries size 0, which becomes EXACTLY 0.
        val heightMode = MeasureSpec.EXACTLY
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode)
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode)
        // The base DrawerLayout expects EXACTLY specs.
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
    }
}
