/*
 * Binds the wpl_login_ways_tip_activity layout, whose ConstraintLayout root contains an out
 * button, a title icon, an other-ways container and two tip texts. bind requires all five child
 * views before it builds the binding. inflate produces the view unattached and adds it to a parent
 * only when asked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public final class LoginWaysTipActivityBinding implements ViewBinding {

    public final QMUIRoundButton outButton;

    public final ConstraintLayout root;

    public final LinearLayout otherWaysContainer;

    public final TextView titleText;

    public LoginWaysTipActivityBinding(ConstraintLayout rootView, QMUIRoundButton outButton, ImageView titleIcon, LinearLayout otherWaysContainer, TextView tipChooseText, TextView titleText) {
        this.root = rootView;
        this.outButton = outButton;
        this.otherWaysContainer = otherWaysContainer;
        this.titleText = titleText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Looks up btn_out, iv_title_icon, ll_other_ways_container, tv_tip_choose and tv_tip_title in
     * that order. Each lookup sets id first, so when tv_tip_choose is missing, for example, the
     * exception carries that name and tv_tip_title is never checked.
     */
    public static LoginWaysTipActivityBinding bind(View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_out;
            QMUIRoundButton outButton = rootView.findViewById(id);
            if (outButton != null) {
                id = R.id.iv_title_icon;
                ImageView titleIcon = rootView.findViewById(id);
                if (titleIcon != null) {
                    id = R.id.ll_other_ways_container;
                    LinearLayout otherWaysContainer = rootView.findViewById(id);
                    if (otherWaysContainer != null) {
                        id = R.id.tv_tip_choose;
                        TextView tipChooseText = rootView.findViewById(id);
                        if (tipChooseText != null) {
                            id = R.id.tv_tip_title;
                            TextView titleText = rootView.findViewById(id);
                            if (titleText != null) {
                                // The root must be a ConstraintLayout; any other root type throws
                                // ClassCastException even though every child was found.
                                return new LoginWaysTipActivityBinding((ConstraintLayout) rootView, outButton, titleIcon,
                                        otherWaysContainer, tipChooseText, titleText);
                            }
                        }
                    }
                }
            }
            // Only reached after a failed lookup; the throw below then reports the id held in id.
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static LoginWaysTipActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginWaysTipActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflated view as the return value that bind receives;
        // attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.wpl_login_ways_tip_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
