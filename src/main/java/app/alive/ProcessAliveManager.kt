/*
 * Assigns each app to one of five fixed worker-process slots and keeps an in-memory table per slot
 * of (owning appId, or "hang" when free, plus a timestamp). findAliveProcess rebuilds that table
 * from the running app tasks on every call: it resets all slots to free, then reads each task's
 * base intent for its component class and its "appId" and "createTime" extras. It then picks a
 * slot already running the app, else a free slot, else evicts the slot with the smallest
 * timestamp. refreshProcess records a claim with the current time. startIfEnabled launches the
 * keep-alive service only when a string resource enables it.
 */
package app.alive

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import app.common.AppContext
import com.quaralia.ec.R
import com.quaralia.ec.process.ECAliveA
import com.quaralia.ec.process.ECAliveB
import com.quaralia.ec.process.ECAliveC
import com.quaralia.ec.process.ECAliveD
import com.quaralia.ec.process.ECAliveE
import com.quaralia.ec.process.ECAliveProcessService

object ProcessAliveManager {
    // process class name -> (appId or "hang" when free, time it was taken)
    private val processAliveMap = mutableMapOf<String, Pair<String, Long>>().apply {
        put(ECAliveA::class.java.name, "hang" to 0L)
        put(ECAliveB::class.java.name, "hang" to 0L)
        put(ECAliveC::class.java.name, "hang" to 0L)
        put(ECAliveD::class.java.name, "hang" to 0L)
        put(ECAliveE::class.java.name, "hang" to 0L)
    }

    fun startIfEnabled() {
        // Only the exact resource value "1" enables the service; any other value leaves it
        // unstarted.
        val enable = AppContext.application.getString(R.string.ec_alive_enable) == "1"
        if (enable) {
            startAliveService()
        }
    }

    private fun startAliveService() {
        val intent = Intent(AppContext.application, ECAliveProcessService::class.java)
        intent.action = "com.quaralia.ec.process.aliveprocess"
        AppContext.application.startService(intent)
    }

    /**
     * Picks the process for [appId]: one already running it, else a free one,
     * else the one taken longest ago (its task is removed first).
     */
    fun findAliveProcess(appId: String): Triple<String, Class<*>?, Boolean> {
        val am =
            AppContext.application
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Every slot is reset before the rescan so that slots whose tasks have ended read as free;
        // this also discards claims made by refreshProcess unless a matching task still exists.
        processAliveMap.forEach { (key, _) ->
            processAliveMap[key] = "hang" to 0L
        }
        // Exceptions while reading tasks are swallowed, and selection continues with whatever the
        // table holds at that point.
        try {
            am.appTasks?.forEach {
                val componentClass = it?.taskInfo?.baseIntent?.component?.className
                val id = it?.taskInfo?.baseIntent?.getStringExtra("appId")
                val time = it?.taskInfo?.baseIntent?.getLongExtra("createTime", 0L)
                // time is non-null whenever the base intent exists, so a task without a
                // "createTime" extra gets 0 and sorts as the oldest.
                if (!componentClass.isNullOrEmpty() && !id.isNullOrEmpty() && time != null) {
                    if (processAliveMap.containsKey(componentClass)) {
                        processAliveMap[componentClass] = id to time
                        if (processAliveMap[componentClass]?.first == appId) {
                            // True in the third slot means the app's own task was found running,
                            // not merely a slot chosen for it.
                            return Triple(componentClass, classForProcess(componentClass), true)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
        var hangProcess: String? = null
        var earliestTimeProcess: Pair<String, Long>? = null
        // A single pass finds the first free slot, an exact appId match and the smallest
        // timestamp; an exact match returns at once, even if a free slot came earlier.
        for (item in processAliveMap) {
            if (item.value.first == "hang" && hangProcess == null) {
                hangProcess = item.key
            }
            if (item.value.first == appId) {
                return Triple(item.key, classForProcess(item.key), false)
            }
            if (earliestTimeProcess != null) {
                // The comparison is strict, so ties keep the earlier slot in A to E order; with
                // A=500, B=300 and C=300 it picks B.
                if (item.value.second < earliestTimeProcess.second) {
                    earliestTimeProcess = item.key to item.value.second
                }
            } else {
                earliestTimeProcess = item.key to item.value.second
            }
        }
        // A free slot is preferred over evicting a live one.
        if (!hangProcess.isNullOrEmpty()) {
            return Triple(hangProcess, classForProcess(hangProcess), false)
        }
        val earliestProcess = earliestTimeProcess?.first ?: processAliveMap.keys.first()
        // Eviction finishes and removes the first task whose component is the chosen slot. If no
        // such task exists, the same slot is returned without removing anything.
        am.appTasks?.forEach {
            if (it?.taskInfo?.baseIntent?.component?.className == earliestProcess) {
                it.finishAndRemoveTask()
                return Triple(earliestProcess, classForProcess(earliestProcess), false)
            }
        }
        return Triple(earliestProcess, classForProcess(earliestProcess), false)
    }

    /**
     * Maps a stored class name back to its class, or null for a name that is not one of the five
     * slots.
     */
    private fun classForProcess(processName: String): Class<*>? {
        return when (processName) {
            ECAliveA::class.java.name -> ECAliveA::class.java
            ECAliveB::class.java.name -> ECAliveB::class.java
            ECAliveC::class.java.name -> ECAliveC::class.java
            ECAliveD::class.java.name -> ECAliveD::class.java
            ECAliveE::class.java.name -> ECAliveE::class.java
            else -> null
        }
    }

    fun refreshProcess(processName: String, appId: String) {
        // Names outside the table are ignored, so no new slots can be added here.
        if (processAliveMap.containsKey(processName)) {
            processAliveMap[processName] = appId to System.currentTimeMillis()
        }
    }
}
