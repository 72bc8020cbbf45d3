package platform.mobile.app.main.util

import ui.search.PageHost
import ui.search.ThemeManager

/**
 * Gives a page the app's look: the current theme's top bar colour.
 */
object PageStyleUtil {
    @JvmStatic
    fun apply(page: PageHost?) {
        val background = ThemeManager.getInstance().getTheme().topbarBackground
        if (page != null && background != 0) {
            page.setBarColor(background)
        }
    }
}
