/*
 * Wraps an inflated wpl_main_setting view tree and looks up its search view once, in the
 * constructor, so callers read a field instead of calling findViewById. Both inflate overloads end
 * in bind, which casts the root and runs the lookup, so a missing id fails at once rather than on
 * first use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_main_setting that the code uses.
 */
public final class MainSettingBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final View searchView;

    private MainSettingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.searchView = find(rootView, R.id.v_setting_search);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MainSettingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false still lets the inflater build layout params from
        // parent. Attaching is done by hand below, so parent must not be null when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.wpl_main_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainSettingBinding bind(View rootView) {
        return new MainSettingBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
