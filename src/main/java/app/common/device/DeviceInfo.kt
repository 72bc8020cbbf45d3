/*
 * Reports device, system and app facts and offers small helpers for the clipboard, launch intents,
 * notifications and the signing hash. The core device fields are captured once into a JSON
 * snapshot stored in ConfigStore under deviceinfo, so later launches reuse the stored values
 * instead of reading Build again. Most getters copy one value from that snapshot into a private
 * cache field on first call. Some values are read live from Build (brand, SDK level, release), so
 * summaries mix stored and current data.
 */
package app.common.device

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.common.AppContext
import app.common.ConfigStore
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.quaralia.pagerouter.core.PageRouter
import java.security.MessageDigest
import java.util.Locale

object DeviceInfo {
    /**
     * After the first launch this is read back from storage, so it keeps the values recorded then,
     * even after an OS update.
     */
    private val deviceInfoJson: JsonObject
    private var deviceIdCache: String? = null
    private var deviceModelCache: String? = null
    private var deviceNameCache: String? = null
    private var manufacturerCache: String? = null
    private var brandCache: String? = null
    private var systemNameCache: String? = null
    private var deviceDescriptionCache: String? = null
    private var systemInfoCache: JsonObject? = null
    private var deviceSummaryCache: String? = null
    private var systemVersionCache: String? = null
    /**
     * The value -1 means unknown; it is never cached, so getSimType probes the telephony service
     * again on each call until a carrier is matched.
     */
    private var simType = -1

    init {
        val deviceInfoString: String = ConfigStore.getString("deviceinfo")
        // ConfigStore returns an empty string for a missing key, so a blank value means no
        // snapshot exists yet; one is built and persisted.
        if (deviceInfoString.isBlank()) {
            deviceInfoJson = JsonObject()
            deviceInfoJson.addProperty(
                "deviceid",
                Settings.System.getString(AppContext.application.contentResolver, Settings.Secure.ANDROID_ID)
            )
            deviceInfoJson.addProperty("devicemodel", Build.MODEL)
            deviceInfoJson.addProperty("devicename", Build.DEVICE)
            deviceInfoJson.addProperty("manufacturer", Build.MANUFACTURER)
            deviceInfoJson.addProperty("systemname", if (HarmonyUtil.isHarmonyOs)  "HarmonyOS" else "Android")
            // Build.TIME is the build timestamp in milliseconds and is stored as a number.
            deviceInfoJson.addProperty("devicetime", Build.TIME)
            ConfigStore.putString("deviceinfo", deviceInfoJson.toString())
        } else {
            // If a stored snapshot lacks a key, get returns null and the matching getter throws
            // when it calls asString on it.
            deviceInfoJson = Gson().fromJson(deviceInfoString, JsonObject::class.java)
        }
    }


    fun getBrand(): String {
        // Each cached getter keeps the first value it reads and returns it from then on; the
        // fallback to an empty string only applies when the source is null.
        brandCache = brandCache ?: android.os.Build.BRAND
        return brandCache ?: ""
    }

    fun getDeviceId(): String {
        deviceIdCache = deviceIdCache ?: deviceInfoJson.get("deviceid").asString
        return deviceIdCache ?: ""
    }

    /**
     * "deviceid":"0000",
     * "devicemodel":"000",
     * "devicename":"000",
     * "manufacturer":"000",
     * "systemname":"Android",
     * "systemversion":"30"
     */
    fun getSystemInfo(): JsonObject {
        // Built once. systemversion is the live SDK level, for example "30" on API 30; the other
        // fields are the snapshot's elements, copied under the same keys.
        systemInfoCache = systemInfoCache ?: JsonObject().apply {
            addProperty("systemversion", getSystemVersion())
            add("deviceid", getDeviceInfoJson().get("deviceid"))
            add("devicemodel", getDeviceInfoJson().get("devicemodel"))
            add("devicename", getDeviceInfoJson().get("devicename"))
            add("manufacturer", getDeviceInfoJson().get("manufacturer"))
            add("systemname", getDeviceInfoJson().get("systemname"))
        }
        return systemInfoCache ?: JsonObject()
    }

    fun getDeviceInfoJson(): JsonObject {
        return deviceInfoJson
    }


    fun getManufacturer(): String {
        manufacturerCache = manufacturerCache ?: deviceInfoJson.get("manufacturer").asString
        return manufacturerCache ?: ""
    }

    fun getDeviceModel(): String {
        deviceModelCache = deviceModelCache ?: deviceInfoJson.get("devicemodel").asString
        return deviceModelCache ?: ""
    }

    fun getDeviceName(): String {
        deviceNameCache = deviceNameCache ?: deviceInfoJson.get("devicename").asString
        return deviceNameCache ?: ""
    }

    fun getDeviceSummary(): String {
        // The result is manufacturer/model/android release/devicetime. For example, manufacturer
        // M, model X1, release 11 and devicetime 1600000000000 give "M/X1/android
        // 11/1600000000000"; devicetime is appended in its element's string form.
        deviceSummaryCache = deviceSummaryCache ?: (deviceInfoJson.get("manufacturer").asString + "/"
                + deviceInfoJson.get("devicemodel").asString +
                "/android " + android.os.Build.VERSION.RELEASE + "/" +
                deviceInfoJson.get("devicetime"))
        return deviceSummaryCache ?: ""
    }

