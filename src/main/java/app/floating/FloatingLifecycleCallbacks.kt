/*
 * Keeps a floating panel in step with a stored config string each time an activity resumes, but
 * only when the provider enables the feature and the activity is not the launcher one. On resume
 * it looks up an existing panel by id in the window's decor view. An empty config string hides and
 * removes that panel, while a non-empty one attaches a new panel through FloatingManager. No other
 * callback does anything.
 */
package app.floating

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.common.ConfigStore

/**
 * 浮标全局生命周期回调
 * 负责在 Activity 显示时自动管理浮标的显示和隐藏
 */
class FloatingLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // 这里不执行任何操作，onActivityResumed涵盖了此情况
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * The launcher check returns before either branch, so a panel already on the launcher activity
     * is neither shown nor removed.
     */
    override fun onActivityResumed(activity: Activity) {
        try {
            val provider = FloatingManager.floatingProvider
            // A null provider and a false result both stop here, because the comparison is with
            // true.
            if (provider?.enableFloatFeature() != true) {
                return
            }

            // 检查当前 Activity 是否是启动页
            if (isLauncherActivity(activity)) {
                // 如果是启动页，不执行任何浮标相关的逻辑（既不显示也不隐藏），直接返回
                return
            }

            val showFloatData = ConfigStore.getString("Floating_Datas")
            val decorView = activity.window?.decorView
            val existingFloat = decorView?.findViewById<com.quaralia.ec.floating.ECFloatingPanel>(com.quaralia.ec.R.id.ec_floating_view)
            
            if (showFloatData.isEmpty()) {
                // 如果不应该显示，确保浮标被隐藏和移除
                existingFloat?.panelVisible = false
                if (existingFloat != null) {
                    (activity.window?.decorView as android.widget.FrameLayout?)?.removeView(existingFloat)
                }
            } else {
                // 如果应该显示，确保浮标存在
                if (existingFloat == null && activity is androidx.appcompat.app.AppCompatActivity) {
                    // Only AppCompat activities get a new panel, and only when none is found by
                    // id.
                    FloatingManager.attachFloatingPanel(activity)
                }
            }
        } catch (e: Exception) {
            // Exceptions are printed and swallowed so the activity still resumes.
            e.printStackTrace()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * 判断是否是启动页 Activity
     */
    fun isLauncherActivity(activity: Activity): Boolean {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        // If the package has no launch intent, the name is empty and no activity matches.
        val launcherClassName = intent?.component?.className ?: ""
        val currentClassName = activity.javaClass.name
        return launcherClassName == currentClassName
    }
}
