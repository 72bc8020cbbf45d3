/*
 * Converts between dp, sp and pixels. The private density getters read the application's display
 * metrics again on every call. The aliases all lead to dp2px, while the Context overloads use that
 * context's own metrics.
 */
package app.common.device

import android.content.Context
import android.content.res.Resources
import app.common.AppContext

/**
 * dp / sp / px conversions on the application's display metrics.
 */
object DensityUtil {
    private val density: Float
        get() = AppContext.application.resources.displayMetrics.density

    private val scaledDensity: Float
        get() = AppContext.application.resources.displayMetrics.scaledDensity

    @JvmStatic
    fun dp2px(dp: Number): Int = (dp.toFloat() * density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Number): Int = dp2px(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Int =
        (dp.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp(dp: Number): Int = dp2px(dp)

    @JvmStatic
    fun dip2px(dp: Number): Int = dp2px(dp)

    @JvmStatic
    fun dip2px(context: Context, dp: Number): Int = dpToPx(context, dp)

    /** Converts with the system's density, not the application's (which may be rescaled). */
    @JvmStatic
    fun dp2pxSystem(dp: Number): Int =
        (dp.toFloat() * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun pxToDp(px: Number): Int = (px.toFloat() / density + 0.5f).toInt()

    @JvmStatic
    fun pxToSp(px: Number): Int = (px.toFloat() / scaledDensity + 0.5f).toInt()

    /**
     * Returns the unrounded float; sp rounds it the way dp2px does.
     */
    @JvmStatic
    fun spToPx(sp: Number): Float = sp.toFloat() * scaledDensity

    @JvmStatic
    fun sp(sp: Number): Int = (spToPx(sp) + 0.5f).toInt()
}
