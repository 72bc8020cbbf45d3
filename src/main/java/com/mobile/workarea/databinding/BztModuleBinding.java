package com.mobile.workarea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.app.project.util.BztCustomRefreshLayout;

import com.quaralia.workarea.R;

/**
 * The views of layout bzt_module that the code uses.
 */
public final class BztModuleBinding implements ViewBinding {

    private final RelativeLayout rootView;
    public final ImageView ivTopBg;
    public final FrameLayout flStatus;
    public final FrameLayout flNavBar;
    public final TextView btnCutPlatform;
    public final LinearLayout llNearestPlatform;
    public final BztCustomRefreshLayout refreshLayout;
    public final LinearLayout llCards;
    public final ImageView ivQuick1;
    public final TextView tvQuick1;
    public final ImageView ivQuick2;
    public final TextView tvQuick2;
    public final ImageView ivQuick3;
    public final TextView tvQuick3;
    public final ImageView ivQuick4;
    public final TextView tvQuick4;
    public final RelativeLayout rlLottery;
    public final ImageView ivLottery;
    public final ImageView ivLotteryClose;
    public final TextView tvLottery;

    private BztModuleBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.ivTopBg = find(rootView, R.id.iv_top_bg);
        this.flStatus = find(rootView, R.id.fl_status);
        this.flNavBar = find(rootView, R.id.fl_nav_bar);
        this.btnCutPlatform = find(rootView, R.id.btn_cut_platform);
        this.llNearestPlatform = find(rootView, R.id.ll_nearest_platform);
        this.refreshLayout = find(rootView, R.id.refresh_layout);
        this.llCards = find(rootView, R.id.ll_cards);
        this.ivQuick1 = find(rootView, R.id.iv_quick1);
        this.tvQuick1 = find(rootView, R.id.tv_quick1);
        this.ivQuick2 = find(rootView, R.id.iv_quick2);
        this.tvQuick2 = find(rootView, R.id.tv_quick2);
        this.ivQuick3 = find(rootView, R.id.iv_quick3);
        this.tvQuick3 = find(rootView, R.id.tv_quick3);
        this.ivQuick4 = find(rootView, R.id.iv_quick4);
        this.tvQuick4 = find(rootView, R.id.tv_quick4);
        this.rlLottery = find(rootView, R.id.rl_lottery);
        this.ivLottery = find(rootView, R.id.iv_lottery);
        this.ivLotteryClose = find(rootView, R.id.iv_lottery_close);
        this.tvLottery = find(rootView, R.id.tv_lottery);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static BztModuleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BztModuleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bzt_module, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BztModuleBinding((RelativeLayout) root);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
