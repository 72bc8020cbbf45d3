/*
 * An activity that hosts one EJS page fragment. go starts it with an EJSBean in the intent.
 * onCreate reads that bean back, installs a FrameLayout with the id frm_layout and adds an
 * EjsPageFragment there, reusing the restored fragment after recreation.
 */
package com.quaralia.ejs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.ejs.page.EjsPageFragment;
import mobile.platform.ui.frame.BaseFragment;

/**
 * 打开一个 EJS 页面的界面：intent 的 "bean" 给出页面，页面放在 frm_layout 中
 */
public class EJSWebLoader extends FrmBaseActivity {
    public EJSBean ejsBean;
    public EjsPageFragment ejsFragment;

    public static void go(Context context, EJSBean ejsBean) {
        Intent intent = new Intent(context, EJSWebLoader.class);
        intent.putExtra("bean", ejsBean);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ejsBean = (EJSBean) getIntent().getSerializableExtra("bean");
        // Without the extra, a default bean with an empty pageUrl and pageStyle 1 is used.
        if (ejsBean == null) {
            ejsBean = new EJSBean();
        }
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.frm_layout);
        setLayout(content);
        // The transaction runs after onCreate, so a subclass may still set its own layout holding frm_layout
        if (savedInstanceState != null) {
            // The fragment manager restores the old fragment by itself, so adding another here
            // would stack a second page.
            ejsFragment = (EjsPageFragment) getSupportFragmentManager().findFragmentById(R.id.frm_layout);
        }
        if (ejsFragment == null) {
            initEjsFragment(0);
        }
    }

    public void initEjsFragment(int replaceUserId) {
        ejsFragment = EjsPageFragment.newInstance(ejsBean);
        getSupportFragmentManager().beginTransaction().add(R.id.frm_layout, ejsFragment).commit();
    }
}
