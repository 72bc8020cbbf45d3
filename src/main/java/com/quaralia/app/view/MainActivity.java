/*
 * Hosts the main tabbed screen: a non-swipeable ViewPager of tab fragments, an optional bottom tab
 * bar, a left drawer fragment, an SSO fragment and a card view. A presenter built through
 * ComponentFactory is started in onCreate. It drives the screen by calling back through MainView:
 * updateTabs, setTipCount, onShow/onHide and setAlert. EventBus messages handled on the main
 * thread clear cookies, reload pages, refresh web fragments or toggle push; every other event type
 * goes to the presenter. isActive follows onStart, onResume, onStop and onSaveInstanceState. A
 * reload requested while inactive is deferred through refreshPending until the next onResume.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.adapter.MainTabAdapter;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.impl.IMain;
import com.quaralia.app.widget.card.BigCardView;
import com.quaralia.ec.view.ECWebFragment;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider;
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider;
import com.quaralia.valvirio.service.provider.IWplPushServiceProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.main.component.factory.ComponentFactory;
import app.contact.fragment.MainSettingFragment;
import app.home.contract.MainView;
import app.ui.binding.MainActivityBinding;
import app.ui.binding.MainSettingBinding;
import app.ui.binding.UserCenterBinding;
import app.usercenter.UserCenterFragment;
import app.event.MessageEvent;
import com.quaralia.app.util.PasswordUtils;
import app.common.device.KeyboardUtil;
import app.remind.ApiEventDelegator;
import ec.weex.viewmodel.WeexFragment;
import service.locator.ServiceLocator;
import app.popup.DialogUtils;
import app.frame.cache.file.util.CacheCleaner;
import workbench.sso.SsoFragment;
import valvirio.auth.ActivityRegistry;
import app.valvirio.auth.JumpResultHandler;
import app.valvirio.auth.NoticeManager;
import app.navigation.MiniAppNavigator;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class MainActivity extends FrmBaseActivity implements MainView {

    public MainActivityBinding binding;

    public IMain.IPresenter presenter;

    public MainPagerAdapter pagerAdapter;
    public MainTabAdapter tabAdapter;
    public Fragment leftDrawerFragment;

    /**
     * These services are looked up when the object is constructed, before onCreate, so the
     * providers must already be registered by then.
     */
    public final MiniAppNavigator wplDelegator = ServiceLocator.getService(IWplDelegatorServiceProvider.class).getDelegator();
    public final ICommonInfoProvider commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    public final IWplPageJumpServiceProvider pageJumpProvider = ServiceLocator.getService(IWplPageJumpServiceProvider.class);

    /**
     * -1 means no tab is waiting. onTabClicked sets it for a tab that needs login. Event 36866
     * consumes it, and onResume clears it if the user is still logged out.
     */
    public int pendingTabIndex = -1;//等待打开的tab
    /**
     * A fraction of the screen width. For example, on a 1080 px wide screen initView sizes the
     * drawer to (int)(1080 * 0.8) = 864 px.
     */
    public double drawerWidthRate = 0.8;
    /**
     * The status bar font is dark whenever this is not TRANSPARENT. onResume reapplies the font
     * only when this differs from the initial WHITE.
     */
    public int barTextColor = Color.WHITE;

    public Disposable disposable = null;

    /**
     * Set when a reload event arrives while the screen is inactive. onResume then performs the
     * reload.
     */
    public boolean refreshPending = false;
    public boolean isActive = true;
    /**
     * Makes sure the drawer listener is added only once, even when reloadPages nulls
     * leftDrawerFragment and setupDrawer builds a new one.
     */
    private boolean drawerListenerAdded = false;

    @Override
    public boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setDefaultStyle(false);

        // The guard avoids the exception EventBus throws on double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        binding = MainActivityBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        getWindow().setBackgroundDrawable(null);

        // initView runs before the presenter starts, so the pager listener and drawer width are
        // already configured when the presenter calls back.
        initView();

        commonInfoProvider.setTaskId(getTaskId());
        presenter = (IMain.IPresenter) ComponentFactory.create("MainPresenter", this, pageControl, this);
        // The page list is cleared before start so the presenter begins without a previous list.
        presenter.setPageList(null);
        presenter.start();

        setupSsoFragment();
        // Push is switched on when the "fromlogin" extra is 0 or absent, and off for any other
        // value.
        ServiceLocator.getService(IWplPushServiceProvider.class).setPushSwitch(this, getIntent().getIntExtra("fromlogin", 0) == 0);
        ActivityRegistry.INSTANCE.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the cleanup steps below each skip a null before releasing.
        commonInfoProvider.setMainActivityAlive(false);
        if (binding.cardView != null) {
            binding.cardView.destroy();
        }

        if (presenter != null) {
            presenter.onDestroy();
        }

        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
            pagerAdapter = null;
        }

        if (pageControl != null) {
            pageControl.onDestroy();
            pageControl = null;
        }

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // Unregistering here pairs with the registration in onCreate, so no events reach the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void setupSsoFragment() {
        // The SSO fragment is added only when the authorize mode equals "token" and a non-empty
        // URL is configured.
        if (TextUtils.equals("token", commonInfoProvider.getOauthMobileAuthorize())) {
            if (!TextUtils.isEmpty(commonInfoProvider.getOauthMobileAuthorizeUrl())) {
                EJSBean ejsBean = new EJSBean();
                ejsBean.pageUrl = commonInfoProvider.getOauthMobileAuthorizeUrl();
                Fragment fragment = SsoFragment.newInstance(ejsBean);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fl_sso, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }


    /**
     * The first successful call creates the drawer fragment. The provider's fragment is used when
     * it is ready. Otherwise the usercenter route is used, and its result is kept only if it is a
     * UserCenterFragment or MainSettingFragment. If neither applies, leftDrawerFragment stays null
     * and the next call tries again. Later calls only resume an ECWebFragment drawer.
     */
    public void setupDrawer(double rate) {
        if (leftDrawerFragment == null) {
            if (pageJumpProvider.isPageReady()) {
                leftDrawerFragment = pageJumpProvider.getFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fl_left_drawer_container, leftDrawerFragment);
                transaction.commitAllowingStateLoss();
            } else {
                Object object = PageRouter.getsInstance().build("/fragment/usercenter")
                        .withDouble("width_rate", rate).withBoolean("show_logout", true)
                        .withBoolean("is_drawer", true).navigation();
                if (object instanceof UserCenterFragment || object instanceof MainSettingFragment) {
                    leftDrawerFragment = (Fragment) object;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fl_left_drawer_container, leftDrawerFragment);
                    transaction.commitAllowingStateLoss();
                } else {
                    leftDrawerFragment = null;
                }
            }

            if (!drawerListenerAdded) {
            drawerListenerAdded = true;
            binding.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // When the drawer closes, any visible search view in either drawer fragment
                    // type is hidden. The status bar font is then reapplied from the current
                    // barTextColor.
                    if (leftDrawerFragment instanceof MainSettingFragment) {
                        MainSettingFragment mainSettingFragment = (MainSettingFragment) leftDrawerFragment;
                        MainSettingBinding mainSettingBinding = mainSettingFragment.getBinding();
                        if (mainSettingBinding != null) {
                            View searchView = mainSettingBinding.searchView;
                            if (searchView.getVisibility() == View.VISIBLE) {
                                searchView.setVisibility(View.GONE);
                            }
                        }
                    } else if (leftDrawerFragment instanceof UserCenterFragment) {
                        UserCenterFragment userCenterFragment = (UserCenterFragment) leftDrawerFragment;
                        UserCenterBinding userCenterBinding = userCenterFragment.getBinding();
                        if (userCenterBinding != null) {
                            View searchView = userCenterBinding.searchView;
                            if (searchView.getVisibility() == View.VISIBLE) {
                                searchView.setVisibility(View.GONE);
                            }
                        }
                    }
                    pageControl.setStatusBarDarkFont(barTextColor != Color.TRANSPARENT);
                }
            });
            }
        } else {
            if (leftDrawerFragment instanceof ECWebFragment) {
                leftDrawerFragment.onResume();
            }
        }
    }

    @Override
    public void setTipCount(Fragment fragment, int tipCount) {
        if (tabAdapter != null) {
            // indexOf gives -1 when the fragment is not one of the pager's fragments, and that -1
            // is passed on to the tab adapter.
            List<Fragment> fragments = pagerAdapter.getFragments();
            tabAdapter.setTipCount(fragments.indexOf(fragment), tipCount);
        }
    }

    @Override
    public boolean isOpen() {
        return binding.drawerLayout.isDrawerOpen(Gravity.START);
    }

    @Override
    public void onShow() {
        setupDrawer(drawerWidthRate);
        // The container is made visible before openDrawer. Edge swipes cannot open the drawer
        // because initView locks it closed, so this method is how it opens.
        binding.leftDrawerContainer.setVisibility(View.VISIBLE);
        binding.drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onHide() {
        binding.drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void updateTabs(List<TabsBean> pageList, int lastPosition) {
        // A null or empty list shows the status fragment with status 1 in fl_status instead of
        // pages.
        if (pageList != null && pageList.size() > 0) {
            // Keeping size − 1 pages offscreen keeps every page alive. For example, 4 tabs give a
            // limit of 3.
            binding.viewPager.setOffscreenPageLimit(pageList.size() - 1);
            setupPager(pageList, lastPosition);
            // The bottom tab bar is built only when there are two or more pages.
            if (pageList.size() > 1) {
                setupTabs(pageList, lastPosition);
            }
        } else {
            Fragment fragment = (Fragment) PageRouter.getsInstance().build("/fragment/mainstatus")
                    .withInt("status", 1).navigation();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_status, fragment);
            findViewById(R.id.fl_status).setVisibility(View.VISIBLE);
            transaction.commitAllowingStateLoss();
        }
    }

    public void setupTabs(List<TabsBean> pageList, int currentPosition) {
        binding.tabContainer.setVisibility(View.VISIBLE);
        // 底部tab
        tabAdapter = (MainTabAdapter) ComponentFactory.create("MainTabAdapter", getContext());
        tabAdapter.setData(pageList);
        tabAdapter.initTabs(binding.tabContainer, pageList, position -> onTabClicked(pageList, position));
        tabAdapter.setSelectedTab(currentPosition);

        // The status bar font follows the selected page's bar text colour, as onPageSelected does
        // on later switches.
        TabsBean mainPage = presenter.getMainPage(currentPosition);
        if (mainPage != null) {
            barTextColor = mainPage.bartxtcolor;
            pageControl.setStatusBarDarkFont(barTextColor != Color.TRANSPARENT);
        }
    }

    private void onTabClicked(List<TabsBean> tabsBeans, int clickIndex) {
        TabsBean performanceBean = tabsBeans.get(clickIndex);
        // Event 36867 is posted with the clicked tab's android and minih5 values before deciding
        // how to navigate.
        MessageEvent messageEvent = new MessageEvent(36867);
        Map<String, Object> map = new HashMap<>();
        map.put("android", performanceBean.android);
        map.put("minih5", performanceBean.minih5);
        messageEvent.data = map;
        EventBus.getDefault().post(messageEvent);

        // A tab that needs login is not switched to when canJumpToPage returns true. Its index is
        // stored and its guid is given to the presenter, and event 36866 later selects it.
        // Otherwise the pager switches immediately without animation.
        if (performanceBean.isclickneedlogin == 1 && pageJumpProvider.canJumpToPage(this)) {
            pendingTabIndex = clickIndex;
            presenter.setSelectTabGuid(performanceBean.tabguid);
        } else {
            binding.viewPager.setCurrentItem(clickIndex, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        if (3134 == event.type) {// 清空cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
            // The reload runs whether or not the screen is active, unlike event 36865.
            reloadPages();
        } else if (36865 == event.type) {// 重新加载主界面
            if (isActive) {
                refreshPending = false;
                reloadPages();
            } else {
                refreshPending = true;
            }
        } else if (36866 == event.type) {
            // Selects the tab stored by onTabClicked, then resets the marker so it is used only
            // once.
            if (pendingTabIndex != -1) {
                binding.viewPager.setCurrentItem(pendingTabIndex, false);
                pendingTabIndex = -1;
            }
            // The bounds check guards the page list lookup. If the current tab needs login and the
            // user is logged out, the pager moves to the index given by the main model's
            // getTabCount().
            if (pagerAdapter != null && pagerAdapter.getPageList() != null
                    && binding.viewPager.getCurrentItem() < pagerAdapter.getPageList().size()) {
                int num = pagerAdapter.getPageList().get(binding.viewPager.getCurrentItem()).isclickneedlogin;
                if (num == 1 && !commonInfoProvider.isLogin()) {
                    binding.viewPager.setCurrentItem(presenter.getMainModel().getTabCount(), false);
                }
            }

            // 首页网页刷新
            if (pagerAdapter != null && pagerAdapter.getFragments() != null && !pagerAdapter.getFragments().isEmpty()) {
                // Each ECWebFragment page is sent "onRefresh" through its delegator. Pages without
                // a delegator are skipped.
                for (Fragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof ECWebFragment) {
                        ApiEventDelegator apiEventDelegator = ((ECWebFragment) fragment).getApiEventDelegator();
                        if (apiEventDelegator != null) {
                            apiEventDelegator.dispatchEvent("onRefresh", null);
                        }
                    }
                }
            }
            // 侧边栏网页刷新
            if (leftDrawerFragment != null && leftDrawerFragment instanceof ECWebFragment) {
                leftDrawerFragment.onResume();
            }
        } else if (36880 == event.type
                || 36881 == event.type) {
            NoticeManager.INSTANCE.markActivityRead();
            // Event 36880 turns push on and 36881 turns it off.
            boolean isOpen = 36880 == event.type;
            ServiceLocator.getService(IWplPushServiceProvider.class).setPushSwitch(this, isOpen);
        } else {
            presenter.onReceiveMsg(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;

        // When handlePendingJump returns true, the login-dependent work below is skipped for this
        // resume.
        if (!JumpResultHandler.INSTANCE.handlePendingJump(this)) {
            if (commonInfoProvider.isLogin()) {//已登录
                presenter.appHotStart();
                ServiceLocator.getService(IWplPushServiceProvider.class).registerPush(this);
            } else {//未登录
                onHide();//关闭侧滑
            }
        }
        // A tab still waiting for login is dropped if the user is logged out, and the presenter's
        // selected guid is reset to empty.
        if (pendingTabIndex != -1 && !commonInfoProvider.isLogin()) {
            pendingTabIndex = -1;
            presenter.setSelectTabGuid("");
        }
        if (refreshPending) {
            refreshPending = false;
            reloadPages();
        }
        // Skipped while barTextColor keeps its initial WHITE.
        if (barTextColor != Color.WHITE) {
            pageControl.setStatusBarDarkFont(barTextColor != Color.TRANSPARENT);
        }

        wplDelegator.initWithActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the card view. Otherwise it sends the user to the
        // home screen instead of finishing, so this activity stays in its task.
        if (isOpen()) {
            onHide();
            return;
        } else if (binding.cardView != null && binding.cardView.getShowing()) {
            binding.cardView.dismiss();
            return;
        }
        Intent backIntent = new Intent(Intent.ACTION_MAIN);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(backIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is cleared after super has filled it, so nothing is present in it on
        // recreation.
        outState.clear();
        // Marks the screen inactive so later reload events are deferred to onResume.
        isActive = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;

        // Runs on every start, including returns from other apps, before onResume.
        presenter.checkLoginId();
        wplDelegator.clearCache();
        wplDelegator.openAppFromIntent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    public final void reloadPages() {
        // Sets "resetTab" to 1 in the activity's own intent before the pages are rebuilt.
        getIntent().putExtra("resetTab", 1);
        CacheCleaner.clear();
        // Old tab views and pager views are removed before the presenter shows pages again from a
        // null list.
        LinearLayout ll_tab = binding.tabContainer.findViewById(R.id.ll_tab);
        if (ll_tab != null) {
            ll_tab.removeAllViews();
        }
        binding.viewPager.removeAllViews();

        presenter.setPageList(null);
        presenter.showPageFragment();
        // An ECWebFragment drawer is only resumed. A WeexFragment drawer is closed, removed and
        // nulled, so the next onShow builds a new drawer through setupDrawer.
        if (leftDrawerFragment != null) {
            if (leftDrawerFragment instanceof ECWebFragment) {
                leftDrawerFragment.onResume();
            } else if (leftDrawerFragment instanceof WeexFragment) {
                onHide();
                getSupportFragmentManager().beginTransaction().remove(leftDrawerFragment).commitAllowingStateLoss();
                leftDrawerFragment = null;
            }
        }
    }

    public void initView() {
        pageControl.getNavBar().hide();
        binding.viewPager.setCanSlide(false);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int tempPosition) {
                // Pages are fetched from the adapter by position. A web page gets a layout pass
                // when it becomes selected.
                Fragment fragment = pagerAdapter.getItem(tempPosition);
                if (fragment instanceof ECWebFragment) {
                    if (((ECWebFragment) fragment).wvContainer != null) {
                        ((ECWebFragment) fragment).wvContainer.requestLayout();
                    }
                }
                // Tab selection and the status bar font are updated only when a tab bar exists,
                // which means at least two pages.
                if (tabAdapter != null) {
                    tabAdapter.setSelectedTab(tempPosition);
                    TabsBean mainPage = presenter.getMainPage(tempPosition);
                    if (mainPage != null) {
                        barTextColor = mainPage.bartxtcolor;
                        pageControl.setStatusBarDarkFont(mainPage.bartxtcolor != Color.TRANSPARENT);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        int screenWidth = KeyboardUtil.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = binding.leftDrawerContainer.getLayoutParams();
        // Falls back to MATCH_PARENT params when the container has none, then overrides the width.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layoutParams.width = (int) (screenWidth * drawerWidthRate);
        binding.leftDrawerContainer.setLayoutParams(layoutParams);
        binding.drawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.white_drawer_bg));
        // Locked closed, so the drawer opens only through onShow.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setupPager(List<TabsBean> pageList, int currentPosition) {

        // An out-of-range position becomes 0. For example, -1 or 5 with 3 pages selects page 0.
        if (currentPosition < 0 || currentPosition > pageList.size() - 1) {
            currentPosition = 0;
        }
        // The adapter is created once and later updated in place with the new page list.
        if (pagerAdapter == null) {
            pagerAdapter = (MainPagerAdapter) ComponentFactory.create("MainPagerAdapter", getSupportFragmentManager(), pageList);
            binding.viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.updateFragment(pageList);
        }
        binding.viewPager.setCurrentItem(currentPosition, false);
    }

    @Override
    public void setAlert(String IphonePawAlertStr, boolean canQuit) {
        // A cancel label is supplied only when canQuit is false; otherwise null is passed.
        String CancelStr = !canQuit ? getString(R.string.cancel) : null;
        Intent intent = getIntent();
        // This flag in the activity's intent stops a second dialog from opening while one is
        // showing. Either button resets it to false.
        boolean isShowingCheckPaw = intent.getBooleanExtra("showing_check_paw_key", false);//检测密码弹窗是否展示
        if (!isShowingCheckPaw) {//不存在检测密码弹窗
            intent.putExtra("showing_check_paw_key", true);
            DialogUtils.showDialog(pageControl.getContext(), getString(R.string.prompt), IphonePawAlertStr,
                    !canQuit, getString(R.string.confirm), CancelStr, (dialog, which) -> {
                        routeToPasswordPage(intent, canQuit, dialog, which);
                    }, (dialog, which) -> {
                        intent.putExtra("showing_check_paw_key", false);
                    });
        }
    }


    private void routeToPasswordPage(Intent intent, boolean canQuit, DialogInterface dialog, int which) {
        intent.putExtra("showing_check_paw_key", false);
        // When a password must be set, the set-password page opens. canQuit true adds
        // isAllowGoBack false. Otherwise the change-password page opens with is_force_modify_pwd
        // equal to canQuit.
        if (PasswordUtils.needSetPassword()) {
            if (!canQuit) {
                PageRouter.getsInstance().build("/activity/setPasswordActivity").withTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom)
                        .navigation(pageControl.getContext());
            } else {
                PageRouter.getsInstance().build("/activity/setPasswordActivity").withTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom)
                        .withBoolean("isAllowGoBack", false).navigation(pageControl.getContext());
            }
        } else {
            PageRouter.getsInstance().build("/activity/changepwd").withBoolean("is_force_modify_pwd", canQuit)
                    .navigation(this);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only to SSO and web fragments among those currently in the
        // fragment manager.
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SsoFragment || fragment instanceof ECWebFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public BigCardView getCardView() {
        return binding.cardView;
    }

    public IMain.IPresenter getPresenter() {
        return presenter;
    }
}
