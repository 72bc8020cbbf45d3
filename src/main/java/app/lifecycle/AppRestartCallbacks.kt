/*
 * When the system recreates an activity from saved state and EpointAppManager has restarting
 * enabled, the app starts its launch activity and ends the current process instead of restoring
 * that screen. Only onActivityCreated does any work.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Process
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.core.util.EpointAppManager

/**
 * app因系统原因重启时，跳转到首页
 */
open class AppRestartCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null savedInstanceState means the activity is being recreated; a fresh launch
        // passes null and is left alone.
        if (savedInstanceState != null && EpointAppManager.getInstance().isRestartEnabled()) {
            // The launch activity itself is skipped, compared by class name ignoring case, and so
            // is any activity that is not a BaseMvvmActivity.
            if (!activity.javaClass.name.equals(
                    EpointAppManager.getInstance().launchClassName,
                    ignoreCase = true
                ) && activity is BaseMvvmActivity
            ) {
                val intent = activity.packageManager?.getLaunchIntentForPackage(activity.packageName)
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(intent)
                    // The start request is sent before the process dies. If the package has no
                    // launch intent, nothing happens and the activity restores normally.
                    Process.killProcess(Process.myPid())
                }
            }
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
