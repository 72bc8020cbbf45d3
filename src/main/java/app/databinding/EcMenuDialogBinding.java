/*
 * Holds the menu's RecyclerView and its action text view, both resolved once when the binding is
 * built from a LinearLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout ec_menu_dialog that the code uses.
 */
public final class EcMenuDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final TextView actionView;

    private EcMenuDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.recyclerView = find(rootView, R.id.rv_ec_menu);
        this.actionView = find(rootView, R.id.tv_ec_menu_action);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EcMenuDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EcMenuDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout parameters. Attaching is done by hand below, so the
        // returned root is the menu layout itself and bind can cast it. attachToParent true with a
        // null parent fails at addView.
        View root = inflater.inflate(R.layout.ec_menu_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EcMenuDialogBinding bind(View rootView) {
        return new EcMenuDialogBinding((LinearLayout) rootView);
    }

    /**
     * Throws NullPointerException naming the resource of a missing ID.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
