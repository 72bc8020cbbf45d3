/*
 * Resolves the views of a contact list screen once, right after inflation, so callers reach the
 * group row, status frame, refresh wrapper and list as final fields. The constructor is private,
 * so a binding comes only from inflate or bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

/**
 * The views of layout wpl_common_contact that the code uses.
 */
public final class CommonContactBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout myGroupLayout;
    public final FrameLayout statusLayout;
    public final CustomRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    /**
     * Each lookup runs against the full root, so the order of these four calls does not matter;
     * the first missing id aborts construction.
     */
    private CommonContactBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.myGroupLayout = find(rootView, R.id.ll_common_my_group);
        this.statusLayout = find(rootView, R.id.fl_status);
        this.refreshLayout = find(rootView, R.id.crl_common_contact);
        this.recyclerView = find(rootView, R.id.rv_common_contact);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut with no parent, so the layout's root attributes are not turned into layout
     * parameters during inflation.
     */
    public static CommonContactBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CommonContactBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_common_contact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CommonContactBinding bind(View rootView) {
        // Casts before any lookup, so a root of another class fails with ClassCastException rather
        // than a missing-view error.
        return new CommonContactBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
