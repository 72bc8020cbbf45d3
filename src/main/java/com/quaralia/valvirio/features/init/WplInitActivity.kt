/*
 * Runs the app's startup screen. On creation it decides whether to close at once; otherwise it
 * waits for the boot check, then sets up the LiveData observers and the launch image and asks for
 * privacy consent. After consent and a passing device check, it initialises plugins, reporting and
 * push parameters, then starts the view model's countdown and launch flow. The view model answers
 * with an entrance code through LiveData, and handleEntrance routes that code to login, main,
 * status, URL or unlock screens, most of which dispatch pending jumps and finish. Network changes,
 * retry, skip, resume and a bus event call back into the view model to restart or resume
 * launching.
 */
package com.quaralia.valvirio.features.init

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.quaralia.app.R
import com.quaralia.app.databinding.WplInitActivityBinding
import util.DailyRecordsReporter
import com.quaralia.app.util.sendto.SendToManager
import app.contact.fragment.NoDataFragment
import com.quaralia.app.widget.sendto.SendToActivity
import com.quaralia.appboot.AppBootHelper
import com.quaralia.base.mvvm.view.ActivityViewBindingProperty
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import lib.shared.ui.page.settings.PageSettingsBean
import com.quaralia.core.receiver.FrmBroadcastReceiver
import com.quaralia.core.util.EpointAppManager
import com.quaralia.dailyrecords.Records
import com.quaralia.dailyrecords.RecordsConfig
import app.common.AppContext
import app.common.ConfigStore
import com.quaralia.frame.common.DelegateServiceManager
import app.common.device.KeyboardUtil
import platform.core.base.common.ui.ToastUtil
import app.event.MessageEvent
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import service.locator.ServiceLocator
import app.popup.DialogUtils
import app.ui.dialog2.WaitDialog
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider
import com.quaralia.valvirio.service.provider.IWplInitServiceProvider
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import com.quaralia.valvirio.service.provider.IWplPrivacyServiceProvider
import app.valvirio.auth.JumpResultHandler
import app.valvirio.auth.PushRouteManager
import app.navigation.MiniAppNavigator
import app.launch.AppLaunchViewModel
import app.launch.PendingJump
import app.launch.StartupTimer
import app.util2.AppConfigReader
import app.util2.PageJumper
import app.web.privacy.PrivacyDialog
import java.lang.ref.WeakReference
import kotlin.system.exitProcess
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 应用启动/初始化 Activity
 * <p>
 * 负责以下职责：
 * <ul>
 *   <li>每次启动获取启动图</li>
 *   <li>展示隐私协议（如未同意）</li>
 *   <li>检查设备运行环境</li>
 *   <li>若用户未登录则跳转登录页，否则跳转主页或指纹/手势登录页</li>
 *   <li>若从 SendTo 进入，跳转 SendTo 页面</li>
 * </ul>
 * </p>
 */
class WplInitActivity : BaseMvvmActivity(), FrmBroadcastReceiver.BroadcastListener {

    // ========== ViewBinding ==========
    private val viewBinder = ActivityViewBindingProperty(ViewBindingFactory(this))
    /**
     * Delegates to viewBinder, which builds the binding with ViewBindingFactory; that factory also
     * attaches the layout to the base activity's content container.
     */
    private val binding: WplInitActivityBinding by viewBinder

    // ========== ViewModel ==========
    val viewModel: AppLaunchViewModel by generateViewModel(ViewModelClassProvider)

    // ========== 服务提供者 ==========
    private val pageJumpService: IWplPageJumpServiceProvider =
        ServiceLocator.getService(IWplPageJumpServiceProvider::class.java)
    /**
     * Fetched at construction from the delegator service; openAppCenter is called after consent,
     * and destory is called in onDestroy.
     */
    private val navigator: MiniAppNavigator = ServiceLocator.getService(IWplDelegatorServiceProvider::class.java).getDelegator()

    // ========== 状态 ==========
    private var shouldFinish = false
    /**
     * Created at most once by registerNetworkReceiver and unregistered in onDestroy; null means no
     * receiver was registered.
     */
    private var networkReceiver: FrmBroadcastReceiver? = null
    /**
     * Weak, so this field does not pin the wait dialog; onNoDataClick recreates the dialog when
     * the reference is empty, and handleLaunchResult dismisses whatever is still held.
     */
    private var waitDialogRef = WeakReference<WaitDialog?>(null)

