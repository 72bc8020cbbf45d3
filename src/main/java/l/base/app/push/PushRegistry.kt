package l.base.app.push

import app.common.AppContext
import app.settings.AppConfig
import com.quaralia.platform.service.providers.ICommonInfoProvider
import push.manager.PushManager2
import service.locator.ServiceLocator

/**
 * Keeps the push registration in step with the session: a logout forgets that the server holds
 * this device's token, and a switch between foreground and background registers again while
 * logged in if the server does not hold it yet.
 */
class PushRegistry private constructor() {

    fun onLogout() {
        AppConfig.setConfigValue(PushManager2.STATUS_KEY, "0")
    }

    fun onAppStateChanged() {
        val info = ServiceLocator.findService(ICommonInfoProvider::class.java) ?: return
        if (info.isLogin && AppConfig.getConfigValue(PushManager2.STATUS_KEY) != "1") {
            PushManager2.registerWithHuawei(AppContext.application, null)
        }
    }

    companion object {
        private val holder by lazy { PushRegistry() }

        @JvmStatic
        fun getInstance(): PushRegistry = holder
    }
}
