/*
 * View extensions that set one margin side or the width and height, and do nothing on a null view.
 * The dp variants convert through DensityUtil and then call the pixel versions. Each one reassigns
 * layoutParams so the view lays out again.
 */
package app.view.layout

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.common.device.DensityUtil

fun View?.setMarginDp(marginDP: Int, gravity: Int) {
    if (this == null) return
    setMargin(DensityUtil.dpToPx(context, marginDP), gravity)
}

fun View?.setSizeDp(widthDP: Int?, heightDP: Int?) {
    if (this == null) return
    val w = widthDP?.let { DensityUtil.dpToPx(it) }
    val h = heightDP?.let { DensityUtil.dpToPx(it) }
    setLayoutSize(w, h)
}

fun View?.setMargin(margin: Int, gravity: Int) {
    if (this == null) return
    // Existing MarginLayoutParams are edited in place; other params are copied, keeping only width
    // and height. A view with no params gets wrap_content.
    val params = layoutParams as?
        ViewGroup.MarginLayoutParams ?: layoutParams?.let { ViewGroup.MarginLayoutParams(it) }
        ?: ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    when (gravity) {
        // Start and end set both the absolute and the relative field. Combined values such as LEFT
        // or TOP match no branch and change nothing.
        Gravity.LEFT, Gravity.START -> {
            params.leftMargin = margin
            params.marginStart = margin
        }
        Gravity.TOP -> params.topMargin = margin
        Gravity.RIGHT, Gravity.END -> {
            params.rightMargin = margin
            params.marginEnd = margin
        }
        Gravity.BOTTOM -> params.bottomMargin = margin
        else -> {}
    }
    layoutParams = params
}

fun View?.setLayoutSize(width: Int?, height: Int?) {
    if (this == null) return
    val params = layoutParams ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // A null dimension leaves the current value as it is.
    width?.let { params.width = it }
    height?.let { params.height = it }
    layoutParams = params
}
