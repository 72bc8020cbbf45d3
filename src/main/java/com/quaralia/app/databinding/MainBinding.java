/*
 * Binds the main layout. inflate builds it with no parent; bind requires the root to be a
 * DrawerLayout and resolves the status frame, pager, tab bar frame, pop view and left drawer frame
 * once. The same DrawerLayout is exposed twice, as getRoot and as dlContainer.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import com.quaralia.ui.widget.FrmPopView;
import com.quaralia.ui.widget.FrmViewPager;
import com.quaralia.app.widget.view.SlideViewPager;

import com.quaralia.app.R;

/**
 * View binding of layout/main.xml: the main page's drawer with its pager, tab bar and left drawer.
 */
public final class MainBinding implements ViewBinding {
    private final DrawerLayout rootView;
    public final DrawerLayout dlContainer;
    public final FrameLayout flStatus;
    public final SlideViewPager viewPager;
    public final FrameLayout flTabbarContainer;
    public final FrmPopView popView;
    public final FrameLayout flLeftDrawerContainer;

    private MainBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        // dlContainer is the root itself, not a looked-up child, so both names refer to one
        // object.
        this.dlContainer = rootView;
        this.flStatus = rootView.findViewById(R.id.fl_status);
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.flTabbarContainer = rootView.findViewById(R.id.fl_tabbar_container);
        this.popView = rootView.findViewById(R.id.pop_view);
        this.flLeftDrawerContainer = rootView.findViewById(R.id.fl_left_drawer_container);
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.main, null, false));
    }

    public static MainBinding bind(View view) {
        // The cast throws ClassCastException when the view is not a DrawerLayout.
        return new MainBinding((DrawerLayout) view);
    }
}
