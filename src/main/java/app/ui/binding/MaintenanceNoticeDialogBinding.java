/*
 * Wraps the wpl_maintenance_notice_dialog tree and looks up its title text, notice list and
 * confirm button once, in the constructor. Callers go through inflate or bind. bind casts the root
 * to LinearLayout, so a root of any other type throws ClassCastException before any lookup runs.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_maintenance_notice_dialog that the code uses.
 */
public final class MaintenanceNoticeDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final RecyclerView rvNotice;
    public final Button btnConfirm;

    private MaintenanceNoticeDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Lookups run in field order, and the first id not found throws, so later fields are never
        // set and no half-built binding is returned.
        this.tvTitle = find(rootView, R.id.tv_maintenance_title);
        this.rvNotice = find(rootView, R.id.rv_maintenance_notice);
        this.btnConfirm = find(rootView, R.id.btn_maintenance_confirm);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MaintenanceNoticeDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MaintenanceNoticeDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_maintenance_notice_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MaintenanceNoticeDialogBinding bind(View rootView) {
        return new MaintenanceNoticeDialogBinding((LinearLayout) rootView);
    }

    /**
     * findViewById searches the root and all its descendants. On a miss, the exception message
     * carries the full resource name of the id, as returned by getResourceName.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
