package app.core.ec.theme

import android.graphics.Color

/**
 * Tells whether a navigation bar colour is dark, so its icons and text are drawn light.
 */
object NavColorResolver {
    /** True for a colour ("#rrggbb", "#aarrggbb" or a colour name) whose luminance is below one half. */
    @JvmStatic
    fun isDarkColor(color: String?): Boolean {
        if (color.isNullOrBlank()) return false
        val value = try {
            Color.parseColor(color.trim())
        } catch (e: IllegalArgumentException) {
            return false
        }
        val luminance = (0.299 * Color.red(value) + 0.587 * Color.green(value) + 0.114 * Color.blue(value)) / 255
        return luminance < 0.5
    }
}
