/*
 * Keeps weak references to created activities, keyed by hashCode, so getTopActivity can return the
 * most recently created activity that has not been destroyed. The map fills only through
 * onActivityCreated and shrinks in onActivityDestroyed, so the tracker must be registered as
 * lifecycle callbacks first. A collected activity makes the lookup yield null.
 */
package app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    private val activityRefs = LinkedHashMap<Int, WeakReference<Activity?>>()
    fun getTopActivity(): Activity? {
        var activity: WeakReference<Activity?>? = null
        // LinkedHashMap keeps insertion order, so the loop ends on the newest entry; re-putting an
        // existing key keeps its old position.
        for ((_, value) in activityRefs) {
            activity = value
        }
        return if (activity == null) null else activity.get()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRefs[activity.hashCode()] = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        activityRefs.remove(activity.hashCode())
    }
}
