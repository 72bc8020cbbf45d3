/*
 * Blocks screenshots and screen recording for every activity created while these callbacks are
 * registered, unless the enable_shot_screen feature is on in AppConfigReader.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.WindowManager
import app.util2.AppConfigReader

/**
 * 是否禁止应用截屏
 */
open class SecureScreenCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // FLAG_SECURE is added once at creation and never cleared. Changing the setting therefore
        // affects only activities created afterwards.
        if (!AppConfigReader.isFeatureEnabled("enable_shot_screen")) {
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
