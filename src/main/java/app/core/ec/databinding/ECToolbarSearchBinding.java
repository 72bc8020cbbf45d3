/*
 * Holds the search toolbar's root LinearLayout and its search field, clear icon, speech icon and
 * action text, each found once by id. Both inflate variants inflate ec_toolbar_search and pass the
 * root to bind. bind casts the root and lets the constructor look up each child. A missing child
 * throws at construction, not at first use.
 */
package app.core.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout ec_toolbar_search that the code uses.
 */
public final class ECToolbarSearchBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final EditText etSearch;
    public final ImageView ivClear;
    public final ImageView ivSpeech;
    public final TextView btnAction;

    private ECToolbarSearchBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.etSearch = find(rootView, R.id.et_ec_search);
        this.ivClear = find(rootView, R.id.iv_ec_search_clear);
        this.ivSpeech = find(rootView, R.id.iv_ec_search_speech);
        this.btnAction = find(rootView, R.id.tv_ec_search_action);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ECToolbarSearchBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    public static ECToolbarSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params, but attaching is left to the flag. When
        // attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.ec_toolbar_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ECToolbarSearchBinding bind(View rootView) {
        // Throws ClassCastException if the root is not a LinearLayout.
        return new ECToolbarSearchBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // The message gives the id's resource name, so the layout missing that view is easy to
            // find.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
