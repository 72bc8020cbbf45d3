/*
 * Creates the page's chat group presenter through ComponentFactory from the page control and the
 * activity, and hands that same instance to every caller of getPresenter; it is null until
 * onCreate has run.
 */
package com.quaralia.app.view;

import android.os.Bundle;

import com.quaralia.app.impl.IChatGroup;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.core.main.component.factory.ComponentFactory;

/**
 * The chat groups page; its list fragments share the page's presenter ("ChatGroupPresenter").
 */
public class ChatGroupActivity extends FrmBaseActivity {
    private IChatGroup.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = (IChatGroup.IPresenter) ComponentFactory.create("ChatGroupPresenter", pageControl, this);
    }

    public IChatGroup.IPresenter getPresenter() {
        return presenter;
    }
}
