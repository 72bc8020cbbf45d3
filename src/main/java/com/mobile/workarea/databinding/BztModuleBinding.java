// Generated-form view binding for layout bzt_module (Android's build generates this class; written by hand here)
package com.mobile.workarea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.app.R;
import com.quaralia.app.project.util.BztCustomRefreshLayout;

/**
 * Holds typed references to the views of layout bzt_module. bind is the only way an instance is
 * made, and it guarantees that every field is non-null.
 */
public final class BztModuleBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which the ViewBinding interface requires.
     */
    private final RelativeLayout rootView;

    public final ImageView ivTopBg;
    /**
     * Declared with the project's own refresh layout class, so the view with id refresh_layout
     * must be that class or a subclass, or the assignment in bind fails with ClassCastException.
     */
    public final BztCustomRefreshLayout refreshLayout;
    public final LinearLayout llNearestPlatform;
    public final Button btnCutPlatform;
    /**
     * The four ivQuickN and tvQuickN fields come in image and text pairs with matching numbers,
     * and each is looked up by its own id.
     */
    public final ImageView ivQuick1;
    public final TextView tvQuick1;
    public final ImageView ivQuick2;
    public final TextView tvQuick2;
    public final ImageView ivQuick3;
    public final TextView tvQuick3;
    public final ImageView ivQuick4;
    public final TextView tvQuick4;
    /**
     * llCards and the two frames below are containers; bind only requires that they exist, not
     * that they have children.
     */
    public final LinearLayout llCards;
    public final FrameLayout flNavBar;
    public final FrameLayout flStatus;
    /**
     * rlLottery is the container, but ivLottery, ivLotteryClose and tvLottery are looked up
     * separately from the root, so bind does not check that they sit inside it.
     */
    public final RelativeLayout rlLottery;
    public final ImageView ivLottery;
    public final ImageView ivLotteryClose;
    public final TextView tvLottery;

    /**
     * Takes every view already looked up and does no checks of its own; only bind calls it, after
     * each lookup has succeeded.
     */
    private BztModuleBinding(RelativeLayout rootView, ImageView ivTopBg, BztCustomRefreshLayout refreshLayout, LinearLayout llNearestPlatform, Button btnCutPlatform, ImageView ivQuick1, TextView tvQuick1, ImageView ivQuick2, TextView tvQuick2, ImageView ivQuick3, TextView tvQuick3, ImageView ivQuick4, TextView tvQuick4, LinearLayout llCards, FrameLayout flNavBar, FrameLayout flStatus, RelativeLayout rlLottery, ImageView ivLottery, ImageView ivLotteryClose, TextView tvLottery) {
        this.rootView = rootView;
        this.ivTopBg = ivTopBg;
        this.refreshLayout = refreshLayout;
        this.llNearestPlatform = llNearestPlatform;
        this.btnCutPlatform = btnCutPlatform;
        this.ivQuick1 = ivQuick1;
        this.tvQuick1 = tvQuick1;
        this.ivQuick2 = ivQuick2;
        this.tvQuick2 = tvQuick2;
        this.ivQuick3 = ivQuick3;
        this.tvQuick3 = tvQuick3;
        this.ivQuick4 = ivQuick4;
        this.tvQuick4 = tvQuick4;
        this.llCards = llCards;
        this.flNavBar = flNavBar;
        this.flStatus = flStatus;
        this.rlLottery = rlLottery;
        this.ivLottery = ivLottery;
        this.ivLotteryClose = ivLotteryClose;
        this.tvLottery = tvLottery;
    }

    /**
     * Returns the same root that bind received, cast to RelativeLayout.
     */
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout attributes on the root that depend on a parent are not
     * turned into layout params.
     */
    public static BztModuleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BztModuleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater; the root is added by hand afterwards, so
        // the parent must be non-null when it is true.
        View root = inflater.inflate(R.layout.bzt_module, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BztModuleBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was
        // missing.
        int id;
        // Labeled block: each failed lookup breaks out to the shared throw below, while success
        // returns from inside, so the code after the block runs only when a view is missing.
        missingId: {
            id = R.id.iv_top_bg;
            ImageView ivTopBg = rootView.findViewById(id);
            if (ivTopBg == null) {
                // Checks go in field order and stop at the first null. For example, if iv_top_bg
                // exists but refresh_layout does not, id holds refresh_layout's id when the block
                // is left, and later views are never looked up.
                break missingId;
            }
            id = R.id.refresh_layout;
            BztCustomRefreshLayout refreshLayout = rootView.findViewById(id);
            if (refreshLayout == null) {
                break missingId;
            }
            id = R.id.ll_nearest_platform;
            LinearLayout llNearestPlatform = rootView.findViewById(id);
            if (llNearestPlatform == null) {
                break missingId;
            }
            id = R.id.btn_cut_platform;
            Button btnCutPlatform = rootView.findViewById(id);
            if (btnCutPlatform == null) {
                break missingId;
            }
            id = R.id.iv_quick1;
            ImageView ivQuick1 = rootView.findViewById(id);
            if (ivQuick1 == null) {
                break missingId;
            }
            id = R.id.tv_quick1;
            TextView tvQuick1 = rootView.findViewById(id);
            if (tvQuick1 == null) {
                break missingId;
            }
            id = R.id.iv_quick2;
            ImageView ivQuick2 = rootView.findViewById(id);
            if (ivQuick2 == null) {
                break missingId;
            }
            id = R.id.tv_quick2;
            TextView tvQuick2 = rootView.findViewById(id);
            if (tvQuick2 == null) {
                break missingId;
            }
            id = R.id.iv_quick3;
            ImageView ivQuick3 = rootView.findViewById(id);
            if (ivQuick3 == null) {
                break missingId;
            }
            id = R.id.tv_quick3;
            TextView tvQuick3 = rootView.findViewById(id);
            if (tvQuick3 == null) {
                break missingId;
            }
            id = R.id.iv_quick4;
            ImageView ivQuick4 = rootView.findViewById(id);
            if (ivQuick4 == null) {
                break missingId;
            }
            id = R.id.tv_quick4;
            TextView tvQuick4 = rootView.findViewById(id);
            if (tvQuick4 == null) {
                break missingId;
            }
            id = R.id.ll_cards;
            LinearLayout llCards = rootView.findViewById(id);
            if (llCards == null) {
                break missingId;
            }
            id = R.id.fl_nav_bar;
            FrameLayout flNavBar = rootView.findViewById(id);
            if (flNavBar == null) {
                break missingId;
            }
            id = R.id.fl_status;
            FrameLayout flStatus = rootView.findViewById(id);
            if (flStatus == null) {
                break missingId;
            }
            id = R.id.rl_lottery;
            RelativeLayout rlLottery = rootView.findViewById(id);
            if (rlLottery == null) {
                break missingId;
            }
            id = R.id.iv_lottery;
            ImageView ivLottery = rootView.findViewById(id);
            if (ivLottery == null) {
                break missingId;
            }
            id = R.id.iv_lottery_close;
            ImageView ivLotteryClose = rootView.findViewById(id);
            if (ivLotteryClose == null) {
                break missingId;
            }
            id = R.id.tv_lottery;
            TextView tvLottery = rootView.findViewById(id);
            if (tvLottery == null) {
                break missingId;
            }
            // The root cast throws ClassCastException when the view passed to bind is not a
            // RelativeLayout.
            return new BztModuleBinding((RelativeLayout) rootView, ivTopBg, refreshLayout, llNearestPlatform, btnCutPlatform, ivQuick1, tvQuick1, ivQuick2, tvQuick2, ivQuick3, tvQuick3, ivQuick4, tvQuick4, llCards, flNavBar, flStatus, rlLottery, ivLottery, ivLotteryClose, tvLottery);
        }
        // getResourceName turns the numeric id into its package:type/entry form for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
