/*
 * Tracks each activity from its create to its destroy callback in an insertion-ordered set, once
 * lifecycleCallbacks is registered with the Application. finishApplet finishes those whose app id
 * matches.
 */
package app.frame.ejs.applets.runtime

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.applet.AppletHost
import com.quaralia.ejs.bean.EJSBean
import com.quaralia.ejs.epth5.bean.Epth5UriBean

/**
 * 记录打开中的页面，以便按小程序 appid 关闭它的所有页面
 */
object AppletManager {
    private val activities = LinkedHashSet<Activity>()

    val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    fun finishApplet(appId: String) {
        // filter builds a separate list before any finish call, so the set is never iterated while
        // being changed.
        activities.filter { appIdOf(it) == appId }.forEach { it.finish() }
    }

    /**
     * A host activity reports its own id. Otherwise the id comes from the page URL of the "bean"
     * extra. The result is null when neither gives one, and null never matches a String appId.
     */
    private fun appIdOf(activity: Activity): String? {
        if (activity is AppletHost) return activity.provideAppId()
        @Suppress("DEPRECATION")
        val bean = activity.intent?.getSerializableExtra("bean") as? EJSBean
        return Epth5UriBean.parse(bean?.pageUrl)?.appid
    }
}
