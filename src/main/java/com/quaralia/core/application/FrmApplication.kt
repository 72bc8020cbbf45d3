package com.quaralia.core.application

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.quaralia.core.util.EpointAppManager

/**
 * Base application of the frame: keeps the instance and answers which process it runs in.
 */
open class FrmApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /** The main process is the one named after the package (or the only one, when no name is known). */
    fun isMainProcess(): Boolean {
        val name = currentProcessName()
        return name == null || name == packageName
    }

    private fun currentProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.let { return it }
        }
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /** Live activities, oldest first. */
    fun getActivityList(): List<Activity> = EpointAppManager.getInstance().getActivityList()

    companion object {
        private lateinit var instance: FrmApplication

        @JvmStatic
        fun getInstance(): FrmApplication = instance
    }
}
