package app.common.device

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * Device helpers: the soft keyboard, screen and bar sizes, the network, the device's identity.
 */
object KeyboardUtil {

    /** Hides the soft keyboard from the activity's focused view (or its window). */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideKeyboard(view)
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    private fun dimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = dimen(context, "status_bar_height")

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int = dimen(context, "navigation_bar_height")

    /** Height of the display cutout at the top (API 28+), 0 when there is none. */
    @JvmStatic
    fun getCutoutHeight(windowManager: WindowManager): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return 0
        val insets = windowManager.currentWindowMetrics.windowInsets
        return insets.displayCutout?.safeInsetTop ?: 0
    }

    /** Shows or hides the status bar of [activity]. */
    @JvmStatic
    fun setStatusBarVisible(activity: Activity?, visible: Boolean) {
        val window = activity?.window ?: return
        if (visible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /** Large screens (sw >= 600dp) count as tablets. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    /** -1 without a connection, else the active network's type (0 mobile, 1 wifi, ...). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context?): Int {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return -1
        val info = cm.activeNetworkInfo
        return if (info != null && info.isConnected) info.type else -1
    }

    /** 1 on wifi; on mobile data 2, 3 or 4 for the SIM's carrier (mobile, unicom, telecom); else 0. */
    @JvmStatic
    fun getCarrierType(context: Context): Int {
        return when (getNetworkType(context)) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> {
                val sim = try { DeviceInfo.getSimType(context) } catch (e: SecurityException) { -1 }
                if (sim in 0..2) sim + 2 else 0
            }
            else -> 0
        }
    }

    /** Mobile network generation: 0 for 2G, 1 for 3G, 2 for 4G, -1 otherwise. */
    @JvmStatic
    fun getNetworkClass(context: Context): Int {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return -1
        val type = try { tm.dataNetworkType } catch (e: SecurityException) { return -1 }
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> 0
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> 1
            TelephonyManager.NETWORK_TYPE_LTE -> 2
            else -> -1
        }
    }

    @JvmStatic
    fun getDeviceId(context: Context): String = DeviceInfo.getDeviceId()

    /** The device description as a JSON text. */
    @JvmStatic
    fun getDeviceInfo(): String = DeviceInfo.getDeviceInfoJson().toString()
}
