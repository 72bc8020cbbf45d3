package util

import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

/**
 * The signed-in user's IM session: which IM plugin serves the user (qim before rongy before ccim)
 * and the user's ids. Derived from the stored user info and plugin settings; [reload] drops the
 * derived values after the user info changed.
 */
class UserSession private constructor() {

    private var pluginName: String? = null
    private var loaded = false

    private val provider: ICommonInfoProvider
        get() = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /** Name of the enabled IM plugin ("qim", "rongy" or "ccim"), "" when none is enabled. */
    val imPluginName: String
        @Synchronized get() {
            if (!loaded) {
                pluginName = IM_PLUGINS.firstOrNull { provider.pluginEnable(it) }
                loaded = true
            }
            return pluginName ?: ""
        }

    val isIMAuth: Boolean get() = imPluginName.isNotEmpty()
    val isCCIMAuth: Boolean get() = imPluginName == "ccim"
    val isRongYAuth: Boolean get() = imPluginName == "rongy"

    fun getPluginId(): String? = imPluginName.ifEmpty { null }

    fun isEnabled(): Boolean = isIMAuth && !provider.isMsgAccessControl

    /** Whether the IM plugin allows the PC and the phone to be signed in at once. */
    fun enableMulti(): Boolean = isIMAuth && provider.getPluginConfigValue(imPluginName + "_enablemulti") == "1"

    /** The rongy plugin's pages join the routes only when it serves the user. */
    fun enablePin(): Boolean = isRongYAuth

    /** The plugin that holds the user's IM session (asked for its cache size), "" when none. */
    fun getSessionPluginName(): String = imPluginName

    /** The user's id in the IM plugin, "" when no IM plugin serves the user. */
    fun getUserId(): String = if (isIMAuth) provider.userInfo.optString("sequenceid") else ""

    fun isUCLogin(): Boolean = getUserId().isNotEmpty()

    fun getAppId(): String? = if (isIMAuth) provider.getPluginConfigValue(imPluginName + "_appid") else null

    @Synchronized
    fun reload() {
        loaded = false
        pluginName = null
    }

    companion object {
        private val IM_PLUGINS = arrayOf("qim", "rongy", "ccim")
        private val INSTANCE = UserSession()

        @JvmStatic
        fun getInstance(): UserSession = INSTANCE
    }
}
