/*
 * Gives typed access to the views of a group-choice screen. The inflate overloads build the layout
 * and bind wraps an existing root. The constructor then resolves a check-all row, its checkbox, a
 * status frame and a list through find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_choose_group that the code uses.
 */
public final class ChooseGroupBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout checkAllLayout;
    public final CheckBox checkAll;
    public final FrameLayout statusLayout;
    public final RecyclerView recyclerView;

    private ChooseGroupBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.checkAllLayout = find(rootView, R.id.ll_check_all);
        this.checkAll = find(rootView, R.id.cb_check_all);
        this.statusLayout = find(rootView, R.id.fl_status);
        this.recyclerView = find(rootView, R.id.rv_choose_group);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ChooseGroupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout parameters, then adds
     * the view by hand. Passing true with a null parent therefore fails at addView.
     */
    public static ChooseGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_choose_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChooseGroupBinding bind(View rootView) {
        return new ChooseGroupBinding((LinearLayout) rootView);
    }

    /**
     * Searches the subtree under rootView and turns an absent id into a NullPointerException
     * carrying the id's full resource name, so a layout mismatch fails at bind time.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
