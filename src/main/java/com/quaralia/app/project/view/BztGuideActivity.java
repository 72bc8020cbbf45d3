/*
 * Guide screen that shows three fixed images in a ViewPager with a row of indicator dots and a
 * view that starts login. onCreate sets the layout, wires the views, loads the image ids and
 * attaches the adapter, and only then creates and starts the presenter. Tapping the go view shows
 * loading and asks the presenter to log in. The presenter answers through the IGuide.IView
 * methods: goLogin opens the account login page, goMain chooses fingerprint, gesture or direct
 * main-screen entry, and showError shows a warning that closes the screen when confirmed.
 */
package com.quaralia.app.project.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.project.adapter.GuideAdapter;
import com.quaralia.app.project.impl.IGuide;
import com.quaralia.app.project.presenter.BztGuidePresenter;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.baidumap.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;

import com.quaralia.app.util.sendto.SendToManager;
import app.common.device.DensityUtil;
import lib.frame.ui.component.lockfinger.util.FingerprintHelper;
import lib.core.workplatform.settings.gesture.store.GesturePrefs;
import app.popup.DialogUtils;

/**
 * 引导页页面。
 */
@Route(path = "/activity/guideActivity/new")
public class BztGuideActivity extends FrmBaseActivity implements IGuide.IView, ViewPager.OnPageChangeListener {

    /**
     * Starts the guide with the isInitData extra set to true.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, BztGuideActivity.class);
        intent.putExtra("isInitData", true);
        context.startActivity(intent);
    }

    public ViewPager viewPager;
    public LinearLayout pointContainer;
    public View goView;


    /**
     * Drawable ids, one per guide page, filled by initData.
     */
    public int[] guideImages;
    public IGuide.IPresenter presenter;

    private void onGoClick(View view) {
        startLogin();
    }

    public void setPointWidth(LinearLayout point, int w) {
        // The width is given in dp and converted to pixels; only the width changes, and the height
        // stays as laid out.
        int width = DensityUtil.dip2px(pageControl.getContext(), w);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) point.getLayoutParams();
        layoutParams.width = width;
        point.setLayoutParams(layoutParams);
    }

    public IGuide.IPresenter createPresenter() {
        return new BztGuidePresenter(this, pageControl);
    }

    /**
     * Listener for the warning dialog: confirming closes the guide.
     */
    private void onWarnConfirm(DialogInterface dialogInterface, int which) {
        finish();
    }

    public final void setupGuideAdapter() {
        // No adapter is attached when there are no images.
        if (guideImages != null && guideImages.length > 0) {
            GuideAdapter guideAdapter = new GuideAdapter(pageControl.getContext(), guideImages);
            // Keeps every other page loaded: with 3 images the limit is 2, so all pages stay in
            // memory while swiping.
            viewPager.setOffscreenPageLimit(guideImages.length - 1);
            viewPager.setAdapter(guideAdapter);
        }
    }

    public void startLogin() {
        // Loading is shown before the request; what follows depends on which IView callback the
        // presenter calls.
        pageControl.showLoading();
        presenter.goLogin();
    }

    @Override
    public void showError(String msg) {
        DialogUtils.showAlertDialog(this, getString(R.string.warn), msg, false,
                (dialogInterface, i) -> onWarnConfirm(dialogInterface, i));
    }

    @Override
    public void goLogin() {
        // Asks the login page to check for updates, then finishes the guide so it is removed from
        // the back stack.
        PageRouter.getsInstance()
                .build("/activity/loginaccount/new")
                .withBoolean("needCheckUpdate", true)
                .navigation();
        finish();
    }


    @Override
    public void goMain() {
        // Fingerprint is checked before gesture. In either case, pending shared data makes
        // SendToActivity the target instead of MainActivity.
        if (FingerprintHelper.isFingerLoginEnabled()) {
            if (SendToManager.getInstance().hasShareData()) {
                FingerLoginActivity.go(BztGuideActivity.this, SendToActivity.class);
            } else {
                FingerLoginActivity.go(BztGuideActivity.this, MainActivity.class);
            }
        } else if (GesturePrefs.isGestureLoginEnabled()) {
            if (SendToManager.getInstance().hasShareData()) {
                GestureLoginActivity.go(BztGuideActivity.this, SendToActivity.class);
            } else {
                GestureLoginActivity.go(BztGuideActivity.this, MainActivity.class);
            }
        } else {
            // With neither lock enabled, the main screen opens directly with fromlogin 0; shared
            // data is not checked in this branch.
            PageRouter.getsInstance().build("/activity/mainActivity")
                    .withInt("fromlogin", 0)
                    .navigation();
        }
        // Runs after every branch, so the guide always closes once navigation starts.
        finish();
    }


    public void initData() {
        guideImages = new int[]{
                com.quaralia.mobileframenew.mshield.myt.upperversion.R.drawable.bzt_init_one,
                com.quaralia.mobileframenew.mshield.myt.upperversion.R.drawable.bzt_init_two,
                com.quaralia.mobileframenew.mshield.myt.upperversion.R.drawable.bzt_init_three,
        };
    }

    public void initView() {
        // Hides the navigation bar and status bar and turns off fitting system windows, so the
        // layout can extend under the system bars.
        pageControl.getNavBar().hide();
        pageControl.setStatusBarVisible(false);
        pageControl.setFitsSystemWindows(false);
        viewPager = findViewById(com.quaralia.workarea.R.id.vp);
        goView = findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.v_go);
        goView.setOnClickListener(v -> onGoClick(v));
        pointContainer = findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.ll_point);
        // The activity listens for page changes itself so it can resize the dots.
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(com.quaralia.mobileframenew.mshield.myt.upperversion.R.layout.bzt_guide_activity);
        // initView must run before setupGuideAdapter because it sets viewPager, and initData
        // supplies the images; the presenter starts only after the pager is ready.
        initView();
        initData();
        setupGuideAdapter();
        presenter = createPresenter();
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Teardown is handed to the presenter.
            presenter.destroy();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected page's dot is widened to 38dp and every other dot narrowed to 5dp; for
        // example, selecting page 1 of three gives widths 5, 38, 5. Each child must be a
        // LinearLayout with LinearLayout layout params.
        for (int i = 0; i < pointContainer.getChildCount(); i++) {
            LinearLayout point = (LinearLayout) pointContainer.getChildAt(i);
            if (i == position) {
                setPointWidth(point, 38);
            } else {
                setPointWidth(point, 5);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
