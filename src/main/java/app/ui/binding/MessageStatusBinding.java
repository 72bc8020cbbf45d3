/*
 * Holds the views of wpl_message_status. These form an im status row (layout, icon, text, divider)
 * and a pc status row (layout, text, divider). The constructor resolves all seven from the root,
 * so they stay fixed for the binding's life. Callers get an instance from inflate on a new tree,
 * or from bind on a tree inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_message_status that the code uses.
 */
public final class MessageStatusBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout imStatusLayout;
    public final ImageView ivImStatus;
    public final TextView tvImStatus;
    public final View imStatusDivider;
    public final LinearLayout pcStatusLayout;
    public final TextView tvPcStatus;
    public final View pcStatusDivider;

    private MessageStatusBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Every lookup here is required: a layout lacking any of these ids makes construction
        // throw rather than leave a null field.
        this.imStatusLayout = find(rootView, R.id.ll_im_status);
        this.ivImStatus = find(rootView, R.id.iv_im_status);
        this.tvImStatus = find(rootView, R.id.tv_im_status);
        this.imStatusDivider = find(rootView, R.id.v_im_status_divider);
        this.pcStatusLayout = find(rootView, R.id.ll_pc_status);
        this.tvPcStatus = find(rootView, R.id.tv_pc_status);
        this.pcStatusDivider = find(rootView, R.id.v_pc_status_divider);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MessageStatusBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating against parent with attach false gives the root layout params from parent. When
     * attachToParent is true, the root is then added as parent's last child before binding.
     */
    public static MessageStatusBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_message_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MessageStatusBinding bind(View rootView) {
        return new MessageStatusBinding((LinearLayout) rootView);
    }

    /**
     * The generic return lets each field take its declared type without a cast here. The cast
     * happens on assignment in the constructor, so an id naming a view of another type throws
     * ClassCastException there.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
