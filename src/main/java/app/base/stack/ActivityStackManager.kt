package app.base.stack

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Remembers the activity that was resumed last, without keeping it alive.
 */
class ActivityStackManager private constructor() {

    private var current = WeakReference<Activity>(null)

    fun setCurrentActivity(activity: Activity) {
        current = WeakReference(activity)
    }

    companion object {
        private val holder by lazy { ActivityStackManager() }

        @JvmStatic
        fun getInstance(): ActivityStackManager = holder
    }
}
