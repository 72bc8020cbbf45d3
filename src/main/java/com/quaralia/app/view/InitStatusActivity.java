/*
 * A retry page. onCreate lays out a container, creates InitStatusPresenter with the page control
 * and this view, and puts the routed status fragment into the container. A tap on the fragment
 * asks the presenter to refresh and to request the configuration. The presenter answers through
 * goLogin, which opens the login page and closes this one, and the presenter is destroyed along
 * with the page.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.quaralia.app.R;
import com.quaralia.app.impl.InitStatus;
import com.quaralia.app.presenter.InitStatusPresenter;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import lib.base.app.common.presenter.PresenterFactory;

import app.contact.fragment.NoDataFragment;
import app.home.contract.LoginGateView;

/**
 * Shown when the app parameters could not be loaded at start: a retry page. A retry asks again,
 * and keeps asking every two seconds until the parameters come; then the login page opens.
 */
@Route(path = "/activity/initstatus")
public class InitStatusActivity extends FrmBaseActivity implements LoginGateView {
    public InitStatus.IPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_status_main_activity);
        presenter = (InitStatus.IPresenter) PresenterFactory.INSTANCE.create(InitStatusPresenter.class, "InitStatusPresenter", new Object[]{pageControl, this});
        NoDataFragment statusFragment = (NoDataFragment) PageRouter.getsInstance().build("/fragment/mainstatus")
                .withInt("status", 3).navigation();
        statusFragment.setClickListener(this::onRetryClick);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, statusFragment);
        transaction.commit();
    }

    private void onRetryClick(View view) {
        // Loading shown here is hidden only in goLogin, so it stays up until the presenter moves
        // on.
        showLoading();
        presenter.refresh();
        presenter.requestConfig();
    }

    @Override
    public void goLogin() {
        hideLoading();
        // Finishing after navigating removes the retry page from the back stack, so back from
        // login does not return here.
        PageRouter.getsInstance().build("/activity/loginaccount").navigation();
        finish();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
