/*
 * Binds the wpl_edit_activity layout, which holds an NbEditText with a clear icon between a top
 * line view and a bottom line view. inflate builds the layout detached, adds it to a parent on
 * request and passes it to bind, which requires all four views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;
import com.quaralia.ui.widget.NbEditText;

public final class EditActivityBinding implements ViewBinding {

    public final View bottomLine;

    public final NbEditText editText;

    public final ImageView clearIcon;

    public final LinearLayout root;

    public final View topLine;

    public EditActivityBinding(LinearLayout rootView, View bottomLine,
            NbEditText editText, ImageView clearIcon, View topLine) {
        this.root = rootView;
        this.bottomLine = bottomLine;
        this.editText = editText;
        this.clearIcon = clearIcon;
        this.topLine = topLine;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Checks bottomlien, et, iv_clear and toplien in that order, using the ids as spelled in R.
     * The first null exits the labeled block and its name goes into the exception. A root that is
     * not a LinearLayout throws ClassCastException at the constructor call.
     */
    public static EditActivityBinding bind(View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.bottomlien;
            View bottomLine = rootView.findViewById(id);
            if (bottomLine != null) {
                id = R.id.et;
                NbEditText editText = rootView.findViewById(id);
                if (editText != null) {
                    id = R.id.iv_clear;
                    ImageView clearIcon = rootView.findViewById(id);
                    if (clearIcon != null) {
                        id = R.id.toplien;
                        View topLine = rootView.findViewById(id);
                        if (topLine != null) {
                            return new EditActivityBinding((LinearLayout) rootView, bottomLine, editText, clearIcon,
                                    topLine);
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static EditActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EditActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view as the layout root for bind; the parent, if
        // any, only provides layout params before the optional addView.
        View root = inflater.inflate(R.layout.wpl_edit_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