    //  region Activity 生命周期
    override fun providePageSettings(): PageSettingsBean = PageSettingsBean(
        statusBarHeight = -1,
        navigationHeight = -1
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Because && binds tighter than ||, this is true when the intent was brought to front, or
        // when this activity is not the task root and the intent is a launcher MAIN, e.g. a
        // launcher tap that lands this screen above another activity in an existing task.
        shouldFinish =
            (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 || !isTaskRoot && intent.hasCategory(
                Intent.CATEGORY_LAUNCHER
            ) && Intent.ACTION_MAIN == intent.action
        // An app manager that reports a needed restart overrides the early close, so startup runs
        // in full.
        if (shouldFinish && EpointAppManager.getInstance().needRestart()) {
            shouldFinish = false
        }
        // shouldFinish is settled before the base onCreate runs, and beforeInit reads it to finish
        // immediately.
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        // 由 beforeInit 统一调度初始化流程
    }

    override fun initView() {
        binding.btJump.setOnClickListener { view: View -> onSkipClick(view) }
        binding.ivInitFullBg.setOnClickListener { onFullBgClick(it) }

        // 设置启动图尺寸
        val screenHeight = KeyboardUtil.getScreenHeight(this)
        val navHeight = KeyboardUtil.getNavigationBarHeight(this)
        val statusHeight = KeyboardUtil.getStatusBarHeight(this)
        val cutoutHeight = KeyboardUtil.getCutoutHeight(windowManager)
        // Used only on API levels above 28 when there is no cutout; e.g. screen 2000, navigation
        // 120 and status 80 give 2200 pixels.
        val totalHeight = screenHeight + navHeight + statusHeight
        val params = binding.ivInitFullBg.layoutParams
        // A non-zero cutout height wins over the API check; below API 29 without a cutout, only
        // the screen height is used.
        when {
            cutoutHeight != 0 -> params.height = cutoutHeight
            Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> params.height = totalHeight
            else -> params.height = screenHeight
        }

        // 加载启动图（由 ViewModel 解析路径）
        loadLaunchImage(binding.ivInitFullBg, viewModel.resolveLaunchPicPath(getLayoutMode()))
    }

    override fun beforeInit(): Boolean {
        // A launch flagged in onCreate closes here without running any of the boot, privacy or
        // launch steps.
        if (shouldFinish) {
            finish()
            return false
        }

        // Orientation comes from the intent extra when present, else from the page settings
        // default.
        requestedOrientation = intent.getIntExtra("orientation", pageSettingsBean.orientation)
        rootBinding.toolbarContainer.visibility = View.GONE
        StartupTimer.startTiming("初始化界面开始")

        // 初始化 AppBoot
        viewModel.initAppBoot()

        // 检查 AppBoot 后继续初始化
        AppBootHelper.checkBoot(this) {
            StartupTimer.logStep("appboot检查结束")

            // Observers and views are set up only inside the boot-check callback, so no LiveData
            // value is handled before the check completes.
            observeData()
            initView()

            // onPrivacyAgreed runs only once consent is given or already stored; declining the
            // fallback dialog ends the process.
            checkPrivacy { onPrivacyAgreed() }
        }
        // Returns false on both paths; the remaining startup work lives in the boot-check
        // callback.
        return false
    }

    override fun onDestroy() {
        // The receiver and the bus subscription are released only if they were registered,
        // matching the guarded registration elsewhere.
        waitDialogRef.clear()
        networkReceiver?.let { unregisterReceiver(it) }
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        navigator.destory()
        super.onDestroy()
    }
    // endregion

    // region 网络广播接收器
    override fun onBroadcastReceive(context: Context?, intent: Intent) {
        val action = intent.action
        // Reacts only to the connectivity action this activity registers for.
        if (action != null && action == "android.net.conn.CONNECTIVITY_CHANGE") {
            // Restarts the launch flow only when getNetworkType reports above -1, the inverse of
            // the <= -1 test that made showMainStatusFragment register this receiver.
            if (KeyboardUtil.getNetworkType(this) > -1) {
                viewModel.startLaunchFlow()
            }
        }
    }

    private fun registerNetworkReceiver() {
        // Guarded so repeated status displays register a single receiver.
        if (networkReceiver == null) {
            networkReceiver = FrmBroadcastReceiver(this)
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(networkReceiver, filter)
        }
    }

    // endregion

    // region LiveData 观察
    override fun observeData() {
        // Each observer is bound to this activity's lifecycle; entranceLiveData is what drives
        // navigation, through handleLaunchResult.
        viewModel.warningLiveData.observe(this) { msg: String? ->
            showWarningDialog(msg)
        }
        viewModel.countdownLiveData.observe(this) { sec: Long ->
            updateCountdown(sec)
        }
        viewModel.entranceLiveData.observe(this) { code: Int ->
            handleLaunchResult(code)
        }
        viewModel.errorMessageLiveData.observe(this) { msg: String? ->
            showErrorMessage(msg)
        }
    }
    // endregion

    // region 各种处理方法
    /**
     * 点击背景图
     */
    private fun onFullBgClick(view: View) {
        handleLaunchClick()
    }

    /**
     * 处理启动图点击：launchClickMode 开启时在应用内跳转，否则用外部浏览器打开
     */
    private fun handleLaunchClick() {
        val url = viewModel.getLaunchUrl()
        // With launchClickMode on, the URL is stored as a pending jump and the launch is
        // restarted; the go methods later call PendingJump.dispatchPending before finishing.
        if (AppConfigReader.isFeatureEnabled("launchClickMode")) {
            // In this mode, a missing URL means the tap is ignored, leaving the skip button and
            // countdown untouched.
            if (url.isNullOrEmpty()) return
            binding.btJump.visibility = View.INVISIBLE
            viewModel.restartLaunch()
            PendingJump.setPendingTag(url)
        } else {
            if (!url.isNullOrEmpty()) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                // If no installed activity resolves the URL, nothing happens and the countdown
                // keeps running.
                if (intent.resolveActivity(AppContext.application.packageManager) != null) {
                    try {
                        val chooser = Intent.createChooser(
                            intent,
                            AppContext.application.getString(R.string.about_select_browser)
                        )
                        // NEW_TASK is set because the chooser is started from the application
                        // context rather than from this activity.
                        chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        AppContext.application.startActivity(chooser)
                        // The countdown stops only after the chooser starts; a failed start leaves
                        // it running and shows a toast instead.
                        viewModel.stopCountdown()
                    } catch (e: Exception) {
                        ToastUtil.showToast(AppContext.application.getString(R.string.about_start_browser_error))
                    }
                }
            }
        }
    }

