/*
 * Holds the views of a chat-group screen whose root is a FrameLayout: a status frame, a refresh
 * wrapper and an expandable group list. A binding comes from inflate or bind and keeps the root it
 * was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

/**
 * The views of layout wpl_fragment_chat_group that the code uses.
 */
public final class FragmentChatGroupBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final FrameLayout flStatus;
    public final CustomRefreshLayout refreshLayout;
    public final ExpandableListView expandableListView;

    /**
     * Only three lookups run; the root itself is kept as-is and returned unchanged by getRoot.
     */
    private FragmentChatGroupBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.flStatus = find(rootView, R.id.fl_status);
        this.refreshLayout = find(rootView, R.id.crl_chat_group);
        this.expandableListView = find(rootView, R.id.elv_chat_group);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentChatGroupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent passed here shapes the inflated root's layout parameters even when attachToParent
     * is false, so a caller that attaches the view later can still pass its container.
     */
    public static FragmentChatGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_fragment_chat_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentChatGroupBinding bind(View rootView) {
        return new FragmentChatGroupBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
