package valvirio.auth

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Knows the main activity while it lives, for code that must reach it from outside.
 */
object ActivityRegistry {
    var main: WeakReference<Activity>? = null
        private set

    fun register(activity: Activity) {
        main = WeakReference(activity)
    }
}
