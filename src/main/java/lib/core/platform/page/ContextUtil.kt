package lib.core.platform.page

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.common.AppContext

/**
 * Context helpers: the application context, and the activity behind a wrapped context.
 */
object ContextUtil {

    @JvmStatic
    fun getContext(): Context = AppContext.application

    /** The activity that [context] is or wraps, or null when there is none. */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current != null) {
            if (current is Activity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}
