package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import lib.frame.widget.page.control.PageControl;
import mobile.platform.ui.frame.BaseFragment;

/**
 * Base of the framework's pages: a {@link PageControl} gives the page its navigation bar, status
 * page and loading view; the subclass puts its own content in with {@link #setLayout(View)}.
 */
public class FrmBaseActivity extends AppCompatActivity {

    public PageControl pageControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl = new PageControl(this);
        setContentView(pageControl.getRootView());
    }

    /** Puts the layout [layoutId] below the navigation bar. */
    public void setLayout(int layoutId) {
        setLayout(android.view.LayoutInflater.from(this).inflate(layoutId, (ViewGroup) pageControl.getContentView(), false));
    }

    /** Puts the page's own content below the navigation bar. */
    public void setLayout(View view) {
        ViewGroup content = (ViewGroup) pageControl.getContentView();
        content.removeAllViews();
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (pageControl != null) {
            pageControl.setTitle(title == null ? "" : title.toString());
        }
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    /** Loading with [message] that a tap does not close. */
    public void showLoading(String message) {
        pageControl.showPrompt(message, false);
    }

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    /** The page itself, as the context its helpers and dialogs take. */
    public Context getContext() {
        return this;
    }

    /** The page itself, for helpers that take the activity. */
    public Activity getActivity() {
        return this;
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The page's bar is the one bar: the hosted fragments' own bars go (their views exist from the start on). */
    protected void hideFragmentBars() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).pageControl.getNavBar().hide();
            }
        }
    }

    /** Whether a sideways swipe may close this page; pages that must stay open say false. */
    public boolean enableSlidClose() {
        return true;
    }

    /** A tap on the navigation bar's back button: back, unless the page overrides it. */
    public void onNbBack() {
        onBackPressed();
    }

    /** A tap on the navigation bar's right button [index]; pages with right buttons override it. */
    public void onNbRight(View v, int index) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageControl.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageControl.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageControl != null) {
            pageControl.onDestroy();
        }
    }
}
