package app.base.frame.util.security

import app.common.AppContext
import com.quaralia.ui.R

/**
 * The app's identity towards its server: the app key and secret it was issued (string
 * resources), and the app id (its package name).
 */
object AppInfo2 {
    @JvmStatic
    fun getAppKey(): String = AppContext.application.getString(R.string.app_key)

    @JvmStatic
    fun getAppSecret(): String = AppContext.application.getString(R.string.app_secret)

    @JvmStatic
    fun getAppId(): String = AppContext.application.packageName
}
