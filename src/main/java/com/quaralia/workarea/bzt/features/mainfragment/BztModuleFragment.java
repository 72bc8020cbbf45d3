/*
 * Builds a home screen that shows the selected platform name in a custom nav bar, four quick-start
 * shortcuts and a vertical stack of cards (banner, app grid, web, mini-H5 and weex) inside
 * mBinding.llCards. onActivityCreated inflates the binding, creates the presenter, runs initView
 * and then presenter.start; the presenter answers through the MainPageView callbacks
 * (setCutPlatform, showCards, updateCards, showAppQuickStart, showNewSecret and others), and the
 * fragment calls back into it for cards, visit logs and refreshes. State is shared through
 * ConfigStore keys such as ejs_platformcode, ejs_last_platform_name and bzt_user_check_secret, and
 * through the R.id.card_view_details tag on each card view, which holds its CardDetailBean.
 * onDestroyView undoes registration: it unregisters from EventBus, removes template functions,
 * detaches card listeners and clears the card container.
 */
package com.quaralia.workarea.bzt.features.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.BannerBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.project.bean.PlatformBean;
import com.quaralia.app.project.bean.UserInfoBean;
import com.quaralia.app.project.impl.IBztMainModule;
import com.quaralia.app.project.presenter.BztMainModulePresenter;
import com.quaralia.app.project.view.BztGridCardView;
import com.quaralia.app.widget.card.BannerCardView;
import com.quaralia.app.widget.card.gridcard.AbsGridCardView;
import com.quaralia.app.widget.card.gridcard.GridCardView;
import com.quaralia.ec.api.ECAppletStorageApi;
import com.quaralia.ec.weex.ECWeexCardView;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.view.cardview.ExpandableWebCardView;
import com.quaralia.ejs.view.cardview.WebCardView;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.component.scan.CaptureHelper;
import com.quaralia.ui.widget.banner.lib.widget.banner.base.BaseBanner;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.workarea.bzt.widget.BztPermissionDialog;
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider;
import com.nineoldandroids.view.ViewHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.fragment.NavBarBaseFragment;

import app.home.contract2.MainPageDataSource;
import app.home.contract2.MainPageView;

import app.util.AppHelper;

import app.event.MessageEvent;
import app.common.ConfigStore;
import com.quaralia.frame.common.DelegateServiceManager;
import app.common.util.MessageTipUtil;
import app.common.device.DensityUtil;
import app.common.device.PermissionHelper;

import app.applet.WebAppManager;

import service.locator.ServiceLocator;

import app.popup.DialogUtils;

import app.util2.PageJumper;

import com.mobile.workarea.databinding.BztModuleBinding;
import com.mobile.app.module.dialog.MainPageDialog;
import com.mobile.app.module.dialog.SecretDialog;
import mobile.frame.app.util.AppRouter;

import ui.search.PageHost;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页界面
 */
@Route(path = "/fragment/bztmodule")
public class BztModuleFragment extends NavBarBaseFragment implements MainPageView {

    /**
     * Inflated in onActivityCreated before initView runs, so every method that touches views
     * depends on that call having happened first.
     */
    private BztModuleBinding mBinding;

    public MainPageView view;
    public IBztMainModule.IPresenter presenter;
    public MainPageDataSource model;
    public PageHost control;

    //数据源
    public List<QuickBean> quickBeanList = new ArrayList<>();
    /**
     * Never reassigned here; passed unchanged to presenter.checkIsAgreen and to the SecretDialog
     * constructor.
     */
    public String infoTag = "A001";
    /**
     * Resolved once when the fragment is constructed; onClickBanner asks it whether a login-gated
     * banner may open.
     */
    private final IWplPageJumpServiceProvider iWplPageJumpServiceProvider = ServiceLocator.getService(IWplPageJumpServiceProvider.class);
    /**
     * Replaced by setCutPlatform with whatever the presenter reports as nearest, which may be
     * null; onClickCut reads its name and code from here.
     */
    public PlatformBean nearestPlatform = new PlatformBean();
    /**
     * Holds the last application card rendered by showCardView; the synthetic "more" grid item
     * opens this card's right-corner entrance.
     */
    public CardDetailBean mCardDetailBean = new CardDetailBean();
    /**
     * Cleared and set to null in onDestroyView.
     */
    public List<CertInfo> certList = new ArrayList<>();

    /**
     * Created in initNbBar from the inflated title layout, so initNbBar must run before any
     * platform name is written to it.
     */
    public TextView tvAddress;//展示当前所在地区


    /**
     * Overwritten by showMainpageInfo whenever the user info carries a non-empty role type.
     */
    public String roleType = "0";//用户身份
    public MainPageDialog mainPageDialog; //重要消息通知对话框
    public SecretDialog dialog; //涉密申明对话框
    /**
     * Set by goChoosePlatformActivity and consumed once in onResume, which then reloads the
     * platform name and cards after the chooser returns.
     */
    public boolean isGoChoosePlatform = false;//是否跳转到选择平台页面
    /**
     * Read from the "tabguid" argument; stays null when the fragment has no arguments, and is
     * passed to the presenter constructor and to getCards.
     */
    private String tabGuid;
    /**
     * Maps a card rowguid to its last selected grid page so a rebuilt card reopens on the same
     * page; swiping card R1 to page 2 stores {R1: 2}.
     */
    public Map<String, Integer> pageRecord = new HashMap<>();
    /**
     * Built lazily on the first camera request made from a scan shortcut, then reused on later
     * requests.
     */
    public BztPermissionDialog cameraPermissionDialog;
    /**
     * Appids whose template functions were put into ECAppletStorageApi's map; onDestroyView
     * removes exactly these, and an appid registered twice just appears twice.
     */
    private final List<String> ecTemplateAppids = new ArrayList<>();
    /**
     * Title and content of the current mainPageDialog; showMainPageDialog compares against them to
     * decide whether to reuse it.
     */
    private String mainPageDialogTitle;
    private String mainPageDialogContent;

    public void stopSwipeRefresh() {
    }

    @Override
    public void initView() {
        super.initView();
        // initNbBar must run before setPlatformNameAndCards below, because it is where tvAddress
        // gets assigned.
        setOnClickListeners();
        initNbBar();
        changeImmerHeight();
        // Pins the horizontal pivot of the top background at its left edge for the scaling done in
        // onHeaderMove.
        ViewHelper.setPivotX(mBinding.ivTopBg, 0);
        // On a launch from the init activity the password status is checked first, and
        // goSetPassWordActivity continues from there; otherwise the cached platform and its cards
        // load directly.
        if (AppHelper.isFromInitActivity()) {
            if (presenter != null) {
                presenter.getPwdStatus();
            }
        } else {
            setPlatformNameAndCards();
        }
        // Swiping of the host page starts disabled; the 4097 event can turn it back on.
        pageControl.setSwipeEnabled(false);
        // Dragging the header stretches the top background, and releasing it reloads the quick
        // starts and cards.
        mBinding.refreshLayout.setOnMoveListener(this::onHeaderMove);
        mBinding.refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard keeps a repeat call for the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Inflated without a parent and handed to the base class through setLayout as the page
        // content.
        mBinding = BztModuleBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(mBinding.getRoot());

        if (getArguments() != null) {
            tabGuid = getArguments().getString("tabguid");
        }

        // onDestroyView sets this list to null, so it is recreated here when the view is built
        // again.
        if (quickBeanList == null) {
            quickBeanList = new ArrayList<>();
        }

        // The presenter must exist before initView, which may call getPwdStatus or getCards on it;
        // start() waits until the views are ready.
        presenter = new BztMainModulePresenter(this.pageControl, this, tabGuid);
        initView();
        presenter.start();
    }

