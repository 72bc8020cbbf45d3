package com.quaralia.ec.view.shortcut

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.common.AppContext
import app.common.device.DeviceInfo
import app.applet.AppletLauncher
import app.alive.ProcessAliveManager
import app.service.ServiceLocator
import app.ec.web.registry.WebActivityRegistry
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider

/**
 * 创建桌面快速方式后，点击快速方式后所达到的 activity
 *
 */
open class ECShortcutTargetActivity : AppCompatActivity() {

    private val commonInfoProvider: IECInternalCommonInfoProvider? =
        ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs on every launch, before super.onCreate, even when no appId extra is present.
        ProcessAliveManager.startIfEnabled()
        super.onCreate(savedInstanceState)
        // Without an appId extra nothing is launched and the activity just finishes.
        intent.getStringExtra("appId")?.let {
            val isEnabled = AppContext.application
                .getString(com.quaralia.ec.R.string.ec_alive_enable) == "1"
            // Only when the resource equals "1" and the id has no "://" is the applet launched
            // directly.
            if (isEnabled && !it.contains("://")) {
                //存活进程开启且是本地应用
                AppletLauncher(this).apply {
                    setAppId(it)
                    launch()
                }
            } else {
                if (getCommonInfoProvider()?.isMainActivityAlive() == true) {
                    val registry = WebActivityRegistry.instance
                    if (registry.isRegistered(it)) {
                        // When it is the only registered entry, it is left as it is and nothing is
                        // relaunched.
                        if (registry.isOnlyRegistered(it)) {
                            return@let
                        }
                        //已注册，关闭该应用
                        registry.findActivity(it)?.finish()
                        AppletLauncher(this).apply {
                            setAppId(it)
                            launch()
                        }
                    } else {
                        //未注册，直接打开应用
                        AppletLauncher(this).apply {
                            setAppId(it)
                            launch()
                        }
                    }
                } else {
                    //不在后台
                    DeviceInfo.launchApp(this, Bundle().apply {
                        putString("appId", it)
                    })
                }
            }
        }
        // Every branch ends here, so this activity never stays on screen.
        finish()
    }

    /**
     * Subclasses may override this to supply a different provider.
     */
    open fun getCommonInfoProvider(): IECInternalCommonInfoProvider? = commonInfoProvider
}
