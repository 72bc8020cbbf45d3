/*
 * Holds the status frame and swipeable list of a message screen under a LinearLayout root. inflate
 * and bind both end in the private constructor, which resolves the two children and throws if
 * either is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import mobile.platform.ui.widget.recycler.SwipeRecyclerView;

/**
 * The views of layout wpl_fragment_message that the code uses.
 */
public final class FragmentMessageBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final FrameLayout flStatus;
    /**
     * Typed as SwipeRecyclerView, so the view found under recycler_view must be that class or a
     * subclass.
     */
    public final SwipeRecyclerView recyclerView;

    private FragmentMessageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.flStatus = find(rootView, R.id.fl_status);
        this.recyclerView = find(rootView, R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The tree is built detached, optionally added to the parent, then bound, so the returned
     * binding wraps the same root either way.
     */
    public static FragmentMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_fragment_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMessageBinding bind(View rootView) {
        return new FragmentMessageBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
