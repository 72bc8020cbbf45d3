package app.view

import android.view.View

/**
 * View measuring helpers.
 */
object ViewUtil {

    /** The height the view wants at its current width (or unbounded when it has none yet). */
    @JvmStatic
    fun measureHeight(view: View): Int {
        val widthSpec = if (view.width > 0) {
            View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return view.measuredHeight
    }
}
