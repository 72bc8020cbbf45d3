/*
 * Wraps wpl_user_center, a FrameLayout root whose thirteen views cover the search bar, the user's
 * head image, name and ou, action icons, a list, a logout button, and an ou list with its
 * container. The constructor resolves all of them from the root once. bind is the only place that
 * creates an instance, after casting the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_user_center that the code uses.
 */
public final class UserCenterBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final View searchView;
    public final ConstraintLayout userInfo;
    public final ImageView ivHead;
    public final TextView tvHead;
    public final TextView tvDisplayname;
    public final TextView tvOu;
    public final ImageView ivShowOus;
    public final ImageView ivEdit;
    public final ImageView ivCard;
    public final RecyclerView rvList;
    public final Button btnLogout;
    public final FrameLayout flOuList;
    public final RecyclerView rvOuList;

    private UserCenterBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.searchView = find(rootView, R.id.v_search);
        this.userInfo = find(rootView, R.id.cl_user_info);
        this.ivHead = find(rootView, R.id.iv_head);
        this.tvHead = find(rootView, R.id.tv_head);
        this.tvDisplayname = find(rootView, R.id.tv_displayname);
        this.tvOu = find(rootView, R.id.tv_ou);
        this.ivShowOus = find(rootView, R.id.iv_show_ous);
        this.ivEdit = find(rootView, R.id.iv_edit);
        this.ivCard = find(rootView, R.id.iv_card);
        this.rvList = find(rootView, R.id.rv_list);
        this.btnLogout = find(rootView, R.id.btn_logout);
        // flOuList and rvOuList are both searched from the root, not rvOuList from flOuList, so
        // the lookup succeeds wherever the list sits under the root.
        this.flOuList = find(rootView, R.id.fl_ou_list);
        this.rvOuList = find(rootView, R.id.rv_ou_list);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static UserCenterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UserCenterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_user_center, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a FrameLayout. A tree from another layout gives ClassCastException here, or
     * NullPointerException from find if the root type matches but the ids are absent.
     */
    public static UserCenterBinding bind(View rootView) {
        return new UserCenterBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
