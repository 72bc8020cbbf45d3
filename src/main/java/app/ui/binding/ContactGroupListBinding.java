/*
 * Wraps the views of a contact-group list: a header row, an add-group label, a status frame and
 * the list itself. The static factories are the only way to get a binding, and each returns one
 * whose fields are filled and final.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_contact_group_list that the code uses.
 */
public final class ContactGroupListBinding implements ViewBinding {

    private final LinearLayout rootView;
    /**
     * The header row and the add-group label are looked up separately, so both ids must exist in
     * the layout.
     */
    public final LinearLayout headerView;
    public final TextView btnAddGroup;
    public final FrameLayout statusContainer;
    public final RecyclerView recyclerView;

    private ContactGroupListBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.headerView = find(rootView, R.id.ll_group_list_header);
        this.btnAddGroup = find(rootView, R.id.tv_add_group);
        this.statusContainer = find(rootView, R.id.fl_status);
        this.recyclerView = find(rootView, R.id.rv_group_list);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContactGroupListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the parent must be non-null. With it false the parent may be null,
     * and when given it is only consulted for layout parameters.
     */
    public static ContactGroupListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_contact_group_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContactGroupListBinding bind(View rootView) {
        return new ContactGroupListBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
