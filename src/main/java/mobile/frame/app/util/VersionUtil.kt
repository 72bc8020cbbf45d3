package mobile.frame.app.util

import app.common.ConfigStore

/**
 * What the connected platform offers, judged from the settings it sent.
 */
object VersionUtil {
    /** The platform has a help center when it gave its address. */
    @JvmStatic
    fun isSupportHelpCenter(): Boolean = ConfigStore.getString("helpcenter_baseurl").isNotEmpty()
}
