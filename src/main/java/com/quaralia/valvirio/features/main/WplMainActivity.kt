/*
 * Hosts the main screen: a ViewPager of tab pages with a tab bar, inside a left drawer layout put
 * into the base activity's root. initData starts the HomeViewModel loads, and observeData sends
 * their results to setMainTabs, showPasswordPrompt, checkPrivacyVersion and handleDeviceEvent.
 * setMainTabs builds or updates the pager adapter and, for two or more tabs, a tab bar whose taps
 * go through TabClickListener. EventBus messages refresh tabs, apply a deferred tab and reload
 * notices; isActive, kept by the lifecycle callbacks, decides whether a refresh runs at once or
 * waits in pendingRefresh for onResume. The drawer fragment is created on first openDrawer and
 * then reused.
 */
package com.quaralia.valvirio.features.main

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.quaralia.app.R
import com.quaralia.app.databinding.MainBinding
import app.ui.binding.WplTabBarBinding
import app.navigation.MiniAppNavigator
import app.download.AssetPreloader
import com.quaralia.app.util.MainHelper
import com.quaralia.app.util.PasswordUtils
import app.usercenter.UserCenterFragment
import com.quaralia.app.view.MainMineFragment
import com.quaralia.appboot.utils.ClearDataUtil
import app.frame.page.web.settings.PageSettings
import com.quaralia.base.ui.statusbar.StatusBarUtils
import app.common.ConfigStore
import app.common.device.KeyboardUtil
import app.event.MessageEvent
import com.quaralia.core.net.NetWorkStateReceiver
import com.quaralia.core.util.EpointAppManager
import com.quaralia.ec.view.ECWebFragment
import ec.weex.viewmodel.WeexFragment
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator
import app.popup.DialogUtils
import app.valvirio.auth.JumpResultHandler
import app.valvirio.auth.NoticeManager
import app.valvirio.auth.NoticeManager2
import com.quaralia.valvirio.base.WplBaseActivity
import app.home.viewmodel.HomeViewModel
import app.portal.card.WplTabBarView
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider
import com.quaralia.valvirio.service.provider.IWplMainViewServiceProvider
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import com.quaralia.valvirio.service.provider.IWplPrivacyServiceProvider
import com.quaralia.valvirio.service.provider.IWplPushServiceProvider
import app.web.privacy.PrivacyDialog
import kotlin.system.exitProcess
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/activity/mainActivity")
open class WplMainActivity : WplBaseActivity() {

    /**
     * Both bindings inflate lazily on first use; initView places tabBarBinding's root inside the
     * tab bar container of mainBinding.
     */
    val mainBinding by lazy { MainBinding.inflate(layoutInflater) }
    val tabBarBinding by lazy { WplTabBarBinding.inflate(layoutInflater) }
    /**
     * Resolved through the open createViewModel, which by default returns mainViewModel, so a
     * subclass can supply another HomeViewModel.
     */
    val viewModel: HomeViewModel by lazy { createViewModel() }
    val mainViewModel: HomeViewModel by generateViewModel(ViewModelClassProvider)
    /**
     * Services are looked up when the activity is constructed; delegatorService holds the
     * delegator returned at that time, not the provider.
     */
    private val delegatorService = ServiceLocator.getService(IWplDelegatorServiceProvider::class.java)
        .getDelegator()
    private val mainViewService = ServiceLocator.getService(IWplMainViewServiceProvider::class.java)
    private val commonInfoService = ServiceLocator.getService(ICommonInfoProvider::class.java)
    private val privacyService = ServiceLocator.getService(IWplPrivacyServiceProvider::class.java)
    /**
     * Not private because TabClickListener asks it whether a login-gated tab may be deferred.
     */
    val pageJumpService = ServiceLocator.getService(IWplPageJumpServiceProvider::class.java)
    private val pushService = ServiceLocator.getService(IWplPushServiceProvider::class.java)

