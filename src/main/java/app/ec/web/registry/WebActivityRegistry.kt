/*
 * Keeps a process-wide map from app id to its open ECWebActivity. Register and unregister ignore
 * null or empty ids. Registering the same id again replaces the earlier activity.
 */
package app.ec.web.registry

import android.text.TextUtils
import com.quaralia.ec.view.ECWebActivity

object WebActivityRegistry {

    private val activities = mutableMapOf<String, ECWebActivity>()

    /**
     * 注册Activity
     */
    fun register(appId: String?, activity: ECWebActivity) {
        // appId 必须非空
        if (appId.isNullOrEmpty()) return

        // 注册
        activities[appId] = activity
    }

    /**
     * 返回appId对应的ECWebActivity
     */
    fun findActivity(appId: String): ECWebActivity? {
        return activities[appId]
    }

    /**
     * appId是否已经启动一个小程序Activity
     */
    fun isRegistered(appId: String): Boolean {
        return activities.containsKey(appId)
    }

    /**
     * appId对应的小程序是否是最先注册的小程序
     */
    fun isOnlyRegistered(appId: String): Boolean {
        if (activities.isEmpty()) {
            return false
        }

        // mutableMapOf keeps insertion order, so first() is the oldest id still registered.
        // Re-registering an existing id keeps its original position.
        return TextUtils.equals(activities.keys.first(), appId)
    }

    /**
     * 反注册Activity
     */
    fun unregister(appId: String?) {
        // appId 必须非空
        if (appId.isNullOrEmpty()) return

        // 反注册
        activities.remove(appId)
    }

}