    // 0：移动，1：联通，2：电信，-1：未识别
    fun getSimType(context: Context): Int {
        // Only a matched carrier is cached; an unmatched result of -1 falls through and probes
        // again.
        if (simType != -1) {
            return simType
        }
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // 获取5或6位 MCC + MNC
        val operatorString = telephonyManager.simOperator
        // startsWith also matches a 6-digit code that begins with a listed 5-digit code.
        if (operatorString != null) {
            // 中国移动
            if (operatorString.startsWith("46000") || operatorString.startsWith("46002") || operatorString.startsWith(
                    "46004"
                ) || operatorString.startsWith("46007")
            ) {
                simType = 0
                // 中国联通
            } else if (operatorString.startsWith("46001") || operatorString.startsWith("46006") || operatorString.startsWith(
                    "46009"
                )
            ) {
                simType = 1
                // 中国电信
            } else if (operatorString.startsWith("46003") || operatorString.startsWith("46005") || operatorString.startsWith(
                    "46011"
                )
            ) {
                simType = 2
            }
        }
        // The operator-name check runs after the SIM-code check and overrides it when the name
        // contains one of the three carrier words. For example, a code match of 1 becomes 0 if the
        // name contains 移动.
        val netWorkOperatorString = telephonyManager.networkOperatorName
        if(!TextUtils.isEmpty(netWorkOperatorString)){
            if(netWorkOperatorString.contains("移动")){
                simType = 0
            }else if(netWorkOperatorString.contains("联通")){
                simType = 1
            }else if(netWorkOperatorString.contains("电信")){
                simType = 2
            }
        }
        return simType
    }

    fun getSystemVersion(): String {
        // The SDK level as a decimal string, for example "33" on API 33.
        systemVersionCache = systemVersionCache ?: android.os.Build.VERSION.SDK_INT.toString()
        return systemVersionCache ?: ""
    }

    fun getSystemName(): String {
        systemNameCache = systemNameCache ?: deviceInfoJson.get("systemname").asString
        return systemNameCache ?: ""
    }

    fun getDeviceDescription(): String {
        // For example, manufacturer M, model X1 and release 13 give "M X1 13".
        deviceDescriptionCache = deviceDescriptionCache ?: (deviceInfoJson.get("manufacturer").asString + " " +
                deviceInfoJson.get("devicemodel").asString +
                " " + android.os.Build.VERSION.RELEASE)
        return deviceDescriptionCache ?: ""
    }

    /** The app's version name, "" when it cannot be read. */
    @JvmStatic
    fun getVersionName(context: Context): String = getPackageInfo(context)?.versionName ?: ""

    /** The SDK level the app targets. */
    @JvmStatic
    fun targetSdkVersion(): Int = AppContext.application.applicationInfo.targetSdkVersion

    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? = try {
        // Flags of 0 request only basic package info; a package that cannot be found yields null.
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        // Only whether the lookup succeeds matters; the returned info is discarded.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Null text is copied as an empty string; "text" is the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /** An intent for [className] of [packageName], or that app's launcher intent without a class name. */
    @JvmStatic
    fun getLaunchIntent(context: Context, packageName: String, className: String?): Intent? {
        // With a class name, an explicit MAIN intent is built without checking that the activity
        // exists; without one, the result may be null if the package has no launcher entry.
        if (className.isNullOrEmpty()) return context.packageManager.getLaunchIntentForPackage(packageName)
        return Intent(Intent.ACTION_MAIN).setClassName(packageName, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Starts this app afresh from its launcher page, which leads to the sign-in when needed. */
    @JvmStatic
    fun getLoginIntent(context: Context): Intent {
        // If there is no launcher entry, the fallback is a package-scoped intent with no action.
        // CLEAR_TASK together with NEW_TASK wipes the existing task before starting.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName)
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /** Brings this app to the front through its launcher page, with [extras] if given. */
    @JvmStatic
    @JvmOverloads
    fun launchApp(context: Context, extras: Bundle? = null) {
        // Does nothing when this app has no launcher entry.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // RESET_TASK_IF_NEEDED lets an existing task be brought forward instead of stacking a new
        // launcher page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        extras?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }

    @JvmStatic
    fun openMainPage(activity: Activity) {
        // Navigates through PageRouter to the route registered at this path.
        PageRouter.getsInstance().build("/activity/mainActivity").navigation(activity)
    }

    /** Removes every notification this app shows. */
    @JvmStatic
    fun dismissAll(context: Context?) {
        // A null context falls back to the Application.
        val manager = (context ?: AppContext.application).getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancelAll()
    }

    /** SHA-1 of the app's signing certificate as colon-separated upper-case hex, "" on failure. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getApkHash(context: Context): String = try {
        // Only the first signature is hashed; a null signatures array throws here and ends as "".
        val signature = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures!![0]
        // Each digest byte becomes two upper-case hex digits, so bytes 0x0A and 0xFF give "0A:FF".
        MessageDigest.getInstance("SHA1").digest(signature.toByteArray()).joinToString(":") { String.format(Locale.US, "%02X", it) }
    } catch (e: Exception) {
        ""
    }
}
