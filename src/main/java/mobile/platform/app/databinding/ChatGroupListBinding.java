package mobile.platform.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

/**
 * The views of layout wpl_chat_group_list that the code uses.
 */
public final class ChatGroupListBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final FrameLayout statusLayout;
    public final CustomRefreshLayout refreshLayout;
    public final RecyclerView groupList;

    private ChatGroupListBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.statusLayout = find(rootView, R.id.fl_status);
        this.refreshLayout = find(rootView, R.id.crl_group_list);
        this.groupList = find(rootView, R.id.rv_group_list);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ChatGroupListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChatGroupListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_chat_group_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChatGroupListBinding bind(View rootView) {
        return new ChatGroupListBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
