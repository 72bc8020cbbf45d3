/*
 * Wraps wpl_msg_fragment, whose FrameLayout root holds a status container and a SwipeRecyclerView
 * list. The constructor looks up both once. inflate creates the tree and hands it to bind, which
 * casts the root to FrameLayout and builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import mobile.platform.ui.widget.recycler.SwipeRecyclerView;

/**
 * The views of layout wpl_msg_fragment that the code uses.
 */
public final class MsgFragmentBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final FrameLayout statusView;
    public final SwipeRecyclerView recyclerView;

    /**
     * Private, so the only ways in are inflate and bind, and both cast the root to FrameLayout
     * before this runs.
     */
    private MsgFragmentBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.statusView = find(rootView, R.id.fl_status);
        this.recyclerView = find(rootView, R.id.recycler_view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static MsgFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MsgFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_msg_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MsgFragmentBinding bind(View rootView) {
        return new MsgFragmentBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        // A missing id gives a NullPointerException naming the resource. getResourceName itself
        // throws Resources.NotFoundException if the id has no resource entry.
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