    /**
     * 点击跳过按钮
     */
    private fun onSkipClick(btJump: View) {
        // The visibility check makes the button single-use: it hides itself before restartLaunch,
        // so a second tap does nothing until updateCountdown shows it again.
        if (btJump.visibility == View.VISIBLE) {
            btJump.setVisibility(View.INVISIBLE)
            viewModel.restartLaunch()
        }
    }

    /**
     * 加载启动图（图片/Gif）
     *
     * @param viewImage 图片展示 view
     * @param picPath   图片路径
     */
    private fun loadLaunchImage(viewImage: ImageView, picPath: String?) {
        // A null or empty path leaves the view unchanged; both branches hand the path to the
        // delegate loader, and any exception is printed and swallowed so startup continues.
        if (!picPath.isNullOrEmpty()) {
            if (picPath.endsWith("gif")) {
                try {
                    DelegateServiceManager.getDelegateService().loadUrl(this, viewImage, picPath, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    DelegateServiceManager.getDelegateService()
                        .loadUrl(this, viewImage, picPath, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 获取屏幕布局模式
     *
     * @return 0：非大屏，1：大屏且宽不大于高，2：大屏且宽大于高
     */
    private fun getLayoutMode(): Int {
        val screenLayout = resources.configuration.screenLayout
        // Masking keeps only the size class, so large and xlarge screens pass; e.g. a large screen
        // 1600 wide and 2560 high gives 1, while one 2560 wide and 1600 high gives 2.
        return if ((screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (KeyboardUtil.getScreenWidth(this) <= KeyboardUtil.getScreenHeight(this)) {
                1
            } else if (KeyboardUtil.getScreenWidth(this) >= KeyboardUtil.getScreenHeight(this)) {
                2
            } else {
                0
            }
        } else {
            0
        }
    }
    // endregion

    // region 页面跳转方法
    /**
     * 显示状态页面 fragment
     */
    private fun showMainStatusFragment() {
        // The GONE check ensures the status fragment is added only once; later -1 entrances leave
        // the existing one in place.
        if (binding.statusContainer.visibility == View.GONE) {
            binding.statusContainer.visibility = View.VISIBLE
            val statusFragment = PageRouter.getsInstance()
                .build("/fragment/mainstatus")
                .withInt("status", 3)
                .withString("str1", " ")
                .navigation() as NoDataFragment
            statusFragment.setClickListener { onNoDataClick(it) }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(binding.statusContainer.id, statusFragment)
            // commitAllowingStateLoss lets the add go through even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss()
            // Only an offline result registers the connectivity receiver, which then restarts the
            // launch flow when the network type rises above -1.
            if (KeyboardUtil.getNetworkType(this) <= -1) {
                registerNetworkReceiver()
            }
        }
    }

    /**
     * 点击重试按钮
     */
    private fun onNoDataClick(view: View) {
        // The dialog is non-cancelable and stays up until handleLaunchResult dismisses it on the
        // next entrance code.
        if (waitDialogRef.get() == null) {
            val dialog = WaitDialog(this)
            dialog.setCancelable(false)
            waitDialogRef = WeakReference(dialog)
        }
        waitDialogRef.get()?.show()
        viewModel.startLaunchFlow()
    }

    /**
     * 跳转主页或 SendTo 页面
     */
    private fun goMainOrSendTo() {
        // When a pending page opens, this returns early without finishing, reporting a hot start
        // or dispatching pending jumps.
        if (JumpResultHandler.openPendingPage(this)) return
        if (SendToManager.getInstance().isSendTo) {
            SendToActivity.go(this)
            finish()
        } else {
            // appId is forwarded from the launching intent and is null if the extra is absent.
            PageRouter.getsInstance().build("/activity/mainActivity")
                .withInt("fromlogin", 0)
                .withString("appId", intent.getStringExtra("appId"))
                .navigation()
            viewModel.reportHotStart()
            PendingJump.dispatchPending(this)
            finish()
        }
    }

    /**
     * 跳转登录页
     */
    fun goLogin() {
        // A page jump in progress takes priority; otherwise a pending login route is tried before
        // falling back to the default login screens.
        if (pageJumpService.isPageJumping()) {
            pageJumpService.onPageBack(this)
        } else if (!JumpResultHandler.navigateToPendingLogin()) {
            // An empty loginid in the user info picks the account login screen with an update
            // check; a stored loginid picks the password screen.
            if (TextUtils.isEmpty(ServiceLocator.getService(ICommonInfoProvider::class.java).userInfo.optString("loginid"))) {
                PageRouter.getsInstance().build("/activity/loginaccount")
                    .withBoolean("needCheckUpdate", true).navigation()
            } else {
                PageRouter.getsInstance().build("/activity/loginpassword").navigation(this)
            }
        }
        // Every branch ends here, dispatching pending jumps and finishing this screen.
        PendingJump.dispatchPending(this)
        finish()
    }

    /**
     * 跳转主状态页
     */
    private fun goMainStatus() {
        PageRouter.getsInstance().build("/activity/mainstatus").navigation()
        PendingJump.dispatchPending(this)
        finish()
    }
// endregion

    // region 跳转相关
    /**
     * 跳转指纹登录页
     */
    private fun goFingerLogin() {
        // The page after unlocking is the SendTo route when SendToManager reports a share,
        // otherwise the main activity; the two gesture variants below use the same rule.
        PageRouter.getsInstance().build("/activity/fingerLoginActivity")
            .withString(
                "nextPageBuild",
                if (SendToManager.getInstance().isSendTo) "/activity/sendto" else "/activity/mainActivity"
            )
            .navigation(this)
        PendingJump.dispatchPending(this)
        finish()
    }

    /**
     * 跳转手势登录页
     */
    private fun goGestureLogin() {
        PageRouter.getsInstance().build("/activity/gestureLoginActivity")
            .withString(
                "nextPageBuild",
                if (SendToManager.getInstance().isSendTo) "/activity/sendto" else "/activity/mainActivity"
            )
            .navigation(this)
        PendingJump.dispatchPending(this)
        finish()
    }

    /**
     * 跳转安全手势登录页
     */
    private fun goSecurityGestureLogin() {
        PageRouter.getsInstance().build("/activity/securityGestureLoginActivity")
            .withString(
                "nextPageBuild",
                if (SendToManager.getInstance().isSendTo) "/activity/sendto" else "/activity/mainActivity"
            )
            .navigation(this)
        PendingJump.dispatchPending(this)
        finish()
    }

    /**
     * 退出应用
     */
    private fun exitApp(dialog: DialogInterface, which: Int) {
        // The dialog and button arguments are ignored; this serves as the confirm handler of the
        // -3 alert.
        EpointAppManager.getInstance().exitApp()
    }

    // endregion

    // region UI 辅助方法
    /**
     * 显示警告对话框
     */
    private fun showWarningDialog(msg: String?) {
        // Confirming the warning closes this activity through onWarningConfirmed.
        DialogUtils.showAlertDialog(
            this, getString(R.string.warn), msg, false
        ) { dialog, which -> onWarningConfirmed(dialog, which) }
    }

    /**
     * 警告对话框确定后销毁页面
     */
    private fun onWarningConfirmed(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun updateCountdown(seconds: Long) {
        // Each tick re-shows the skip button, undoing the hide done by onSkipClick or by a
        // launchClickMode tap; seconds fills the format of R.string.init_jump.
        binding.btJump.setVisibility(View.VISIBLE)
        binding.btJump.text = String.format(getString(R.string.init_jump), seconds)
    }

    private fun handleLaunchResult(entrance: Int) {
        // Any retry wait dialog is dismissed before routing, whatever the entrance code.
        waitDialogRef.get()?.dismiss()
        handleEntrance(entrance)
    }

    private fun showErrorMessage(errorMessage: String?) {
        ToastUtil.showToast(
            if (TextUtils.isEmpty(errorMessage)) {
                // A null or empty message falls back to the generic data error string.
                getString(R.string.app_error_data)
            } else {
                errorMessage
            }
        )
    }

    /**
     * 跳转应用门户
     *
     * @param entrance 门户类型
     */
    private fun handleEntrance(entrance: Int) {
        // Defaults to true, so if the provider throws, the built-in routing below still runs; a
        // provider that returns false takes over and the built-in routing is skipped.
        var entranceBoolean = true
        val provider = ServiceLocator.getService(IWplInitServiceProvider::class.java)
        try {
            StartupTimer.startTiming("主页跳转个性化流程开始")
            entranceBoolean = provider.entranceMain(this, entrance)
            StartupTimer.logTotal("主页跳转个性化流程结束$entranceBoolean")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (entranceBoolean) {
            // Code 0 goes to login, 2 to the configured jump URL, 10 to 13 to the main or unlock
            // screens, -1 and -2 to the status screens, and -3 to an alert whose confirm exits the
            // app; any other code, such as 1, does nothing.
            when (entrance) {
                -3 -> DialogUtils.showAlertDialog(
                    this,
                    getString(R.string.prompt),
                    getString(R.string.login_expire),
                    false
                ) { dialog, which -> exitApp(dialog, which) }

                -2 -> goMainStatus()

                -1 -> showMainStatusFragment()

                0 -> goLogin()

                2 -> openJumpUrl()

                10 -> goMainOrSendTo()

                11 -> goFingerLogin()

                12 -> goSecurityGestureLogin()

                13 -> goGestureLogin()

                else -> Unit
            }
        }
    }

    /**
     * 打开跳转 url
     */
    private fun openJumpUrl() {
        // The target URL is read from the config key app-init-jump-url at the moment of the jump.
        val url = ConfigStore.getString("app-init-jump-url")
        PageJumper.openUrlDirect(this, url)
        PendingJump.dispatchPending(this)
        finish()
    }

    // endregion 页面跳转方法

    // region 初始化流程
    /**
     * 检查隐私协议并触发后续流程
     */
    private fun checkPrivacy(callback: () -> Unit) {
        val privacyProvider =
            ServiceLocator.getService(IWplPrivacyServiceProvider::class.java)
        // When the provider shows its dialog it returns true and takes over the callback; only a
        // false result falls back to the local consent check below.
        val ok = privacyProvider.showPrivacyDialogOnce(
            supportFragmentManager, callback
        )
        if (!ok) {
            // A stored value equal to 1 counts as prior consent and goes straight to the callback.
            if (!TextUtils.equals(ConfigStore.getString("PrivacyisAgree"), "1")) {
                val dialog = PrivacyDialog()
                dialog.dismissListener = { isConfirm: Boolean ->
                    if (!isConfirm) {
                        // Declining consent ends the process with status 0.
                        exitProcess(0)
                    } else {
                        ConfigStore.putString("PrivacyisAgree", "1")
                        callback.invoke() // 检测设备安全性
                    }
                }
                dialog.setCancelable(false)
                dialog.showDialog(supportFragmentManager)
            } else {
                callback.invoke()
            }
        }
    }

    /**
     * 隐私协议同意后执行
     */
    private fun onPrivacyAgreed() {
        // If the environment check fails, nothing below runs, so no countdown or launch flow is
        // started.
        if (viewModel.checkDeviceEnvironment()) {
            navigator.openAppCenter()
            StartupTimer.logStep("运行环境检查成功")
            StartupTimer.logStep("隐私协议同意")

            // Registered before the launch flow starts, so onReceiveMsg can get events from then
            // on; the guard avoids double registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }

            StartupTimer.logStep("初始化组件")
            // The plugin router is initialised before the personalised hooks; if findService
            // returns null, those hooks are simply skipped.
            PluginRouter.getInstance().init(AppContext.application)

            StartupTimer.logStep("个性化组件开始")
            ServiceLocator.findService(IWplInitServiceProvider::class.java)
                ?.personalPluginInit()
            StartupTimer.logStep("个性化组件结束")

            // 初始化上报工具
            initDailyRecords()

            // 初始化界面个性化功能
            StartupTimer.logStep("初始化界面个性化功能开始")
            ServiceLocator.findService(IWplInitServiceProvider::class.java)
                ?.personalInitViewCreate(this)

            StartupTimer.logStep("页面初始化结束")

            // 获取推送参数
            PushRouteManager.fetchPushParams(this, null)

            // 启动倒计时和启动流程
            viewModel.startCountdown()
            // The countdown starts before the launch flow; its ticks reach updateCountdown, and
            // the flow's entrance code reaches handleLaunchResult through the observers.
            viewModel.startLaunchFlow()

            viewModel.scheduleCrashUpload()     // 崩溃上报
            viewModel.uploadMultiChannelTag()   // 上报渠道标识
            DailyRecordsReporter.recordOperation("2")
        }
    }

    /**
     * 初始化日志上报工具
     */
    private fun initDailyRecords() {
        // Each resource is parsed leniently: a value that does not parse becomes null and its
        // setter is never called, e.g. a size string of 10MB skips setMaxFile.
        val size = getString(R.string.wpl_dailyrecords_size).toLongOrNull()
        val maxday = getString(R.string.wpl_dailyrecords_max_day).toFloatOrNull()
        val uploadNowMinTime = getString(R.string.wpl_dailyrecords_uploadnow_time).toLongOrNull()
        val uploadCondition = getString(R.string.wpl_dailyrecords_upload_condition).toIntOrNull()
        val configBuilder = RecordsConfig.Builder()
            .setUploadUrl(
                ServiceLocator.getService(ICommonInfoProvider::class.java).platformRestUrl
            )
            .setOpenDailyRecords(AppConfigReader.isDailyRecordsEnabled())
        maxday?.let { configBuilder.setUploadMaxDay(it) }
        uploadNowMinTime?.let { configBuilder.setUploadNowMinTime(it) }
        size?.let { configBuilder.setMaxFile(it) }
        uploadCondition?.let { configBuilder.setUploadCondition(it) }
        Records.init(configBuilder.build())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(event: MessageEvent) {
        // Only bus events of type 3270 are handled, and they resume launching the same way
        // onResume does.
        if (event.type == 3270) {
            viewModel.resumeLaunchIfNeeded()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including the return from the browser chooser, so the view model
        // can decide whether to continue launching.
        viewModel.resumeLaunchIfNeeded()
    }
// endregion 各种处理方法
}
