/*
 * Shows a status fragment (status 3) with a retry action. Retry shows loading and asks the
 * presenter to refresh, and the presenter reports back through VisibilityView. onShow marks the
 * user as logged in and routes to the main activity with fromlogin 0, which MainActivity treats as
 * push on. onHide hides loading and shows a refresh-failed toast.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.impl.IMainStatus;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import androidx.fragment.app.FragmentTransaction;

import app.core.main.component.factory.ComponentFactory;
import app.contact.fragment.NoDataFragment;
import app.home.contract.VisibilityView;
import service.locator.ServiceLocator;

@Route(path = "/activity/mainstatus")
public class MainStatusActivity extends FrmBaseActivity implements VisibilityView {

    public IMainStatus.IPresenter presenter;

    public NoDataFragment statusFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_status_main_activity);
        // The presenter is created before initView wires the retry click that calls it.
        presenter = createPresenter();
        initView();
    }

    public IMainStatus.IPresenter createPresenter() {
        IMainStatus.IPresenter presenter = (IMainStatus.IPresenter) ComponentFactory.create("MainStatusPresenter", this);
        return presenter;

    }

    @Override
    public void onShow() {
        hideLoading();
        ServiceLocator.getService(ICommonInfoProvider.class).setLoginState(true);

        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 0).navigation();
    }

    @Override
    public void onHide() {
        hideLoading();
        pageControl.toast("刷新失败");
    }

    public void initView() {
        pageControl.getNavBar().hide();
        // The cast assumes this route returns a NoDataFragment. Status 3 selects what the fragment
        // shows.
        statusFragment = (NoDataFragment) PageRouter.getsInstance().build("/fragment/mainstatus")
                .withInt("status", 3).navigation();
        statusFragment.setClickListener(this::onRetryClick);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_container, statusFragment);
        transaction.commitAllowingStateLoss();
    }

    /***
     * 重试
     */
    private void onRetryClick(View view) {
        // Loading stays visible until the presenter calls onShow or onHide, and both of them hide
        // it.
        showLoading();
        presenter.refreshData();
    }

}
