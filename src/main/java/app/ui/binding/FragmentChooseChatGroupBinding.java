/*
 * Exposes the two views of a chat-group picker, a status frame and an expandable list, under a
 * FrameLayout root. The factories inflate or wrap the root, and the constructor resolves both
 * children in one pass, failing on the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_fragment_choose_chat_group that the code uses.
 */
public final class FragmentChooseChatGroupBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final FrameLayout statusLayout;
    public final ExpandableListView groupList;

    private FragmentChooseChatGroupBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.statusLayout = find(rootView, R.id.fl_status);
        this.groupList = find(rootView, R.id.elv_choose_chat_group);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentChooseChatGroupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentChooseChatGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_fragment_choose_chat_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentChooseChatGroupBinding bind(View rootView) {
        // Casting to FrameLayout here means the layout's root element must be a FrameLayout or a
        // subclass of it.
        return new FragmentChooseChatGroupBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        // Returns the view typed as whatever the caller's field needs, so no cast is written at
        // the call sites in the constructor.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
