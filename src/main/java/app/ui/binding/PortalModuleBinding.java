/*
 * Wraps wpl_portal_module, whose root is itself a CustomRefreshLayout. The root is exposed both
 * through getRoot and as refreshLayout, alongside two card containers, an edit-card text and a
 * small-screen container. The constructor resolves the four children once. bind casts the root to
 * CustomRefreshLayout, so this layout's root must keep that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

/**
 * The views of layout wpl_portal_module that the code uses.
 */
public final class PortalModuleBinding implements ViewBinding {

    private final CustomRefreshLayout rootView;
    public final CustomRefreshLayout refreshLayout;
    public final LinearLayout cardContainer;
    public final LinearLayout llCardContainer;
    public final TextView editCardButton;
    public final FrameLayout smallScreenContainer;

    private PortalModuleBinding(CustomRefreshLayout rootView) {
        this.rootView = rootView;
        // The same object as rootView, not a lookup, so this field cannot fail to resolve.
        this.refreshLayout = rootView;
        // cardContainer and llCardContainer come from two distinct ids and are separate views, not
        // aliases.
        this.cardContainer = find(rootView, R.id.ll_card_area);
        this.llCardContainer = find(rootView, R.id.ll_card_container);
        this.editCardButton = find(rootView, R.id.tv_edit_card);
        this.smallScreenContainer = find(rootView, R.id.fl_small_screen);
    }

    @Override
    public CustomRefreshLayout getRoot() {
        return rootView;
    }

    public static PortalModuleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PortalModuleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_portal_module, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PortalModuleBinding bind(View rootView) {
        return new PortalModuleBinding((CustomRefreshLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
