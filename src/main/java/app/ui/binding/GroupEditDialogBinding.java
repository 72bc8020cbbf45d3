/*
 * Gives a group-edit dialog typed access to its title, name field, and cancel and confirm buttons.
 * The caller inflates or binds the layout, then reads and wires these final fields; nothing here
 * sets text or listeners.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_group_edit_dialog that the code uses.
 */
public final class GroupEditDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tvTitle;
    /**
     * The binding only holds this reference, so reading or checking the entered name is left to
     * the caller.
     */
    public final EditText etGroupName;
    public final Button btnCancel;
    public final Button btnConfirm;

    private GroupEditDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tvTitle = find(rootView, R.id.tv_group_edit_title);
        this.etGroupName = find(rootView, R.id.et_group_name);
        this.btnCancel = find(rootView, R.id.btn_group_edit_cancel);
        this.btnConfirm = find(rootView, R.id.btn_group_edit_confirm);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static GroupEditDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When the parent is null the flag must be false; otherwise addView is called on null and a
     * NullPointerException escapes before bind runs.
     */
    public static GroupEditDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_group_edit_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GroupEditDialogBinding bind(View rootView) {
        return new GroupEditDialogBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        // The generic return lets each field take its declared type, here TextView, EditText or
        // Button, without explicit casts.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