    /**
     * Kept so registerNetworkReceiver reuses a single receiver instance.
     */
    private var networkReceiver: NetWorkStateReceiver? = null
    private var helper: MainHelper? = null
    private var currentDrawerFragment: Fragment? = null
    private var drawerListenerAdded = false
    var pagerAdapter: WplMainPagerAdapter? = null
    var tabController: WplTabBarView? = null
        private set
    /**
     * Set when event 36865 arrives while the activity is inactive; onResume then runs the refresh
     * and clears it.
     */
    private var pendingRefresh: Boolean = false
    /**
     * True from onStart or onResume until onStop or onSaveInstanceState.
     */
    private var isActive = true
    /**
     * Passed to loadTabList on every load and reload; onResume resets it to empty when a deferred
     * tab is dropped.
     */
    internal var selectedTabGuid = ""
    /**
     * -1 means no tab is waiting; any other value is a pager index set by TabClickListener.
     */
    internal var pendingTabIndex = -1
    /**
     * -1 means no colour applied yet, so onResume skips reapplying it.
     */
    private var barTextColor = -1
    /**
     * Fraction of screen width for the drawer, e.g. 0.8 of a 1080 px screen gives 864 px; also
     * sent to the user center route as width_rate.
     */
    private var drawerWidthRate = 0.8
    /**
     * True only when the launch intent has a fromlogin extra equal to Int 1 or String "1"; a null
     * intent gives false, and lazy evaluation fixes the value at first read.
     */
    val isFromLogin: Boolean by lazy {
        intent?.let { currentIntent ->
            currentIntent.hasExtra("fromlogin") &&
                (
                    currentIntent.getIntExtra("fromlogin", 0) == 1 ||
                        currentIntent.getStringExtra("fromlogin") == "1"
                    )
        } == true
    }

    override fun initData() {
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The result comes back through tabListData, which observeData hands to setMainTabs.
        viewModel.loadTabList(selectedTabGuid)
        commonInfoService.setMainActivityAlive(true)

        // After a fresh login only the password-change check runs; otherwise the helper is
        // attached and user info is refreshed.
        if (isFromLogin) {
            viewModel.showPasswordModifyPrompt(isFromLogin)
        } else {
            initHelper()
            viewModel.refreshUserInfo()
        }

        // Passes false after a fresh login and true otherwise.
        pushService.setPushSwitch(this, !isFromLogin)
        // The agreement version is fetched only when checkPrivacy returns false; its value reaches
        // checkPrivacyVersion via agreementVersionData.
        if (!privacyService.checkPrivacy(this)) {
            viewModel.checkAgreementVersion()
        }
        viewModel.fetchGesturePasswordStatus()

        // Notice list loading through NoticeManager2 needs a login, while
        // NoticeManager.refreshNotices below runs either way.
        if (commonInfoService.isLogin()) {
            NoticeManager2.loadNoticeList()
        }

        NoticeManager.refreshNotices(this)
        AssetPreloader.preload(null)
        registerNetworkReceiver()
    }

    open fun createViewModel(): HomeViewModel = mainViewModel

