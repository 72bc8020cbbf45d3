/*
 * Records user operations by sending a JSON log entry to a plugin path through PluginRouter, and
 * can ask that same path to flush its stored entries. A record is sent only when the signed-in
 * user info has a non-empty display name. Each entry bundles the operation type with the user,
 * device model, app version, time and system name.
 */
package util

import app.util.AppHelper
import app.common.AppContext
import app.common.device.DeviceInfo
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.Gson
import service.locator.ServiceLocator

/**
 * 日志记录
 */
object DailyRecordsReporter {
    private val gson: Gson = Gson()

    @JvmStatic
    fun recordOperation(type: String) {
        val userName: String = ServiceLocator.getService(ICommonInfoProvider::class.java)
            .getUserInfo().optString("displayname")
        // An empty display name skips the record entirely, and nothing is sent.
        if (userName.length > 0) {
            // The date is the current epoch time in milliseconds, written as a decimal string.
            val map: MutableMap<String, String> = hashMapOf(
                "type" to type,
                "displayname" to userName,
                "devicemodel" to DeviceInfo.getDeviceModel(),
                "version" to AppHelper.getAppVersion(),
                "date" to System.currentTimeMillis().toString(),
                "systemname" to DeviceInfo.getSystemName()
            )
            // The entry map is serialized to one JSON string under "log", wrapped with the write
            // method and a fixed type value.
            val data = mutableMapOf<String, String>(
                "method" to "write",
                "log" to gson.toJson(map),
                "type" to "6"
            )
            PluginRouter.getInstance().callByPath(
                AppContext.application,
                "dailyrecords.provider.localOperation",
                data, null
            )
        }
    }

    fun flush() {
        val data = mapOf<String, String>(
            "method" to "flush"
        )
        PluginRouter.getInstance().callByPath(
            AppContext.application, "dailyrecords.provider.localOperation",
            data, null
        )
    }
}
