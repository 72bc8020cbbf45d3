/*
 * Applies DensityScaler to SuperBaseActivity or FrmBaseActivity instances other than
 * WplInitActivity. Scaling happens at creation, and again on resume when the previous event came
 * from an activity that did not qualify. One flag, shared by all activities, remembers whether the
 * last created or resumed activity qualified.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util2.DensityScaler
import com.quaralia.base.mvvm.view.SuperBaseActivity
import com.quaralia.ui.baseactivity.FrmBaseActivity
import com.quaralia.valvirio.features.init.WplInitActivity

/**
 *  1.对SuperBaseActivity、FrmBaseActivity做密度缩放
 *  2.过滤掉WplInitActivity
 */
open class BaseActivityCallbacks : Application.ActivityLifecycleCallbacks {
    private var wasBaseActivity = false

    open fun isSuperActivity(activity: Activity?): Boolean {
        return (activity is SuperBaseActivity || activity is FrmBaseActivity) && activity !is WplInitActivity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        wasBaseActivity = isSuperActivity(activity)
        if (wasBaseActivity) {
            DensityScaler.applyScale(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        val isBaseActivity = isSuperActivity(activity)
        // For example, base activity A is created (flag true), then WplInitActivity opens on top
        // (flag false). When A resumes, the check sees false then true, so A is scaled again. A's
        // own first resume right after creation sees true, so A is not scaled twice.
        if (!wasBaseActivity && isBaseActivity) {
            DensityScaler.applyScale(activity)
        }
        wasBaseActivity = isBaseActivity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
