/*
 * Builds the settings page for one message type in code, creates MessageSetPresenter with the page
 * control and this view, wires each control to one presenter call, and then starts the presenter,
 * which sets the switches through the view methods. The type arrives as typeid. The page is
 * started for a result, which the caller's fragment receives under its request code.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.quaralia.app.R;
import com.quaralia.app.impl.IMessageSet;
import com.quaralia.app.presenter.MessageSetPresenter;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import lib.base.app.common.presenter.PresenterFactory;

import app.home.contract.VisibilityStateView;

/**
 * Settings of one message type: keep it on top, no disturbing, mark all read, delete all.
 * The presenter answers through VisibilityStateView: setVisible is the top switch, setNoDisturbChecked
 * the no-disturb switch, setTopAndNoDisturbChecked both.
 */
@Route(path = "/activity/messageset")
public class MessageSetActivity extends FrmBaseActivity implements VisibilityStateView {
    public IMessageSet.IPresenter presenter;
    private Switch topSwitch;
    private Switch noDisturbSwitch;

    /** opens the settings of message type typeId; the result comes back to fragment */
    public static void go(Fragment fragment, String typeId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MessageSetActivity.class);
        intent.putExtra("typeid", typeId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        topSwitch = new Switch(this);
        topSwitch.setText(R.string.msg_set_top);
        noDisturbSwitch = new Switch(this);
        noDisturbSwitch.setText(R.string.msg_set_no_disturb);
        Button ignoreAll = new Button(this);
        ignoreAll.setText(R.string.msg_info_read);
        Button delete = new Button(this);
        delete.setText(R.string.delete);
        root.addView(topSwitch);
        root.addView(noDisturbSwitch);
        root.addView(ignoreAll);
        root.addView(delete);
        setLayout(root);
        // The presenter is created after setLayout and before the listeners that call it and
        // before start, whose answers set the switches, so all views exist by then.
        presenter = (IMessageSet.IPresenter) PresenterFactory.INSTANCE.create(MessageSetPresenter.class, "MessageSetPresenter", new Object[]{pageControl, this});
        // Click listeners are used instead of checked-change listeners, so setChecked from the
        // presenter does not send the value back. A user tap has already toggled the switch when
        // the listener runs, so isChecked is the new state.
        topSwitch.setOnClickListener(v -> presenter.setTopOrNot(topSwitch.isChecked()));
        noDisturbSwitch.setOnClickListener(v -> presenter.setNoDisturb(noDisturbSwitch.isChecked()));
        ignoreAll.setOnClickListener(v -> presenter.ignoreAll());
        delete.setOnClickListener(v -> presenter.delete());
        presenter.start();
    }

    @Override
    public void setNoDisturbChecked(boolean noDisturb) {
        noDisturbSwitch.setChecked(noDisturb);
    }

    @Override
    public void setVisible(boolean top) {
        topSwitch.setChecked(top);
    }

    @Override
    public void setTopAndNoDisturbChecked(boolean top, boolean noDisturb) {
        topSwitch.setChecked(top);
        noDisturbSwitch.setChecked(noDisturb);
    }

    @Override
    public void onDestroy() {
        // The null check covers an onCreate that ended before the presenter was created.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