    //接收事件消息
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Event types not listed below are ignored.
        switch (event.type) {
            case 4097:
                Map<String, Object> map = event.data;
                if (map != null) {
                    // Applies only when the event's "android" route matches this fragment's route;
                    // swiping is enabled when "bartxtcolor" parses to non-zero, with 0 as the
                    // default.
                    if (TextUtils.equals(String.valueOf(map.get("android")), "/fragment/bztmodule")) {
                        pageControl.setSwipeEnabled(MessageTipUtil.parseInt(event.data.get("bartxtcolor"), 0) != 0);
                    }
                    // Reloads main page info only when "mainmodule" is 1 and the secrecy statement
                    // has been confirmed, meaning bzt_user_check_secret is non-empty.
                    if (MessageTipUtil.parseInt(event.data.get("mainmodule")) == 1 && presenter != null && !TextUtils.isEmpty(ConfigStore.INSTANCE.getString("bzt_user_check_secret"))) {
                        presenter.getMainpageInfo();
                    }
                }
                break;
            case 16642:
            case 24577:
                // Posting to the view's queue delays the quick-start refresh until the current UI
                // work finishes; nothing happens once the view is gone.
                View view = getView();
                if (view != null) {
                    view.post(this::updateQuickStart);
                }
                break;
            case 2228225:
                // Runs the agreement check again with the same infoTag.
                presenter.checkIsAgreen(infoTag);
                break;
        }

    }


    /**
     * Each of the four slots wires both its icon and its label to onClickTopButton with the same
     * index, 0 to 3.
     */
    private void setOnClickListeners() {
        mBinding.ivQuick1.setOnClickListener(this::onQuickButton0Click);
        mBinding.tvQuick1.setOnClickListener(this::onQuickText0Click);

        mBinding.ivQuick2.setOnClickListener(this::onQuickButton1Click);
        mBinding.tvQuick2.setOnClickListener(this::onQuickText1Click);

        mBinding.ivQuick3.setOnClickListener(this::onQuickButton2Click);
        mBinding.tvQuick3.setOnClickListener(this::onQuickText2Click);

        mBinding.ivQuick4.setOnClickListener(this::onQuickButton3Click);
        mBinding.tvQuick4.setOnClickListener(this::onQuickText3Click);

        // The cut button switches to the nearest platform reported by setCutPlatform.
        mBinding.btnCutPlatform.setOnClickListener(this::onCutButtonClick);
    }

    /**
     * Wired to the cut icon in the title bar by initNbBar; it opens the platform chooser, as the
     * address label does.
     */
    private void onCutIconClick(View v) {
        goChoosePlatformActivity();
    }

    private void onAddressClick(View v) {
        goChoosePlatformActivity();
    }

    /**
     * Receives the url captured when showLotteryDrawWindow last ran.
     */
    private void onLotteryImageClick(String url, View view) {
        PageJumper.INSTANCE.openWebPage(this, url);
    }

    private void onLotteryCloseClick(View view) {
        // Clearing the ejs_display_lottery_window key goes with hiding the window.
        mBinding.rlLottery.setVisibility(View.GONE);
        ConfigStore.INSTANCE.putString("ejs_display_lottery_window", "");
    }

    /**
     * Pull-to-refresh reloads the quick starts and refetches the cards; the spinner is stopped
     * inside setPlatformNameAndCards.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        presenter.refreshAppQuickStart();
        setPlatformNameAndCards();
    }

    public void setPlatformNameAndCards() {
        ConfigStore store = ConfigStore.INSTANCE;
        // The name and code are written together by showPlatformInfoAndGetPortalInfo and
        // onClickCut.
        String platformName = store.getString("ejs_last_platform_name");
        String platformCode = store.getString("ejs_platformcode");
        // With no cached name only the placeholder text is shown and no cards are requested, so a
        // pull-to-refresh here never calls finishRefresh.
        if (!TextUtils.isEmpty(platformName)) {
            tvAddress.setText(platformName);
            if (presenter != null) {
                presenter.getCards(platformCode, tabGuid);
                if (mBinding != null) {
                    // The spinner stops as soon as the request goes out, not when the cards
                    // arrive.
                    mBinding.refreshLayout.finishRefresh();
                }
            }
        } else {
            tvAddress.setText(getString(R.string.bzt_main_no_platform_info));
        }
    }

    private void goChoosePlatformActivity() {
        isGoChoosePlatform = true;
        // Hides the nearest-platform prompt because the user is now choosing a platform by hand.
        mBinding.llNearestPlatform.setVisibility(View.GONE);
        String url = ConfigStore.INSTANCE.getString("ejs_choose_platform_url") + "?ejs_pagestyle=-1&ejs_reserve_statusbar=1";//设置为沉浸式
        // When this page returns, onResume sees isGoChoosePlatform and reloads.
        PageJumper.INSTANCE.openPlainPage(this, url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When ejs_isByt is "1" the resume refresh is skipped entirely.
        boolean isByt = TextUtils.equals(ConfigStore.INSTANCE.getString("ejs_isByt"), "1");
        if (!isByt) {
            if (isGoChoosePlatform) {
                isGoChoosePlatform = false;
                setPlatformNameAndCards();
            }
            // Collects the application cards on screen by reading each child's details tag; views
            // without a CardDetailBean tag, such as weex cards, are skipped.
            List<CardDetailBean> cardDetailBeanList = new ArrayList<>(mBinding.llCards.getChildCount());
            for (int i = 0, l = mBinding.llCards.getChildCount(); i < l; i++) {
                View child = mBinding.llCards.getChildAt(i);
                Object object = child.getTag(R.id.card_view_details);
                if (object instanceof CardDetailBean) {
                    CardDetailBean cardDetail = (CardDetailBean) object;
                    if (cardDetail.isApplicationCard()) {
                        cardDetailBeanList.add(cardDetail);
                    }
                }
            }
            // Called even with an empty list; the presenter's answer comes back through
            // updateApplicationCards.
            presenter.refreshApplicationCards(cardDetailBeanList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with RESULT_OK triggers a card refresh; every other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            presenter.refreshCardIfChange();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only when the camera request ends with a permission still missing; the positive
        // button leads to app settings and the negative one does nothing.
        if ((requestCode == PermissionHelper.requestCodeCamera) && (!PermissionHelper.hasAllPermissions(this.getContext(), PermissionHelper.cameraPermissions))) {
            DialogUtils.showConfirmDialog(pageControl.getContext(), getString(R.string.bzt_permission_camera), this::onCameraPermissionRetryClick, (dialog, which) -> {
            });
        }
    }

    /**
     * Behaves the same as onCameraPermissionSettingsClick: both open this app's settings screen.
     */
    private void onCameraPermissionRetryClick(DialogInterface dialog, int which) {
        PermissionHelper.openAppSettings(this.pageControl.getActivity());
    }

    private void onCameraPermissionSettingsClick(DialogInterface dialog, int which) {
        PermissionHelper.openAppSettings(this.pageControl.getActivity());
    }

    /**
     * Runs as the confirm action of cameraPermissionDialog.
     */
    private void requestCameraPermission() {
        PermissionHelper.requestPermissions2(this, PermissionHelper.cameraPermissions, PermissionHelper.requestCodeCamera);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the guarded register in onActivityCreated.
        EventBus.getDefault().unregister(this);

        // Drops the platform parameter template functions registered through
        // registerPlatformParamsTemplateFun.
        StorageApi.releaseEpth5PlatformParamTemplateFun();
        // Removes only the appids this fragment put into the map, then forgets them.
        for (String appid : ecTemplateAppids) {
            ECAppletStorageApi.Companion.getTemplateFnMap().remove(appid);
        }
        ecTemplateAppids.clear();
        // Clearing the click listeners releases the lambdas that capture this fragment and its
        // card beans; weex cards also get their SDK instance destroyed.
        for (int i = 0, l = mBinding.llCards.getChildCount(); i < l; i++) {
            View child = mBinding.llCards.getChildAt(i);
            if (child instanceof CardView) {
                CardView card = (CardView) child;
                card.setOnClickRightBtnListener(null);
                card.setOnClickRightIvListener(null);
                if (child instanceof BannerCardView) {
                    BannerCardView bannerCard = (BannerCardView) child;
                    bannerCard.setOnBannerItemClick(null);
                }
            }
            if (child instanceof ECWeexCardView) {
                ((ECWeexCardView) child).destroySdkInstance();
            }
        }
        // After the loop the container is empty, so a rebuilt view starts with no cards.
        mBinding.llCards.removeAllViews();
        if (pageControl != null) {
            pageControl = null;
        }

        // The presenter is told to shut down after the cards are gone.
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Both lists are cleared and set to null; onActivityCreated recreates quickBeanList when a
        // view is built again.
        if (quickBeanList != null) {
            quickBeanList.clear();
            quickBeanList = null;
        }
        if (certList != null) {
            certList.clear();
            certList = null;
        }
    }

    /**
     * 点击banner
     */
    public void onClickBanner(BannerBean bannerBean) {

        // A click type of "-1" makes the banner do nothing.
        if (!TextUtils.equals(bannerBean.getClicktype(), "-1")) {
            // With needlogin "1" the entrance opens only when canJumpToPage returns false; any
            // other value opens it directly.
            if (TextUtils.equals(bannerBean.getNeedlogin(), "1")) {
                if (!iWplPageJumpServiceProvider.canJumpToPage(BztModuleFragment.this)) {
                    PageJumper.INSTANCE.openEntrance(this, bannerBean);
                }
            } else {
                PageJumper.INSTANCE.openEntrance(this, bannerBean);
            }
        }

    }

    /**
     * 点击九宫格
     */
    public void onClickGridItem(ApplicationBean applicationBean) {
        // A detached fragment has no context, so the click is dropped.
        Context context = getContext();
        if (context != null) {
            // The "more" item is recognized by its name matching the string getGridCard appended;
            // any app carrying that same name is handled the same way, opening mCardDetailBean's
            // entrance.
            if (TextUtils.equals(getString(R.string.bzt_module_more), applicationBean.getApplicationname())) {
                onClickCardRightBtn(mCardDetailBean);
            } else {
                // The visit is logged with source "center" before the app opens.
                presenter.recordAppVisitLog(applicationBean.getGuid(), applicationBean.getApplicationname(), "center");
                AppRouter.getInstance().openApplication(this, context, applicationBean, null);
            }
        }
    }

    /**
     * Gathers appids from three places: the card guid for mini-H5 cards, the right-corner EPH5
     * entrance, and each listed app's EPH5 entrance; entries that Epth5UriBean.parse cannot read
     * are skipped.
     */
    public void registerPlatformParamsTemplateFun(CardDetailBean cardDetail) {
        List<String> appidList = new ArrayList<>();
        if (cardDetail.isMiniH5Card()) {
            String cardguid = cardDetail.getCardguid();
            appidList.add(cardguid);
        }
        if (cardDetail.getRightCornerEntrance().hasEPH5Entrance()) {
            Epth5UriBean epth5UriBean = Epth5UriBean.parse(cardDetail.getRightCornerEntrance().getEPH5Entrance());
            if (epth5UriBean != null) {
                String rightAppid = epth5UriBean.getAppid();
                appidList.add(rightAppid);
            }
        }
        if (cardDetail.isApplicationCard()) {
            List<ApplicationBean> applicationBeans = cardDetail.getApplicationlist();
            if (applicationBeans != null) {
                for (ApplicationBean applicationBean : applicationBeans) {
                    if (applicationBean.hasEPH5Entrance()) {
                        Epth5UriBean epth5UriBean = Epth5UriBean.parse(applicationBean.getEPH5Entrance());
                        if (epth5UriBean != null) {
                            String appid = epth5UriBean.getAppid();
                            appidList.add(appid);
                        }
                    }
                }
            }
        }
        if (!appidList.isEmpty()) {
            // One function serves every collected appid and captures this card, so placeholders
            // resolve against the card that registered them.
            StorageApi.Epth5PlatformParamTemplateFun fun = (s) -> replacePortalPlaceholders(cardDetail, s);
            for (String appid : appidList) {
                StorageApi.registerEpth5PlatformParamTemplateFun(appid, fun);
                // Each appid goes into both registries and is remembered so onDestroyView can
                // remove it; calling this again for a card adds the appids again.
                ECAppletStorageApi.Companion.getTemplateFnMap().put(appid, fun::onGetEpth5PriParam);
                ecTemplateAppids.add(appid);
            }
        }
    }

    /**
     * Swaps card placeholders into a parameter string; for example "id={{portalcardguid}}" with
     * rowguid R9 becomes "id=R9". Null or empty input is returned unchanged.
     */
    private String replacePortalPlaceholders(CardDetailBean portal, String v) {
        if (TextUtils.isEmpty(v)) {
            return v;
        }
        if (v.contains("{{portalguid}}")) {
            // The portal guid comes from the presenter when the function runs, not when it was
            // registered.
            String portalguid = presenter.getCurrentProtalGuid();
            v = v.replace("{{portalguid}}", portalguid);
        }

        if (v.contains("{{portalcardguid}}")) {
            v = v.replace("{{portalcardguid}}", portal.getRowguid());
        }

        return v;
    }

    /**
     * 点击九宫格右侧按钮(更多)或者右侧箭头
     */
    public void onClickCardRightBtn(CardDetailBean cardDetailBean) {
        Context context = getContext();
        if (context != null) {
            // Stores the card's latest create time under cardguid + "_new_application_time" so
            // showCardView stops showing the new-app dot for that time.
            if (cardDetailBean.getLatestCreateTime() != null) {
                ConfigStore.INSTANCE.putString(cardDetailBean.getCardguid() + "_new_application_time", cardDetailBean.getLatestCreateTime());
            }
            // Also clears the badge right away on any grid card on screen whose tagged cardguid
            // matches.
            for (int k = 0; k < mBinding.llCards.getChildCount(); k++) {
                View view = mBinding.llCards.getChildAt(k);
                if (view instanceof GridCardView) {
                    GridCardView gridCardView = (GridCardView) view;
                    if (gridCardView.getTag(R.id.card_view_details) instanceof CardDetailBean
                            && TextUtils.equals(((CardDetailBean) gridCardView.getTag(R.id.card_view_details)).getCardguid(), cardDetailBean.getCardguid())) {
                        gridCardView.clearNewBadge();
                    }
                }
            }
            CardDetailBean.RightCornerEntrance entrance = cardDetailBean.getRightCornerEntrance();
            //如果是小程序则注册
            if (entrance.hasEPH5Entrance()) {
                registerPlatformParamsTemplateFun(cardDetailBean);
            }

            Map<String, Object> params = new HashMap<>();
            // Marks the navigation as coming from a portal card.
            params.put("isportalcard", 1);

            AppRouter.getInstance().openCardEntrance(this, context, entrance, params);
        }
    }

    /**
     * 添加Weex卡片
     */
    public void addECWeexCard(CardDetailBean cardDetailBean, boolean isFirst, int position) {
        // Inserted at the given index with layout params from getWeexParam; no details tag is set,
        // so onResume and updateApplicationCards skip it.
        ECWeexCardView cardView = new ECWeexCardView(this.requireContext(), BztModuleFragment.this);
        cardView.setBackgroundColor(cardDetailBean.getBackgroundColor());
        cardView.loadCard(cardDetailBean.getMinih5());
        cardView.setCornerRadius(cardDetailBean.getRadius_2());
        mBinding.llCards.addView(cardView, position, getWeexParam(cardDetailBean, isFirst));
    }


    @Override
    public void setCutPlatform(PlatformBean currentPlatform, PlatformBean nearestPlatform) {
        this.nearestPlatform = nearestPlatform;
        // A current platform with a name always wins over the nearest one.
        if (currentPlatform != null && !TextUtils.isEmpty(currentPlatform.getPlatformname())) {
            showPlatformInfoAndGetPortalInfo(currentPlatform);
        } else if (nearestPlatform != null && !TextUtils.isEmpty(nearestPlatform.getPlatformname())) {
            // The nearest platform is used only from the second time on; the first time just
            // stores "1" under is_first_choose_platform and shows nothing.
            String isFirstChoosePlatform = ConfigStore.INSTANCE.getString("is_first_choose_platform");
            if (TextUtils.isEmpty(isFirstChoosePlatform)) {
                ConfigStore.INSTANCE.putString("is_first_choose_platform", "1");
            } else {
                showPlatformInfoAndGetPortalInfo(nearestPlatform);
            }
        }
    }

    public void showCardView(CardDetailBean cardDetailBean, boolean isFirst, int position) {
        // Mini-H5 cards whose URL is a weex URL take their own path; none of the header, height,
        // tag or template setup below applies to them.
        if (cardDetailBean.isMiniH5Card() && WebAppManager.INSTANCE.isWeexUrl(cardDetailBean.getMinih5())) {
            addECWeexCard(cardDetailBean, isFirst, position);
        } else {
            CardView cardView;
            List<BannerBean> banners = cardDetailBean.getBannerlist();
            List<ApplicationBean> applicationBeans = cardDetailBean.getApplicationlist();
            if (cardDetailBean.isBannerCard() && banners != null && banners.size() > 0) {
                for (BannerBean banner : banners) {
                    // Banners whose needlogin is "2" take the card's isclickneedlogin value, so
                    // "2" becomes "1" when the card requires login.
                    if (TextUtils.equals(banner.getNeedlogin(), "2")) {
                        banner.setNeedlogin("" + cardDetailBean.getIsclickneedlogin());
                    }
                }
                BannerCardView bannerCardView = getBannerCard(banners);
                cardView = bannerCardView;
                int bannerDuring = cardDetailBean.getBannerduring();
                BaseBanner banner = bannerCardView.getImageBanner();
                // A positive duration sets both delay and period; zero or less keeps the banner's
                // defaults.
                if (bannerDuring > 0) {
                    banner.setDelay(bannerDuring);
                    banner.setPeriod(bannerDuring);
                }
                banner.startScroll();
                bannerCardView.getHeaderViewHolder().setVisibility(View.GONE);
            } else if (cardDetailBean.isApplicationCard() && applicationBeans != null) {
                AbsGridCardView gridCardView = getGridCard(applicationBeans);
                // Each application card overwrites this field, so the last one rendered is the one
                // the "more" item opens.
                this.mCardDetailBean = cardDetailBean;
                cardView = gridCardView;
                gridCardView.setHeaderLineVisible(false);
            } else if (cardDetailBean.isNormalWebCard() || cardDetailBean.isFoldableWebCard() || cardDetailBean.isCustomWebCard() || cardDetailBean.isMiniH5Card()) {
                cardView = getWebCard(cardDetailBean);
            } else {
                // Card types that match no branch get a plain CardView with only the header
                // configured.
                cardView = new CardView(this.getContext());
            }
            cardView.setHeadLeft1Icon(cardDetailBean.getLefticon());
            cardView.setHeadBtnLeft2Text(cardDetailBean.getLefttitle());
            cardView.setHeadRight1Icon(cardDetailBean.getRighticon());
            cardView.setHeadBtnRight2Text(cardDetailBean.getRighttitle());
            // Shows the new-app dot when the card's latest create time differs from the value
            // onClickCardRightBtn last stored for that cardguid.
            if (cardDetailBean.getLatestCreateTime() != null && !TextUtils.equals(cardDetailBean.getLatestCreateTime(), ConfigStore.INSTANCE.getString(cardDetailBean.getCardguid() + "_new_application_time"))) {
                if (cardView instanceof BztGridCardView) {
                    BztGridCardView bztCardView = (BztGridCardView) cardView;
                    bztCardView.showNewAppView();//显示小红点，代表九宫格有新的应用
                }
            }
            TextView leftButton = cardView.getHeaderViewHolder().qbtnLeft2;
            // Color.parseColor throws on strings it cannot parse; the exception is logged and the
            // button keeps its default color.
            try {
                if (!TextUtils.isEmpty(cardDetailBean.getLefttitlecolor())) {
                    leftButton.setTextColor(Color.parseColor(cardDetailBean.getLefttitlecolor()));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The title size falls back to 12sp when it is missing or cannot be parsed.
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, MessageTipUtil.parseInt(cardDetailBean.getLefttitlesize(), 12));
            TextView rightButton = cardView.getHeaderViewHolder().qbtnRight2;
            try {
                if (!TextUtils.isEmpty(cardDetailBean.getRighttitlecolor()))
                    rightButton.setTextColor(Color.parseColor(cardDetailBean.getRighttitlecolor()));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, MessageTipUtil.parseInt(cardDetailBean.getRighttitlesize(), 12));

            // Application cards with 1 to 4 apps get a fixed 150dp content height.
            if (cardDetailBean.isApplicationCard() && applicationBeans != null && !applicationBeans.isEmpty() && applicationBeans.size() <= 4) {
                cardView.setCardContentHeight(DensityUtil.dp2px(150.0f));
            } else if (applicationBeans != null) {
                // The +1 counts the appended "more" item; 7 apps give initCardHeight(8) = 2, so
                // the height is defaultHeight / 2 * 2, with integer division (301 / 2 = 150).
                int h = initCardHeight(applicationBeans.size() + 1);
                cardView.setCardContentHeight(cardDetailBean.getDefaultHeightPxValue() / 2 * h);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Appended at the end of the container; the position argument is used only on the weex
            // path.
            this.mBinding.llCards.addView(cardView, layoutParams);
            // Margins, radius, color and listeners are applied after the view joins the container.
            setCardMargin(cardView, cardDetailBean);
            cardView.setCardRadius(cardDetailBean.getRadius_2());
            cardView.setCardBackgroundColor(cardDetailBean.getBackgroundColor());
            cardView.setOnClickRightBtnListener((v) -> onRightButtonClick(cardDetailBean, v));
            cardView.setOnClickRightIvListener((v) -> onRightIconClick(cardDetailBean, v));
            registerPlatformParamsTemplateFun(cardDetailBean);
            // Grid cards render their apps and then restore the page saved in pageRecord.
            if (cardView instanceof BztGridCardView) {
                BztGridCardView gridCardView = (BztGridCardView) cardView;
                gridCardView.updateGridView();
                listenAndUpdateGridCardPagePosition(gridCardView, cardDetailBean);
            }
            // The tag is set last; onResume, updateCards, updateApplicationCards and
            // onClickCardRightBtn all rely on it.
            cardView.setTag(R.id.card_view_details, cardDetailBean);
        }
    }

    public void listenAndUpdateGridCardPagePosition(BztGridCardView gridCardView, CardDetailBean cardDetailBean) {
        final String rowguid = cardDetailBean.getRowguid();
        // A card seen for the first time starts on page 0.
        Integer position = pageRecord.get(rowguid);
        if (position == null) {
            position = 0;
        }
        int pageCount = gridCardView.getPageCount();
        final int c = position;
        // Clamps to the last page when the grid has shrunk; a saved page 3 on a 2-page grid
        // becomes page 1.
        position = c < pageCount ? c : pageCount - 1;
        gridCardView.setCurrentPage(position);
        // From here on, each page the user selects is recorded under the card's rowguid.
        gridCardView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageRecord.put(rowguid, position);
            }
        });
    }

    private void onRightButtonClick(CardDetailBean card, View v) {
        onClickCardRightBtn(card);
    }

    private void onRightIconClick(CardDetailBean card, View v) {
        onClickCardRightBtn(card);
    }

    public BannerCardView getBannerCard(List<BannerBean> bannerlist) {
        // The last argument is true only when there is more than one banner.
        BannerCardView cardView = new BannerCardView(this.getContext(), Gravity.END, 2, bannerlist.size() > 1);
        cardView.setData(bannerlist);
        // Autoplay is off here; showCardView later starts scrolling with the card's own timing.
        cardView.getImageBanner().setAutoPlay(false);
        if (this.getContext() != null) {
            cardView.getImageBanner().setIndicatorColor(com.quaralia.baidumap.R.color.grey_dde1e7);
        }
        cardView.getImageBanner().start();
        cardView.setOnBannerItemClick(this::onClickBanner);
        return cardView;
    }

    public AbsGridCardView getGridCard(List<ApplicationBean> appBeans) {
        BztGridCardView gridCardView = new BztGridCardView(this.getContext());
        // Five columns per row.
        gridCardView.setSpanCount(5);
        List<ApplicationBean> applicationBeans = new ArrayList<>();
        // Keeps at most the first 14 apps and then appends the "more" item, so a grid holds at
        // most 15 items, which is three rows of five.
        if (appBeans.size() >= 14) {
            for (int k = 0; k < 14; ++k) {
                applicationBeans.add(appBeans.get(k));
            }
        } else {
            applicationBeans.addAll(appBeans);
        }
        ApplicationBean application = new ApplicationBean();
        application.setApplicationname(getString(R.string.bzt_module_more));
        // The drawable is passed as an android.resource URI so it loads the same way as the
        // network image URLs.
        application.setImgurl(this.imageTranslateUri(R.drawable.img_home_btn_add_icon));
        applicationBeans.add(application);

        gridCardView.setAppBeans(applicationBeans);
        // The count includes the "more" item: 14 apps + 1 = 15 gives 3 lines, and 4 apps + 1 = 5
        // gives 1 line.
        int maxLine = initCardHeight(applicationBeans.size());
        gridCardView.setMaxLineCount(maxLine);
        gridCardView.setOnClickGridItem(this::onClickGridItem);
        return gridCardView;
    }

    /**
     * Maps an item count to grid lines: up to 5 gives 1, 6 to 10 give 2, and anything larger gives
     * 3; zero or negative input gives 1.
     */
    public int initCardHeight(int applicationSize) {
        int maxLineCount = 1;
        if (applicationSize <= 5) {
            maxLineCount = 1;
        } else if (applicationSize <= 10) {
            maxLineCount = 2;
        } else {
            maxLineCount = 3;
        }
        return maxLineCount;
    }

    public WebCardView getWebCard(CardDetailBean cardDetailBean) {
        int viewHeight = cardDetailBean.getDefaultHeightPxValue();
        int maxViewHeight = cardDetailBean.getMaxHeightPxValue();
        int cardHeight = viewHeight;
        // Content height is the default height minus the header height in pixels; for example
        // 600px minus a 40dp header at density 3 (120px) gives 480px.
        int contentHeight = viewHeight - DensityUtil.dip2px(this.pageControl.getContext(), CardView.getHeaderHeight());
        WebCardView webCard;
        EJSBean ejsBean = new EJSBean();
        ejsBean.pageUrl = cardDetailBean.getContenturl();
        // Custom and mini-H5 cards hide the header and load at full height, the mini-H5 one from
        // its minih5 URL with pageStyle -1; normal cards keep the header and use the content
        // height; foldable cards expand between the default and max heights.
        if (!cardDetailBean.isFoldableWebCard()) {

            if (cardDetailBean.isCustomWebCard()) {//如果作为自定义卡片展示，则不使用默认标题
                webCard = new WebCardView(this.getContext());
                webCard.getHeaderViewHolder().setVisibility(View.GONE);
            } else if (!cardDetailBean.isMiniH5Card()) {
                //如果不是自定义，则使用默认标题
                webCard = new WebCardView(this.getContext());
                cardHeight = contentHeight;
            } else {
                //如果是小程序则不使用默认标题
                webCard = new WebCardView(this.getContext());
                webCard.getHeaderViewHolder().setVisibility(View.GONE);
                ejsBean.pageUrl = cardDetailBean.getMinih5();
                ejsBean.pageStyle = -1;
            }
        } else {
            webCard = new ExpandableWebCardView(this.getContext(), viewHeight, maxViewHeight);
            cardHeight = contentHeight;
        }

        if (cardDetailBean.isMiniH5Card()) {
            // Mini-H5 pages load through the mini-H5 loader; every other kind goes through
            // loadPage, and both use the child fragment manager.
            webCard.loadMiniH5Page(this.getChildFragmentManager(), ejsBean, cardHeight);
        } else {
            webCard.loadPage(this.getChildFragmentManager(), ejsBean, cardHeight);
        }
        // The card name is kept under the big-title tag key.
        webCard.setTag(R.id.card_view_big_card_title_txt, cardDetailBean.getCardname());
        return webCard;
    }

    /**
     * 设置WeexCardview的大小及位置的方法
     *
     * @param cardDetailBean cardDetailBean 数据
     * @param isFirst        是否为第一张卡片,为第一张卡片,显示控制上下间距的方法
     */
    public LinearLayout.LayoutParams getWeexParam(CardDetailBean cardDetailBean, boolean isFirst) {
        // Without a current portal, both vertical margins stay 0.
        PortalChildrenBean portal = presenter.getCurrentPortal();
        int cardSpace;
        int topMargin = 0;
        int bottomMargin = 0;
        if (portal != null) {
            cardSpace = portal.getCardSpace();
            // Splits the card spacing between top and bottom; 20 gives 10 and 10, and an odd 15
            // gives 7 and 7.
            topMargin = cardSpace / 2;
            if (isFirst) {
                // The first card's top margin is the portal's first-card offset instead of half
                // the spacing.
                topMargin = portal.getFirstCardTop();
            }
            bottomMargin = cardSpace / 2;
        }

        int cardHeight = cardDetailBean.getDefaultHeightPxValue();
        // Full width, with a fixed height equal to the card's default height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardHeight);
        layoutParams.setMargins(cardDetailBean.getMarginLeft(), topMargin, cardDetailBean.getMarginRight(), bottomMargin);
        return layoutParams;
    }

    @Override
    public void goSetPassWordActivity(String pwdStatus) {
        // Password status "0" or "2" opens the set-password page; any other status moves on to the
        // agreement check.
        if (TextUtils.equals("0", pwdStatus) || TextUtils.equals("2", pwdStatus)) {
            PageRouter.getsInstance().build("/activity/setPassword").withString("pwdStatus", pwdStatus).navigation();
        } else {
            presenter.checkIsAgreen(infoTag);
        }
    }

    public String imageTranslateUri(int imageId) {
        Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName(imageId) + "/" + getResources().getResourceTypeName(imageId) + "/" + getResources().getResourceEntryName(imageId));
        return uri.toString();
    }

    public void setCardMargin(CardView card, CardDetailBean cardDetailBean) {
        // Side margins come from the card; top and bottom are always 5 and 8.
        card.setCardMargins(cardDetailBean.getMarginLeft(), 5, cardDetailBean.getMarginRight(), 8);
    }

    @Override
    public void showNoCardStatus(boolean isVisibility) {
        if (isVisibility) {
            // The cards are removed and the route's status fragment, with status 2, fills
            // fl_status.
            mBinding.llCards.removeAllViews();
            mBinding.refreshLayout.setEnableRefresh(true);
            Object statusFragment = PageRouter.getsInstance().build("/fragment/mainstatus").withInt("status", 2).navigation();
            FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_status, (Fragment) statusFragment);
            this.mBinding.flStatus.setVisibility(View.VISIBLE);
            // commitAllowingStateLoss keeps the commit from throwing if the activity state is
            // already saved.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            // Refresh stays enabled either way; only the status area is hidden.
            this.mBinding.refreshLayout.setEnableRefresh(true);
            this.mBinding.flStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSelectedPlatformInfo() {
        if (presenter != null) {
            // Once a platform is selected, the presenter loads the tab list.
            presenter.getTabList();
        }
    }

    private void showPlatformInfoAndGetPortalInfo(PlatformBean currentPlatform) {
        tvAddress.setText(currentPlatform.getPlatformname());
        ConfigStore configStore = ConfigStore.INSTANCE;
        // Persists the platform so setPlatformNameAndCards can restore it on a later start.
        configStore.putString("ejs_last_platform_name", currentPlatform.getPlatformname());
        configStore.putString("ejs_platformcode", currentPlatform.getPlatformcode());
        String platformCode = currentPlatform.getPlatformcode();
        // Only empty strings are rejected; a null code or tabGuid is not equal to "" and gets
        // through.
        if (!TextUtils.equals("", platformCode) && !TextUtils.equals("", tabGuid)) {
            presenter.getCards(platformCode, tabGuid);
            // Main page info is requested only after the secrecy statement has been confirmed.
            String userCheckSecret = configStore.getString("bzt_user_check_secret");
            if (!(TextUtils.isEmpty(userCheckSecret))) {
                presenter.getMainpageInfo();
            }
        } else {
            toast(getString(R.string.bzt_network_error));
        }
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource string and hands it to the String overload.
        String s = getResources().getString(resId);
        this.setTitle(s);
    }

    private void onQuickButton0Click(View v) {
        onClickTopButton(0);
    }

    private void onQuickText0Click(View v) {
        onClickTopButton(0);
    }

    private void onQuickButton1Click(View v) {
        onClickTopButton(1);
    }

    private void onQuickText1Click(View v) {
        onClickTopButton(1);
    }

    private void onQuickButton2Click(View v) {
        onClickTopButton(2);
    }

    private void onQuickText2Click(View v) {
        onClickTopButton(2);
    }

    private void onQuickButton3Click(View v) {
        onClickTopButton(3);
    }

    private void onQuickText3Click(View v) {
        onClickTopButton(3);
    }

    private void onCutButtonClick(View v) {
        onClickCut();
    }

    public void onClickTopButton(int index) {
        // An empty list means the quick starts have not loaded, so the click is ignored;
        // showAppQuickStart fills exactly four entries to match indexes 0 to 3.
        if (quickBeanList.size() != 0) {
            //记录用户点击快捷图标H5链接
            presenter.recordAppVisitLog(quickBeanList.get(index).getGuid(), quickBeanList.get(index).getName(), "quick");

            // A scan shortcut is recognized by either of two android values: the route or the
            // activity class name.
            if (TextUtils.equals("/func/scan", quickBeanList.get(index).getAndroid()) || TextUtils.equals("com.quaralia.ui.component.scan.ScanCaptureActivity", quickBeanList.get(index).getAndroid())) {
                if (!PermissionHelper.hasAllPermissions(this.getContext(), PermissionHelper.cameraPermissions)) {
                    ConfigStore configStore = ConfigStore.INSTANCE;
                    String firstRequestCameraPermission = configStore.getString("is_first_request_camera_permission_from_main");
                    // The first time, an explanatory dialog asks for camera permission and its
                    // confirm button requests it; every later time, a confirm dialog leads to app
                    // settings instead.
                    if (TextUtils.isEmpty(firstRequestCameraPermission)) {
                        configStore.putString("is_first_request_camera_permission_from_main", "1");
                        if (pageControl.getContext() != null && cameraPermissionDialog == null) {
                            cameraPermissionDialog = new BztPermissionDialog(pageControl.getContext(), "权限申请", "相机权限申请：同意授权后，您可使用“扫一扫”识别二维码，以完成相应的业务操作；如不授权该权限将影响APP功能的正常使用。");
                        }
                        cameraPermissionDialog.setConfirmButton(this::requestCameraPermission);
                        cameraPermissionDialog.show();
                    } else {
                        DialogUtils.showConfirmDialog(pageControl.getContext(), getString(R.string.bzt_permission_camera), this::onCameraPermissionSettingsClick, (dialog, which) -> {
                        });
                    }

                } else {
                    // With camera permission granted, scanning starts and its result goes to
                    // onScanResult.
                    CaptureHelper.INSTANCE.startScan(true, null, this::onScanResult);
                }

            } else if (quickBeanList.get(index).getName().contains("证书")) {
                // Shortcuts whose name contains "证书" need storage access: all-files access on API
                // 30 and above, the storage permissions below that; without it a dialog points to
                // settings.
                if ((Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager())
                        || (Build.VERSION.SDK_INT < 30 && !PermissionHelper.hasAllPermissions(getContext(), PermissionHelper.storagePermissions))) {
                    DialogUtils.showConfirmDialog(pageControl.getContext(), "存储", this::onStoragePermissionSettingsClick, (dialog, which) -> {
                    });
                }else {
                    PageJumper.INSTANCE.openWebPage(this, quickBeanList.get(index).getH5());
                }
            } else {
                PageJumper.INSTANCE.openWebPage(this, quickBeanList.get(index).getH5());
            }
        }
    }

    private void onStoragePermissionSettingsClick(DialogInterface dialogInterface, int which) {
        // API 30 and above open the all-files access settings screen; older versions open this
        // app's settings.
        if (Build.VERSION.SDK_INT >= 30) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            pageControl.getContext().startActivity(intent);
        } else {
            PermissionHelper.openAppSettings(this.pageControl.getActivity());
        }
    }

    @Override
    public void showAppQuickStart(List<QuickBean> list) {
        // The list is cleared first; it is filled only when exactly four entries arrive, otherwise
        // clicks are ignored and the old icons stay on screen.
        quickBeanList.clear();
        if (list != null && list.size() == 4) {
            quickBeanList.addAll(list);
            for (int k = 0; k < list.size(); k++) {
                switch (k) {
                    case 0:
                        DelegateServiceManager.getDelegateService().loadUrl(getContext(), mBinding.ivQuick1, list.get(k).getImgurl(), null, null);
                        mBinding.tvQuick1.setText(list.get(k).getName());
                        break;
                    case 1:
                        DelegateServiceManager.getDelegateService().loadUrl(getContext(), mBinding.ivQuick2, list.get(k).getImgurl(), null, null);
                        mBinding.tvQuick2.setText(list.get(k).getName());
                        break;
                    case 2:
                        DelegateServiceManager.getDelegateService().loadUrl(getContext(), mBinding.ivQuick3, list.get(k).getImgurl(), null, null);
                        mBinding.tvQuick3.setText(list.get(k).getName());
                        break;
                    case 3:
                        DelegateServiceManager.getDelegateService().loadUrl(getContext(), mBinding.ivQuick4, list.get(k).getImgurl(), null, null);
                        mBinding.tvQuick4.setText(list.get(k).getName());
                        break;
                }
            }

        }
    }

    @Override
    public void showLotteryDrawWindow(String prize, String url, String title) {
        mBinding.rlLottery.setVisibility(View.VISIBLE);
        // The close icon appears only after the prize image has loaded.
        Glide.with(pageControl.getContext()).load(prize).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                mBinding.ivLottery.setImageDrawable(resource);
                mBinding.ivLotteryClose.setVisibility(View.VISIBLE);
            }
        });

        // Listeners are replaced on every call, so the image opens the url from the latest call.
        mBinding.ivLottery.setOnClickListener(v -> onLotteryImageClick(url, v));
        mBinding.ivLotteryClose.setOnClickListener(this::onLotteryCloseClick);
        mBinding.tvLottery.setText(title);
    }

    @Override
    public void showMainPageDialog(String title, String content) {
        if (mainPageDialog == null || !TextUtils.equals(title, mainPageDialogTitle) || !TextUtils.equals(content, mainPageDialogContent)) {
            // The dialog is rebuilt only when the title or content changes.
            mainPageDialog = new MainPageDialog(this.pageControl.getActivity(), title, content);
            mainPageDialogTitle = title;
            mainPageDialogContent = content;
        }
        // Shown on every call, whether reused or newly built.
        mainPageDialog.show();
    }

    @Override
    public void showNewSecret(String isSign, String secretContent) {
        // isSign "0" clears the confirmed flag and shows the secrecy dialog; the dialog is built
        // once and keeps its first content.
        if (TextUtils.equals("0", isSign)) {
            ConfigStore store = ConfigStore.INSTANCE;
            store.putString("bzt_user_check_secret", "");
            if (dialog == null) {
                dialog = new SecretDialog(this.pageControl.getActivity(), infoTag, secretContent);
                dialog.setOnConfirmListener(this::onSecretConfirmed);
            }
            dialog.show();
        } else {
            // Any other value counts as already signed: the last area is requested and the flag is
            // set to "1".
            presenter.getLastArea(0.0, 0.0);
            ConfigStore.INSTANCE.putString("bzt_user_check_secret", "1");
        }
    }

    private void onSecretConfirmed() {
        // The flag is set before the presenter calls, because the 4097 event and
        // showPlatformInfoAndGetPortalInfo check it before loading main page info.
        ConfigStore.INSTANCE.putString("bzt_user_check_secret", "1");
        presenter.getLastArea(0.0, 0.0);
        presenter.getMainpageInfo();
    }

    @Override
    public void updateCards(SparseIntArray cardOrders, List<CardDetailBean> allCards, boolean isReload) {
        // Detaches every card and keeps it in an array indexed by its old position so it can be
        // reused.
        int childCount = mBinding.llCards.getChildCount();
        View[] children = new View[childCount];
        for (int i = childCount - 1; i >= 0; --i) {
            View child = mBinding.llCards.getChildAt(i);
            mBinding.llCards.removeViewAt(i);
            children[i] = child;
        }
        for (int i = 0, l = allCards.size(); i < l; ++i) {
            // 原来的位置
            int k = cardOrders.get(i);
            if (k >= 0 && k < childCount && children[k] instanceof CardView) {
                CardView cardView = (CardView) children[k];
                // Reused cards are appended in the new order and get their margins recalculated
                // from the new bean.
                this.mBinding.llCards.addView(cardView);
                children[k] = null;
                this.setCardMargin(cardView, allCards.get(i));
            } else {
                // Cards with no reusable view are built fresh; showCardView appends them, except
                // weex cards, which go in at index i.
                this.showCardView(allCards.get(i), i == 0, i);
            }
        }
        // Leftover weex cards have their SDK instance destroyed; other leftover views are simply
        // dropped.
        for (View child : children) {
            if (child instanceof ECWeexCardView) {
                ((ECWeexCardView) child).destroySdkInstance();
            }
        }
        Arrays.fill(children, null);
    }


    @Override
    public void showCards(List<CardDetailBean> list) {
        // Clears the container and rebuilds every card in list order; the first card gets the
        // first-card margin.
        this.mBinding.llCards.removeAllViews();

        for (int i = 0; i < list.size(); ++i) {
            this.showCardView(list.get(i), i == 0, i);
        }
    }

    @Override
    public void showMainpageInfo(UserInfoBean userBranchBean) {

        // Only non-empty fields are stored, so a missing value keeps whatever was saved before.
        if (userBranchBean != null) {
            if (!TextUtils.isEmpty(userBranchBean.getRoletype())) {
                this.roleType = userBranchBean.getRoletype();
                ConfigStore.INSTANCE.putString("ejs_roleType", userBranchBean.getRoletype());
            }
            if (!TextUtils.isEmpty(userBranchBean.getIdcard())) {
                ConfigStore.INSTANCE.putString("ejs_idCard", userBranchBean.getIdcard());
            }
            if (!TextUtils.isEmpty(userBranchBean.getIsTestUser())) {
                ConfigStore.INSTANCE.putString("ejs_istestuser", userBranchBean.getIsTestUser());
            }
            if (AppHelper.isFromInitActivity()) {
                // Clears the stored is_from_initActivity value.
                ConfigStore.INSTANCE.putString("is_from_initActivity", "");
            }
        }
    }

    @Override
    public void updateApplicationCards(List<CardDetailBean> cardDetailBeanList) {
        // Matches on-screen cards to the refreshed beans by rowguid; only BztGridCardView children
        // are updated.
        for (int i = 0, l = mBinding.llCards.getChildCount(); i < l; i++) {
            View child = mBinding.llCards.getChildAt(i);
            Object object = child.getTag(R.id.card_view_details);
            if (object instanceof CardDetailBean) {
                CardDetailBean oldCard = (CardDetailBean) object;
                for (CardDetailBean newCard : cardDetailBeanList) {
                    if (TextUtils.equals(oldCard.getRowguid(), newCard.getRowguid())) {
                        if (child instanceof BztGridCardView) {
                            child.setTag(R.id.card_view_details, newCard);
                            // Line count and height follow the app count; for example 8 apps give
                            // 2 lines and a content height of defaultHeight / 2 * 2.
                            int h = initCardHeight(oldCard.getApplicationlist().size());
                            BztGridCardView appCard = (BztGridCardView) child;
                            appCard.setCardContentHeight(oldCard.getDefaultHeightPxValue() / 2 * h);//重新设置卡片高度
                            appCard.setMaxLineCount(h);
                            appCard.refreshAppBeans(oldCard.getApplicationlist());
                            // Restores the saved page, clamped to the grid's new page count.
                            listenAndUpdateGridCardPagePosition(appCard, newCard);
                        }
                    }
                }
            }
        }
    }


    private void onClickCut() {
        // Uses the nearest platform stored by setCutPlatform and persists it just as
        // showPlatformInfoAndGetPortalInfo does.
        tvAddress.setText(nearestPlatform.getPlatformname());
        mBinding.llNearestPlatform.setVisibility(View.GONE);
        // 记住平台记录
        ConfigStore configStore = ConfigStore.INSTANCE;
        configStore.putString("ejs_platformcode", nearestPlatform.getPlatformcode());
        configStore.putString("ejs_last_platform_name", nearestPlatform.getPlatformname());
        // The presenter is told about the selected platform by its code.
        presenter.selectPlatform(nearestPlatform.getPlatformcode());
    }


    private Unit onScanResult(String qrcode) {
        // The scanned text is URL-encoded and appended as qrcodeId to the configured scan URL.
        PageJumper.INSTANCE.openWebPage(this, ConfigStore.INSTANCE.getString("ejs_scan_url") + "?qrcodeId=" + Uri.encode(qrcode));
        return null;
    }

    private void initNbBar() {
        // The search bar root is removed from the base layout first, because a view that already
        // has a parent cannot be added to flNavBar.
        LinearLayout mg = pageControl.getView().findViewById(com.quaralia.baidumap.R.id.root_layout);
        if (mg.getChildAt(0) == pageControl.getSearchModel().getRootLayout()) {
            mg.removeViewAt(0);
        }
        mBinding.flNavBar.addView(pageControl.getSearchModel().getRootLayout());
        pageControl.getSearchModel().hideBackButton();
        pageControl.getSearchModel().hideBottomLine();

        // Transparent background; -1 is 0xFFFFFFFF, so the back icon and title are white.
        pageControl.getSearchModel().setBackgroundColor(0);
        pageControl.getSearchModel().setBackIconColor(-1);
        pageControl.getSearchModel().getViewHolder().tvTitle.setTextColor(-1);

        // The custom title layout goes into rl_title, whose margins are then reset to 0.
        View viewTitle = LayoutInflater.from(this.getContext()).inflate(R.layout.bzt_nbtitle_layout, null);
        LinearLayout ly = pageControl.getSearchModel().getRootLayout().findViewById(com.quaralia.baidumap.R.id.rl_title);
        ly.addView(viewTitle);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ly.getLayoutParams());
        params.setMargins(0, 0, 0, 0);
        ly.setLayoutParams(params);

        ImageView cut = viewTitle.findViewById(R.id.iv_cut);
        cut.setOnClickListener(this::onCutIconClick);

        // Both the address label and the cut icon open the platform chooser.
        tvAddress = viewTitle.findViewById(R.id.tv_address);
        tvAddress.setOnClickListener(this::onAddressClick);
    }

    private void changeImmerHeight() {
        // Resized only when the page is visible: status bar height plus wpl_module_topiv_height.
        if (pageControl.isVisibleToUser()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBinding.ivTopBg.getLayoutParams();
            params.height = pageControl.getStatusBarHeight() + pageControl.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_module_topiv_height);
            mBinding.ivTopBg.setLayoutParams(params);
        }
    }

    private void onHeaderMove(boolean isOpen, float percent, int offset, int headerHeight, int refreshHeight) {
        // Negative offsets clamp to 0, so the scale never drops below 1; an offset of 60 on a
        // 300px background gives 1.2.
        if (offset < 0) {
            offset = 0;
        }
        float scale = 1.0f + ((float) offset) / ((float) mBinding.ivTopBg.getHeight());
        if (scale >= 0) {
            ViewHelper.setScaleY(mBinding.ivTopBg, scale);
        }
    }

    private void updateQuickStart() {
        // Runs from the queue posted by the 16642 and 24577 events.
        presenter.updateAppQuickStart();
    }
}
