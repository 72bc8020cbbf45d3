/*
 * Records which activity is in the foreground: each resume hands the resuming activity to
 * ActivityStackManager as the current one. Every other lifecycle callback is left empty for
 * subclasses to override.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.base.stack.ActivityStackManager

open class ActivityStackCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {//当前activity在前台中可见
    }

    override fun onActivityResumed(activity: Activity) {//当前activity在前台中与用户交互
        // This runs on every resume, so going back to an earlier activity makes it current again.
        ActivityStackManager.getInstance().setCurrentActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {//当前activity处于可见但不能交互
    }

    override fun onActivityStopped(activity: Activity) {//当前activity不可见
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        //当前activity状态保存 退出时不一定会调用
    }

    override fun onActivityDestroyed(activity: Activity) {

    }


}