    override fun initView() {
        // The base refresh layout is replaced by the drawer container, given full width and height
        // 0 so the constraints below decide its height.
        rootBinding.root.removeView(rootBinding.refreshLayout)
        rootBinding.root.addView(mainBinding.dlContainer, ViewGroup.LayoutParams(-1, 0))

        val constraintSet = ConstraintSet().apply {
            clone(rootBinding.root)
            // Spans from below fl_toolbar_extra to the root's bottom; 0 is
            // ConstraintSet.PARENT_ID.
            connect(R.id.dl_container, ConstraintSet.TOP, R.id.fl_toolbar_extra, ConstraintSet.BOTTOM)
            connect(R.id.dl_container, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
        }
        // Applied after addView, since the cloned set must already include dl_container.
        constraintSet.applyTo(rootBinding.root)

        mainBinding.viewPager.apply {
            setCanSlide(false)
            addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Keeps the status bar font and tab bar selection in step with whichever page
                    // becomes current, including programmatic setCurrentItem calls.
                    override fun onPageSelected(position: Int) {
                        pagerAdapter?.run {
                            val selectedFragment = getItem(position)
                            if (selectedFragment is ECWebFragment) {
                                // wvContainer is a lateinit, so a fragment whose view is not built
                                // yet throws here and the error is only printed.
                                try {
                                    selectedFragment.wvContainer.requestLayout()
                                } catch (e: UninitializedPropertyAccessException) {
                                    e.printStackTrace()
                                }
                            }
                            // mainTabList is indexed by pager position, so it must stay the same
                            // length and order as the adapter's pages.
                            applyBarTextColor(mainTabList[position].bartxtcolor)
                        }
                        tabController?.selectTab(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                }
            )
        }

        // Added once here; later tab changes only refill this binding through the tab controller.
        mainBinding.flTabbarContainer.addView(tabBarBinding.getRoot())

        val screenWidth = KeyboardUtil.getScreenWidth(this)
        (
            mainBinding.flLeftDrawerContainer.layoutParams
                ?: ViewGroup.LayoutParams(-1, -1)
            ).run {
            width = (screenWidth * drawerWidthRate).toInt()
            mainBinding.flLeftDrawerContainer.layoutParams = this
        }
        mainBinding.dlContainer.apply {
            setScrimColor(ContextCompat.getColor(this@WplMainActivity, R.color.white_drawer_bg))
            // Locked closed, so swiping cannot open it; openDrawer still opens it
            // programmatically.
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    open fun openDrawer() {
        // The fragment is set up before the container becomes visible, so the drawer opens with
        // its content in place.
        setupDrawerFragment(drawerWidthRate)
        mainBinding.flLeftDrawerContainer.visibility = View.VISIBLE
        mainBinding.dlContainer.openDrawer(GravityCompat.START)
    }

    open fun closeDrawer() {
        mainBinding.dlContainer.closeDrawer(GravityCompat.START)
    }

    open fun isOpen(): Boolean = mainBinding.dlContainer.isDrawerOpen(GravityCompat.START)

    open fun showPasswordPrompt(tipMessage: String, isForce: Boolean) {
        // A forced prompt gets no cancel text.
        val cancelText = if (!isForce) getString(R.string.cancel) else null
        val currentIntent = intent
        // The intent flag keeps the prompt from being shown twice at once
        if (!currentIntent.getBooleanExtra("showing_check_paw_key", false)) {
            currentIntent.putExtra("showing_check_paw_key", true)
            DialogUtils.showDialog(
                this,
                getString(R.string.prompt),
                tipMessage,
                !isForce,
                getString(R.string.confirm),
                cancelText,
                { _, _ ->
                    currentIntent.putExtra("showing_check_paw_key", false)
                    // Without a password the set-password page opens, allowing a way back only
                    // when not forced; otherwise the change page opens with is_force_modify_pwd
                    // equal to isForce.
                    if (PasswordUtils.needSetPassword()) {
                        PageRouter.getsInstance()
                            .build("/activity/setPasswordActivity")
                            .withTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom)
                            .withBoolean("isAllowGoBack", !isForce)
                            .navigation(this)
                    } else {
                        PageRouter.getsInstance()
                            .build("/activity/changepwd")
                            .withBoolean("is_force_modify_pwd", isForce)
                            .navigation(this)
                    }
                },
                { _, _ ->
                    currentIntent.putExtra("showing_check_paw_key", false)
                }
            )
        }
    }

    open fun initHelper() {
        // Only called from initData when the activity was not opened from login.
        helper = MainHelper(this).apply {
            setSwipeEnabled(true)
            setAnimated(false)
            attach()
        }
    }

    open fun onFragmentSelected(fragment: Fragment, badge: Int) {
        pagerAdapter?.run {
            fragments?.run {
                // indexOf gives -1 when the fragment is not one of the adapter's pages.
                val position = indexOf(fragment)
                tabController?.updateBadge(position, badge)
            }
        }
    }

    open fun registerNetworkReceiver() {
        // Creates the receiver on first call and stores it; later calls reuse the same instance.
        val receiver = networkReceiver ?: NetWorkStateReceiver().also {
            networkReceiver = it
        }
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        // Registers for the connectivity change action only; initData calls this once per
        // activity.
        registerReceiver(receiver, filter)
    }

    /**
     * Runs on every openDrawer. Once a drawer fragment exists, it only resumes a web fragment and
     * returns. The drawer listener is added only once.
     */
    open fun setupDrawerFragment(widthRate: Double) {
        if (currentDrawerFragment != null) {
            (currentDrawerFragment as? ECWebFragment)?.onResume()
            return
        }

        // A ready page from the jump service is added to the drawer container; otherwise the user
        // center route is built with the drawer width and the logout and drawer flags.
        currentDrawerFragment = if (pageJumpService.isPageReady()) {
            pageJumpService.getFragment().also { fragment ->
                supportFragmentManager.beginTransaction().run {
                    add(R.id.fl_left_drawer_container, fragment!!)
                    commit()
                }
            }
        } else {
            val navigated = PageRouter.getsInstance()
                .build("/fragment/usercenter")
                .withDouble("width_rate", widthRate)
                .withBoolean("show_logout", true)
                .withBoolean("is_drawer", true)
                .navigation()
            // Only a UserCenterFragment or MainMineFragment is added; any other route result
            // leaves currentDrawerFragment null, so the next openDrawer tries again.
            if (navigated is UserCenterFragment || navigated is MainMineFragment) {
                val fragment = navigated as Fragment
                fragment.also {
                    supportFragmentManager.beginTransaction().run {
                        add(R.id.fl_left_drawer_container, it)
                        commit()
                    }
                }
            } else {
                null
            }
        }

        if (drawerListenerAdded) return
        drawerListenerAdded = true
        mainBinding.dlContainer.addDrawerListener(
            object : DrawerLayout.SimpleDrawerListener() {
                // On close, a MainMineFragment with visible content refreshes its data and a
                // UserCenterFragment with its ou list visible toggles it.
                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)
                    when (val fragment = currentDrawerFragment) {
                        is MainMineFragment -> {
                            if (fragment.getBinding()?.contentView?.visibility == View.VISIBLE) {
                                fragment.refreshData()
                            }
                        }

                        is UserCenterFragment -> {
                            if (fragment.binding?.flOuList?.visibility == View.VISIBLE) {
                                fragment.toggleOuList()
                            }
                        }
                    }
                    applyBarTextColor(barTextColor)
                }
            }
        )
    }

