/*
 * Bootstraps the application process: every process wraps its base context with the locale
 * manager, sets up AppContext and logging, and then takes one of two branches. The main process
 * does the full setup: display scaling, EventBus subscription, broadcast receivers, MMKV, the
 * download engine and RxJava hooks, HTTP parameters, push, the page router, locale, themes, logout
 * and foreground hooks, activity lifecycle callbacks and screenshot handling. A non-main process
 * in which WebAppManager reports itself alive only gets MMKV and the plugin router. Any process
 * then runs the optional personalisation provider. In the main process, onReceiveMsg reacts to
 * session-expiry and network events, and onTerminate undoes the registrations made in onCreate.
 */
package com.quaralia.valvirio

import io.reactivex.plugins.RxJavaPlugins
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.quaralia.app.R
import com.quaralia.app.receiver.AppReceiver
import com.quaralia.core.application.FrmApplication
import com.quaralia.core.receiver.PeripheralBroadcastReceiver
import com.quaralia.core.util.EpointAppManager
import com.quaralia.core.util.reflect.ResManager
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.pagerouter.core.template.IRouteRoot
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.ui.baseactivity.FrmBaseActivity
import com.quaralia.ui.baseactivity.control.ThemeBean
import com.quaralia.valvirio.features.init.WplInitActivity
import com.quaralia.valvirio.service.provider.IWplInitServiceProvider
import com.quaralia.valvirio.service.provider.IWplLifecycleCallbacksServiceProvider
import com.tencent.mmkv.MMKV
import l.base.app.peripheral.config.PeripheralConfig
import l.base.app.push.PushRegistry
import l.base.app.route.AppRouteRoot
import util.DailyRecordsReporter
import util.UserSession
import app.event.MessageEvent
import l.base.core.net.DownloadSetting
import l.base.core.net.HttpParamCreator
import l.base.core.net.OkHttpRequest
import app.core.framework.net.SslConfigHelper
import l.base.core.net.param.HttpParamProcessor
import app.common.AppContext
import app.common.device.DensityUtil
import app.common.device.KeyboardUtil
import l.base.core.util.network.NetworkToast
import app.common.device.DeviceInfo
import platform.core.base.common.ui.ToastUtil
import log.core.Logger2
import service.locator.ServiceLocator
import push.manager.PushManager2
import screenshot.listener.ScreenshotListener
import screenshot.manager.ScreenshotManager
import app.applet.WebAppManager
import ui.search.ThemeManager
import ui.search.TopbarMarginBean
import app.popup.DialogUtils
import app.valvirio.auth.SessionManager
import app.valvirio.auth.WplAuthManager
import app.dialog.HelperDialog
import app.launch.StartupTimer
import app.util2.DensityScaler
import app.util2.LocaleManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import okhttp3.OkHttpClient
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.connection.DownloadConnection
import com.liulishuo.okdownload.core.connection.DownloadUrlConnection
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class AppApplication : FrmApplication() {

    /**
     * Resolved through ServiceLocator when the application object is constructed, which is before
     * onCreate runs. The screenshot listener and the session-expiry branches of onReceiveMsg use
     * it to read and clear the login state.
     */
    private val commonInfoProvider: ICommonInfoProvider =
    ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * Supplies up to six optional ActivityLifecycleCallbacks. A getter that returns null is
     * skipped in onCreate.
     */
    private val lifecycleCallbacksProvider: IWplLifecycleCallbacksServiceProvider =
        ServiceLocator.getService(IWplLifecycleCallbacksServiceProvider::class.java)

    public override fun attachBaseContext(base: Context) {
        // The context is wrapped before it reaches the superclass, so resources resolved through
        // the application context use the locale chosen by LocaleManager.
        super.attachBaseContext(LocaleManager.wrapContext(base))
    }

    fun initThemes() {
        // Builds exactly one theme, with id "theme_default_black", and hands the list to
        // ThemeManager. The margin and size fields hold pixel values that DensityUtil converts
        // from dp at the moment this method runs.
        val themes: MutableList<ThemeBean> = ArrayList<ThemeBean>()
        val themeBean = ThemeBean()
        themeBean.themeId = "theme_default_black"
        themeBean.topbarBackground = R.color.white
        themeBean.topbarBackImage = R.mipmap.nav_btn_back
        themeBean.topbarButtonTextColor = R.color.black
        themeBean.topbarTitleTextColor = R.color.black
        val topbarMarginBean = TopbarMarginBean()
        topbarMarginBean.rightMargin = DensityUtil.dpToPx(8f)// 右边距
        topbarMarginBean.leftMargin = DensityUtil.dpToPx(2f)// 左边距
        // 空格大小
        topbarMarginBean.largeSpaceWidth = DensityUtil.dpToPx(24f) // 大空格宽度
        // The large and small space widths are both 24dp, so the two spacing kinds render
        // identically.
        topbarMarginBean.smallSpaceWidth = DensityUtil.dpToPx(24f) // 小空格宽度

        // topbar左右图标大小
        // 右
        topbarMarginBean.moreIconSize = DensityUtil.dpToPx(9f) // 更多设置
        topbarMarginBean.searchIconSize = DensityUtil.dpToPx(14f) // 搜索
        topbarMarginBean.iconSpacing = DensityUtil.dpToPx(30f) // 图标间距
        // 左
        topbarMarginBean.leftLayerSize = DensityUtil.dpToPx(16f) // topbar左边图层大小
        topbarMarginBean.backIconSize = DensityUtil.dpToPx(15f) // 转身图标大小

        themeBean.nbMarginBean = topbarMarginBean
        themes.add(themeBean)
        ThemeManager.getInstance().setThemes(themes)
    }

    fun initDownloader() {
        // initThirdParty runs first, so the RxJava error handler is installed and locked before
        // the download engine exists.
        initThirdParty()
        // Every connection OkDownload opens is built by createRequest, which gives each download
        // its own configured OkHttp client.
        val connectionFactory = DownloadConnection.Factory { url -> createRequest(url) }
        val builder = OkDownload.Builder(this)
        builder.connectionFactory(connectionFactory)
        builder.downloadStrategy(DownloadSetting())
        // Installs the process-wide OkDownload instance. onCreate calls this only once, in the
        // main process.
        OkDownload.setSingletonInstance(builder.build())
    }

    fun initThirdParty() {
        l.m.a.a.a.d.c()
        l.m.a.a.a.d.b()
        l.m.a.a.a.d.a()
        l.m.a.a.a.b.a()
        // 统一打印未捕获的异常
        RxJavaPlugins.setErrorHandler { throwable -> throwable.printStackTrace() }
        // After lockdown, any RxJavaPlugins setter throws IllegalStateException. The handler must
        // therefore be set before this line, and initThirdParty (and with it initDownloader) must
        // not run a second time in the same process.
        RxJavaPlugins.lockdown()
    }

    override fun onCreate() {
        super.onCreate()

        // AppContext is set up in every process before the branch, because the tablet check below
        // reads AppContext.application.
        AppContext.init(this, false)
        // Runs in every process, before the main-process check.
        Logger2.setTruncatingEnabled(false)

        if (isMainProcess()) {
            StartupTimer.startTiming("Application 开始")
            // 平板设备不启用DensityScaler缩放
            DensityScaler.setScaleEnabled(!KeyboardUtil.isTablet(AppContext.application))
            //订阅
            if (!EventBus.getDefault().isRegistered(this)) {
                // The isRegistered guard avoids the exception EventBus throws on a duplicate
                // registration. Without this registration, onReceiveMsg receives no events.
                EventBus.getDefault().register(this)
            }
            //配置外设广播
            if (PeripheralConfig.networkCode > 0) {
                // The network config is added to the shared static list only when networkCode is
                // positive. onTerminate checks the same condition before unregistering.
                PeripheralBroadcastReceiver.broadReceiverConfigs.add(PeripheralConfig.networkConfig)
                PeripheralBroadcastReceiver.register(this)
            }
            //注册广播
            AppReceiver.getInstance().register(this)

            //初始化mmkv
            MMKV.initialize(this)

            EpointAppManager.getInstance().init()
            initDownloader()
            HttpParamCreator.paramProcessor = HttpParamProcessor()
            PushManager2.initialize(this)
            if (UserSession.getInstance().enablePin()) {
                // The module list passed to PageRouter differs only in "rongy", which is included
                // when enablePin() is true. With PIN disabled, the five modules are "ui", "ec",
                // "ec_business", "valvirio" plus the AppRouteRoot.
                PageRouter.init(this, arrayOf<IRouteRoot>(AppRouteRoot()), "ui", "ec", "ec_business", "rongy", "valvirio")
            } else {
                PageRouter.init(this, arrayOf<IRouteRoot>(AppRouteRoot()), "ui", "ec", "ec_business", "valvirio")
            }
            LocaleManager.applyAppLocale()
            initThemes()
            // 登出与前后台切换回调
            EpointAppManager.getInstance().setLogoutHandler {
                SessionManager.unregisterPushAndLogout()
            }
            // The listener adapter forwards both callbacks to this class's public
            // onActivityStateChanged and onLogout methods, so those methods are where foreground
            // and logout behaviour is changed.
            EpointAppManager.getInstance().setActivityStateListener(object : EpointAppManager.ActivityLifecycleImp {
                override fun onActivityStateChanged(activity: Activity?, isBackground: Boolean) {
                    this@AppApplication.onActivityStateChanged(activity, isBackground)
                }

                override fun onLogout() {
                    this@AppApplication.onLogout()
                }
            })
            EpointAppManager.getInstance().register(this)

            // Each provider may return null, and a null is simply not registered. The six
            // registrations happen in the order written.
            lifecycleCallbacksProvider.getAppRestartCallbacks()?.let { registerActivityLifecycleCallbacks(it) }

            lifecycleCallbacksProvider.getBaseActivityCallbacks()?.let { registerActivityLifecycleCallbacks(it) }

            lifecycleCallbacksProvider.getActivityTrackCallbacks()?.let { registerActivityLifecycleCallbacks(it) }

            lifecycleCallbacksProvider.getActivityStackCallbacks()?.let { registerActivityLifecycleCallbacks(it) }

            lifecycleCallbacksProvider.getNoticeFloatingLifecycle()?.let { registerActivityLifecycleCallbacks(it) }

            lifecycleCallbacksProvider.getSecureScreenCallbacks()?.let { registerActivityLifecycleCallbacks(it) }

            // 截屏监听
            ScreenshotManager.instance.setListener(object : ScreenshotListener {
                override fun onScreenshot(imagePath: String) {
                    // A helper dialog appears only when all three conditions hold: the app is in
                    // the foreground, the top activity is an AppCompatActivity (needed for its
                    // supportFragmentManager), and the user is logged in. Otherwise the screenshot
                    // is ignored.
                    if (EpointAppManager.getInstance().isAppForeground()) {
                        val currentActivity = EpointAppManager.getInstance().getTopActivity()
                        if (currentActivity is AppCompatActivity && commonInfoProvider.isLogin()) {
                            HelperDialog(imagePath).showDialog(currentActivity.supportFragmentManager)
                        }
                    }
                }
            })
        } else if (WebAppManager.isAliveInPackage()) {
            // A secondary process hosting web apps gets only storage and plugin routing. EventBus,
            // receivers, the router and the downloader stay uninitialised in such a process.
            MMKV.initialize(this)
            PluginRouter.getInstance().init(this)
        }

        // 个性化模块的初始化流程
        val wplInitServiceProvider = ServiceLocator.findService(IWplInitServiceProvider::class.java)
        if (wplInitServiceProvider != null) {
            try {
                StartupTimer.logStep("Application 个性化流程开始")
                wplInitServiceProvider.personalInit()
                StartupTimer.logStep("Application 个性化流程结束")
            } catch (e: Exception) {
                StartupTimer.logStep("个性化初始化流程异常：${e.message}")
                e.printStackTrace()
            }
        }

        StartupTimer.logTotal("Application 结束")
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(messageEvent: MessageEvent) {
        // Runs on the main thread. Each handled code uses the top activity, and extras on that
        // activity's intent act as flags so repeated events show at most one dialog.
        val code = messageEvent.type
        if (257 == code) {
            val activity = EpointAppManager.getInstance().getTopActivity() ?: return
            // On the init screen there is no relogin dialog. The login state is cleared and a
            // toast is shown, unless WplAuthManager reports that post-login is still required, in
            // which case nothing happens.
            if (activity is WplInitActivity) {
                if (!WplAuthManager.isPostLoginRequired()) {
                    commonInfoProvider.setLoginState(false)
                    ToastUtil.showMessage(getString(R.string.login_expired))
                }
                return
            }
            val showRelogin = activity.intent.getBooleanExtra("Token401-showRelogin", false)
            if (!showRelogin) {
                if (activity is FrmBaseActivity) {
                    activity.hideLoading()
                }
                if (commonInfoProvider.isLogin) {
                    // The flag is set before the dialog appears, so a second 257 event that
                    // arrives while the dialog is open is ignored. Confirming the dialog clears
                    // the flag and restarts to the login screen.
                    activity.intent.putExtra("Token401-showRelogin", true)
                    DialogUtils.showConfirmDialog(activity,
                        getString(R.string.prompt),
                        getString(R.string.login_expired),
                        false
                    ) { _: DialogInterface?, _: Int ->
                        commonInfoProvider.setLoginState(false)
                        activity.intent.putExtra("Token401-showRelogin", false)
                        EpointAppManager.getInstance().restartToLogin()
                    }
                }
            }
        } else if (258 == code) {
            if (!commonInfoProvider.isLogin) {
                return
            }
            val titleId = ResManager.getStringInt("ui_417_title")
            val msgId = ResManager.getStringInt("ui_417_message")
            var title: String? = ""
            if (titleId != 0) {
                // For example, if "ui_417_title" does not exist, titleId is 0 and the dialog title
                // stays an empty string.
                title = getString(titleId)
            }
            var msg: String? = ""
            if (msgId != 0) {
                msg = getString(msgId)
            }
            val activity = EpointAppManager.getInstance().getTopActivity() ?: return
            if (activity is WplInitActivity) {
                ToastUtil.showMessage(msg!!)
                return
            }
            // An activity without an intent gets a new empty one, so the "kickedTokendDialog" flag
            // always has somewhere to be stored.
            val intent = activity.intent ?: Intent()
            activity.intent = intent
            val kickedDialogShown = intent.getBooleanExtra("kickedTokendDialog", false)
            if (kickedDialogShown) {
                return
            }
            intent.putExtra("kickedTokendDialog", true)
            if (activity is FrmBaseActivity) {
                activity.hideLoading()
            }
            DialogUtils.showConfirmDialog(activity, title, msg, false) { _: DialogInterface?, _: Int ->
                    commonInfoProvider.setLogin(false)
                    intent.putExtra("kickedTokendDialog", false)
                    SessionManager.unregisterPushAndLogout(true, true)
            }
        } else if (8199 == code) {
            if (commonInfoProvider.isLogin) {
                // The login state is cleared before anything else. A repeated 8199 event therefore
                // finds isLogin false and does nothing.
                commonInfoProvider.setLogin(false)
                try {
                    val top = EpointAppManager.getInstance().getTopActivity()
                    // Runs before the null check, so dismissAll is called even when there is no
                    // top activity.
                    DeviceInfo.dismissAll(top)
                    if (top == null) {
                        return
                    }
                    val data = messageEvent.data

                    // Falls back to login_expired when data is null or "msg" is not a String. For
                    // example, a value of 5 under "msg" fails the cast and the default text is
                    // used.
                    val message: String = data?.get("msg") as? String ?: getString(R.string.login_expired)

                    // On the login screen itself, a toast replaces the dialog, since logging out
                    // would lead back to the same screen.
                    if (TextUtils.equals(EpointAppManager.getInstance().loginActivityName, top.javaClass.name)) {
                        ToastUtil.showToast(message)
                    } else {
                        DialogUtils.showConfirmDialog(
                            top,
                            top.getString(R.string.prompt),
                            message,
                            false
                        ) { _: DialogInterface?, _: Int ->
                            SessionManager.unregisterPushAndLogout(true, true)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } else if (8449 == code) {
            val type = KeyboardUtil.getNetworkType(this)
            // A network type of -1 is the only case that shows the no-network toast.
            if (type == -1) {
                NetworkToast.show(this, getString(R.string.init_non_net))
            }
        }
    }

    companion object {
        @Throws(IOException::class)
        private fun createRequest(url: String): DownloadConnection {
            val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()
            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.sslSocketFactory(SslConfigHelper.getSslSocketFactory(), SslConfigHelper.getTrustManager())
            builder.hostnameVerifier(SslConfigHelper.getHostnameVerifier())
            // A failure while building the OkHttpRequest does not propagate. The request from
            // DownloadUrlConnection.Factory() for the same url is returned instead.
            return try {
                OkHttpRequest(builder.build(), url)
            } catch (e: Exception) {
                DownloadUrlConnection.Factory().create(url)
            }
        }
    }

    
    override fun onTerminate() {
        // Each unregistration is guarded by the same condition that was used at registration, so
        // something that was never registered is not unregistered. Android invokes onTerminate
        // only in emulated process environments, not on production devices.
        if (PeripheralConfig.networkCode > 0) {
            PeripheralBroadcastReceiver.unregister(this)
        }
        if (AppReceiver.getInstance().registered) {
            AppReceiver.getInstance().unregister(this)
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onTerminate()
    }

    fun onLogout() {
        // Reached through the activity state listener's onLogout. Pending daily records are
        // flushed before push is told about the logout.
        DailyRecordsReporter.flush()
        PushRegistry.getInstance().onLogout()
    }

    fun onActivityStateChanged(activity: Activity?, isBackground: Boolean) {
        // Only a move to the foreground records operation "1" and posts MessageEvent 3270. The
        // push registry is notified on every state change, in either direction.
        if (!isBackground) {
            DailyRecordsReporter.recordOperation("1")
            EventBus.getDefault().post(MessageEvent(3270))
        }
        PushRegistry.getInstance().onAppStateChanged()
        // Notifications are cleared only when the wpl_clear_all_notification string resource is
        // exactly "1".
        if (TextUtils.equals(getString(R.string.wpl_clear_all_notification), "1")) {
            DeviceInfo.dismissAll(activity)
        }
    }

}
