package com.quaralia.core.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.common.AppContext
import com.quaralia.pagerouter.core.Warehouse
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the stack of live activities and the foreground state of the app (from the activity
 * lifecycle), and carries the app-wide actions on them: logout, relogin, restart to login and exit.
 */
class EpointAppManager private constructor() : Application.ActivityLifecycleCallbacks {

    /** Told when the app moves between foreground and background, and when the user logs out. */
    interface ActivityLifecycleImp {
        fun onActivityStateChanged(activity: Activity?, isBackground: Boolean)

        fun onLogout()
    }

    /** Live activities, oldest first. */
    private val activities = CopyOnWriteArrayList<Activity>()
    private var startedCount = 0
    private var application: Application? = null
    private var logoutHandler: (() -> Unit)? = null
    private var reLoginListener: (() -> Unit)? = null
    private var activityStateListener: ActivityLifecycleImp? = null
    private var activityStackEmpty = false

    /** Class name of the launcher activity, filled by init. */
    var launchClassName: String? = null

    /** Class name of the login page, taken from the router's "/activity/publiclogin" entry. */
    val loginActivityName: String?
        get() = Warehouse.ROUTES["/activity/publiclogin"]?.destination?.name

    var restartEnabled = true

    fun init() {
        val app = AppContext.application
        application = app
        launchClassName = app.packageManager.getLaunchIntentForPackage(app.packageName)?.component?.className
    }

    /** Starts following the activity lifecycle of [app]. */
    fun register(app: Application) {
        application = app
        app.unregisterActivityLifecycleCallbacks(this)
        app.registerActivityLifecycleCallbacks(this)
    }

    fun setLogoutHandler(handler: () -> Unit) {
        logoutHandler = handler
    }

    fun setOnReLoginListener(listener: () -> Unit) {
        reLoginListener = listener
    }

    fun setActivityStateListener(listener: ActivityLifecycleImp) {
        activityStateListener = listener
    }

    fun setActivityStackEmpty(empty: Boolean) {
        activityStackEmpty = empty
    }

    fun getTopActivity(): Activity? = activities.lastOrNull()

    val stackTopActivity: Activity?
        get() = getTopActivity()

    val topHost: Activity?
        get() = activities.lastOrNull { !it.isFinishing }

    fun getActivityList(): List<Activity> = ArrayList(activities)

    fun getActivities(): List<Activity> = getActivityList()

    val stackActivityList: List<Activity>
        get() = getActivityList()

    fun isAppForeground(): Boolean = startedCount > 0

    fun isRestartEnabled(): Boolean = restartEnabled

    /**
     * A start from outside (another app, a link) while only the receiving page is alive must
     * launch the app in full rather than hand over to a running one.
     */
    fun needRelaunch(): Boolean = activities.size <= 1

    /** Logged in but the main page is not alive: the main page opens first and picks up the pending work. */
    fun shouldOpenMainPage(): Boolean {
        val info = ServiceLocator.findService(ICommonInfoProvider::class.java) ?: return false
        return info.isLogin && !info.isMainActivityAlive
    }

    /** True once after a link page closed as the last activity, so the next launcher start runs in full. */
    fun needRestart(): Boolean {
        val restart = activityStackEmpty
        activityStackEmpty = false
        return restart
    }

    fun finishAllActivities() {
        for (activity in activities) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /** Runs the logout handler set by the application and tells the state listener. */
    fun logout() {
        logoutHandler?.invoke()
        activityStateListener?.onLogout()
    }

    /** The relogin listener decides what a relogin is; without one the app restarts to login. */
    fun relogin() {
        val listener = reLoginListener
        if (listener != null) {
            listener.invoke()
        } else {
            restartToLogin()
        }
    }

    /** Closes every page and starts the app again from its launcher, which leads to login. */
    fun restartToLogin() {
        val context: Context = topHost ?: application ?: return
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        finishAllActivities()
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    fun exitApp() {
        finishAllActivities()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.remove(activity)
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            activityStateListener?.onActivityStateChanged(activity, false)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // The resumed page is the top of the stack.
        if (activities.lastOrNull() !== activity && activities.remove(activity)) {
            activities.add(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) {
            startedCount--
        }
        if (startedCount == 0) {
            activityStateListener?.onActivityStateChanged(activity, true)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val holder by lazy { EpointAppManager() }

        @JvmStatic
        fun getInstance(): EpointAppManager = holder
    }
}