    open fun updateTabPages(mainTabList: List<WplTabBean>, selectedIndex: Int) {
        var normalizedIndex = selectedIndex
        // An out-of-range index falls back to 0, e.g. selectedIndex 5 with three tabs selects tab
        // 0.
        if (normalizedIndex < 0 || normalizedIndex > mainTabList.size - 1) {
            normalizedIndex = 0
        }

        // The first call creates and attaches the adapter; later calls update its fragments in
        // place.
        pagerAdapter?.run {
            updateFragment(mainTabList)
        } ?: run {
            pagerAdapter = WplMainPagerAdapter(supportFragmentManager, mainTabList)
            mainBinding.viewPager.adapter = pagerAdapter
        }

        // false switches without scrolling animation, and the page listener then updates the tab
        // bar and bar colour.
        mainBinding.viewPager.setCurrentItem(normalizedIndex, false)
    }

    open fun setupTabBar(mainTabList: List<WplTabBean>, selectedIndex: Int) {
        tabController?.run {
            // Each call builds a new TabClickListener over the same list, so tap indexes match
            // pager positions.
            setTabs(mainTabList.toMutableList(), TabClickListener(mainTabList, this@WplMainActivity))
            selectTab(selectedIndex)
        }
        applyBarTextColor(mainTabList[selectedIndex].bartxtcolor)
    }

