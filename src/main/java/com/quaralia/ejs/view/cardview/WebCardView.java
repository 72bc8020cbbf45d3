/*
 * Hosts one EJS page fragment inside a card. Both load methods build a fragment and pass it to
 * attach. On first use, attach creates a frame container sized to the given height, then places
 * the fragment in it through a fragment transaction. Later loads reuse the same container, resize
 * it and replace the fragment.
 */
package com.quaralia.ejs.view.cardview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.widget.card.CardView;

import app.ejs.page.EjsPageFragment;
import app.ejs.page.EjsWebFragment;

/**
 * 显示一个 EJS 页面的卡片：页面放在卡片内容区，高度由调用方给出
 */
public class WebCardView extends CardView {
    /**
     * Created lazily by attach and null until the first load. The expandable subclass resizes it
     * through its layout params.
     */
    protected FrameLayout pageContainer;
    /**
     * 页面已放入卡片
     */
    public boolean isPageLoaded = false;

    public WebCardView(Context context) {
        super(context);
    }

    /**
     * 普通网页卡片
     */
    public void loadPage(FragmentManager fragmentManager, EJSBean ejsBean, int height) {
        attach(fragmentManager, EjsWebFragment.newInstance(ejsBean), height);
    }

    /**
     * 小程序卡片：页面不带导航栏
     */
    public void loadMiniH5Page(FragmentManager fragmentManager, EJSBean ejsBean, int height) {
        attach(fragmentManager, EjsPageFragment.newInstance(ejsBean), height);
    }

    private void attach(FragmentManager fragmentManager, androidx.fragment.app.Fragment fragment, int height) {
        if (pageContainer == null) {
            pageContainer = new FrameLayout(getContext());
            // The transaction finds the container by its id, so the container needs a unique
            // generated id before replace is called.
            pageContainer.setId(View.generateViewId());
            addView(pageContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            // On a reload only the height changes. The container and its id stay, so replace swaps
            // out the previous fragment.
            pageContainer.getLayoutParams().height = height;
            pageContainer.requestLayout();
        }
        // commit schedules the transaction rather than running it, so isPageLoaded is already true
        // before the fragment's view exists.
        fragmentManager.beginTransaction().replace(pageContainer.getId(), fragment).commit();
        isPageLoaded = true;
    }
}
