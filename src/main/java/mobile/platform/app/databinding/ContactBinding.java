package mobile.platform.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

/**
 * The views of layout wpl_contact that the code uses.
 */
public final class ContactBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout parentOuContainer;
    public final RecyclerView parentOuList;
    public final LinearLayout llContacts;
    public final LinearLayout llGroups;
    public final LinearLayout llChatGroup;
    public final LinearLayout llMyDevice;
    public final CustomRefreshLayout refreshLayout;
    public final LinearLayout llRecent;
    public final RecyclerView rvRecent;
    public final RecyclerView userList;

    private ContactBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.parentOuContainer = find(rootView, R.id.ll_parent_ou);
        this.parentOuList = find(rootView, R.id.rv_parent_ou);
        this.llContacts = find(rootView, R.id.ll_contacts);
        this.llGroups = find(rootView, R.id.ll_groups);
        this.llChatGroup = find(rootView, R.id.ll_chat_group);
        this.llMyDevice = find(rootView, R.id.ll_my_device);
        this.refreshLayout = find(rootView, R.id.customRefreshLayout);
        this.llRecent = find(rootView, R.id.ll_recent);
        this.rvRecent = find(rootView, R.id.rv_recent);
        this.userList = find(rootView, R.id.rv_user_list);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContactBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ContactBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_contact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContactBinding bind(View rootView) {
        return new ContactBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