    open fun setMainTabs(list: List<WplTabBean>?, selectedIndex: Int) {
        // A null or empty list shows the mainstatus fragment with status 1 in fl_status instead of
        // any pages.
        if (list == null || list.isEmpty()) {
            val statusFragment = PageRouter.getsInstance()
                .build("/fragment/mainstatus")
                .withInt("status", 1)
                .navigation() as Fragment
            supportFragmentManager.beginTransaction().run {
                add(R.id.fl_status, statusFragment)
                mainBinding.flStatus.visibility = View.VISIBLE
                commit()
            }
            return
        }

        // Keeps every other page in memory, e.g. four tabs give a limit of 3, so switching tabs
        // does not recreate pages.
        mainBinding.viewPager.offscreenPageLimit = list.size - 1
        updateTabPages(list, selectedIndex)

        // With two or more tabs the bar is shown and the pager is lifted by the tab bar height; a
        // new tab controller is created on each such call.
        if (list.size > 1) {
            mainBinding.flTabbarContainer.visibility = View.VISIBLE
            (mainBinding.viewPager.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin =
                resources.getDimensionPixelSize(R.dimen.wpl_tabbar_height)
            tabController = mainViewService.createItemView(tabBarBinding, this)
            setupTabBar(list, selectedIndex)
        } else {
            (mainBinding.viewPager.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = 0
            mainBinding.flTabbarContainer.visibility = View.GONE
            tabController = null
        }
    }

    override fun observeData() {
        // pwdPromptData pairs the tip text with the force flag.
        viewModel.pwdPromptData.observe(this) { tip ->
            showPasswordPrompt(tip.first, tip.second)
        }
        viewModel.agreementVersionData.observe(this) { version ->
            checkPrivacyVersion(version)
        }
        // tabListData pairs the tab list with the selected index; event 36866 also reads that
        // index as a fallback.
        viewModel.tabListData.observe(this) { result ->
            setMainTabs(result.first, result.second)
        }
        viewModel.errorCodeData.observe(this) { code ->
            handleDeviceEvent(code)
        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and a showing popView second, each using up the press.
        if (isOpen()) {
            closeDrawer()
            return
        }

        if (mainBinding.popView.showing) {
            mainBinding.popView.dismiss()
            return
        }

        // Send the app to the background instead of finishing the main page
        startActivity(
            Intent("android.intent.action.MAIN").apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addCategory("android.intent.category.HOME")
            }
        )
    }

    override fun providePageSettings(): PageSettings {
        return PageSettings(false, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the true set in initData, so other code sees the main page as gone.
        commonInfoService.setMainActivityAlive(false)
        pagerAdapter?.onDestroy()
        mainBinding.popView.release()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, since every branch touches views or starts UI work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceiveMsg(event: MessageEvent) {
        when (event.type) {
            // Type 3134 removes and flushes all WebView cookies before rebuilding the tabs.
            3134 -> {
                CookieManager.getInstance().run {
                    removeAllCookies(null)
                    flush()
                }
                refreshMainTabs()
            }

            // Type 36865 refreshes at once while active; otherwise pendingRefresh makes onResume
            // do it.
            36865 -> {
                if (isActive) {
                    pendingRefresh = false
                    refreshMainTabs()
                } else {
                    pendingRefresh = true
                }
            }

            // Type 36866 first shows a tab that was deferred for login, then clears the deferral.
            36866 -> {
                if (pendingTabIndex != -1) {
                    mainBinding.viewPager.setCurrentItem(pendingTabIndex, false)
                    pendingTabIndex = -1
                }

                val pageList = pagerAdapter?.pageList
                // If the current page still needs login and the user is not logged in, the pager
                // returns to the last loaded selected index, or 0 when no list was loaded.
                if (
                    pageList != null &&
                    pageList.isNotEmpty() &&
                    mainBinding.viewPager.currentItem < pagerAdapter!!.pageList.size &&
                    pagerAdapter!!.pageList[mainBinding.viewPager.currentItem].isclickneedlogin == 1 &&
                    !commonInfoService.isLogin()
                ) {
                    mainBinding.viewPager.setCurrentItem(
                        viewModel.tabListData.value?.second ?: 0,
                        false
                    )
                }

                // Every ECWebFragment page gets an onRefresh event through its delegator, and a
                // web drawer fragment is resumed after.
                val childFragments = pagerAdapter?.fragments
                if (childFragments != null && childFragments.isNotEmpty()) {
                    for (fragment in pagerAdapter!!.fragments) {
                        if (fragment is ECWebFragment) {
                            fragment.apiEventDelegator?.dispatchEvent("onRefresh", null)
                        }
                    }
                }

                (currentDrawerFragment as? ECWebFragment)?.onResume()
            }

            3270 -> viewModel.refreshUserInfo()
            // Both types reload notices; the push switch gets true for 36880 and false for 36881.
            36880, 36881 -> {
                NoticeManager2.loadNoticeList()
                pushService.setPushSwitch(this, 36880 == event.type)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again here because onSaveInstanceState can mark the activity inactive without a
        // following onStop.
        isActive = true
        if (barTextColor != -1) {
            applyBarTextColor(barTextColor)
        }

        // When JumpResultHandler handles a pending jump, the login check and push registration are
        // skipped for this resume.
        if (!JumpResultHandler.handlePendingJump(this)) {
            if (commonInfoService.isLogin()) {
                viewModel.checkAppHotStart()
                pushService.registerPush(this)
            } else {
                closeDrawer()
            }
        }

        // A deferred login-gated tab is dropped when the user returns still not logged in.
        if (pendingTabIndex != -1 && !commonInfoService.isLogin()) {
            pendingTabIndex = -1
            selectedTabGuid = ""
        }

        // Runs a refresh that arrived as event 36865 while the activity was inactive.
        if (pendingRefresh) {
            pendingRefresh = false
            refreshMainTabs()
        }

        // The delegator is initialised with this activity on every resume.
        delegatorService.initWithActivity(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle drops the state the super call saved, so a recreated activity
        // restores nothing from it.
        outState.clear()
        // From here on, event 36865 only marks pendingRefresh instead of refreshing.
        isActive = false
    }

    override fun onStart() {
        super.onStart()
        isActive = true
        // Runs on every start, including returns from other activities.
        viewModel.checkLoginIdBinding()
    }

    override fun onStop() {
        super.onStop()
        isActive = false
    }

    open fun refreshMainTabs() {
        // Old tab views and pager children are cleared before loadTabList sends a new list through
        // tabListData to setMainTabs.
        tabBarBinding.tabContainer.removeAllViews()
        mainBinding.viewPager.removeAllViews()
        viewModel.loadTabList(selectedTabGuid)

        // A web drawer fragment is only resumed; a Weex one is closed and removed, and the null
        // reference makes the next openDrawer build a fresh one.
        when (val fragment = currentDrawerFragment) {
            is ECWebFragment -> fragment.onResume()
            is WeexFragment -> {
                closeDrawer()
                // commitAllowingStateLoss lets this run after onSaveInstanceState, where event
                // 3134 can still trigger a refresh.
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                currentDrawerFragment = null
            }
        }
    }

    open fun applyBarTextColor(color: Int) {
        // Only acts on a change, so repeating the current colour does nothing; 0 picks dark status
        // bar font and any other value light font.
        if (barTextColor != color) {
            barTextColor = color
            if (color == 0) {
                StatusBarUtils.setStatusBarDarkFont(this)
            } else {
                StatusBarUtils.setStatusBarLightFont(this)
            }
        }
    }

    open fun handleDeviceEvent(errorCode: Int) {
        // Codes 1000 and 1003 show an alert whose button clears the login state and restarts to
        // login; any other code besides 1010 does nothing.
        when (errorCode) {
            1000 -> DialogUtils.showAlertDialog(
                this,
                getString(R.string.main_equipment_lock),
                "",
                false
            ) { _, _ ->
                commonInfoService.setLoginState(false)
                EpointAppManager.getInstance().restartToLogin()
            }

            1003 -> DialogUtils.showAlertDialog(
                this,
                getString(R.string.main_equipment_people_prohibit),
                "",
                false
            ) { _, _ ->
                commonInfoService.setLoginState(false)
                EpointAppManager.getInstance().restartToLogin()
            }

            // Public and private files are cleared before the alert appears, and its button ends
            // the process.
            1010 -> {
                showLoading()
                ClearDataUtil.getInstance().clearPublicFile()
                ClearDataUtil.getInstance().clearPrivateFile()
                hideLoading()
                DialogUtils.showAlertDialog(
                    this,
                    getString(R.string.main_equipment_data_del),
                    "",
                    false
                ) { _, _ ->
                    exitProcess(0)
                }
            }
        }
    }

    open fun checkPrivacyVersion(privacyVersion: String) {
        val savedVersion = ConfigStore.getString("wpl_privacy_version")
        // Nothing happens when the server version is empty or equal to the saved one.
        if (
            !TextUtils.isEmpty(privacyVersion) &&
            !TextUtils.equals(privacyVersion, savedVersion)
        ) {
            // A first run with nothing saved, or a fresh login, records the version without
            // asking, e.g. saved empty and server "2" just stores "2".
            if (isFromLogin || TextUtils.isEmpty(savedVersion)) {
                ConfigStore.putString("wpl_privacy_version", privacyVersion)
                return
            }

            // The privacy service's dialog is tried first with SavePrivacyVersionAction; only when
            // it returns false does the built-in dialog appear.
            if (
                !privacyService.showPrivacyDialog(
                    supportFragmentManager,
                    SavePrivacyVersionAction(privacyVersion)
                )
            ) {
                // The built-in dialog cannot be cancelled, so the user must answer;
                // PrivacyDialogCallback saves the version on confirm and exits on refusal.
                PrivacyDialog(
                    "",
                    "file:///android_asset/service_privacy_update.html"
                ).apply {
                    dismissListener = (
                        PrivacyDialogCallback(privacyVersion)
                    )
                    setCancelable(false)
                }.showDialog(supportFragmentManager)
            }
        }
    }
}
