/*
 * Wraps an inflated check_pwd layout: inflate builds the tree and hands its root to bind, whose
 * constructor finds the password field, next button, toggle icon and title by id once for direct
 * field access.
 */
package lib.core.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * View binding of layout/check_pwd.xml: one field for each view with an id.
 */
public final class CheckPwdBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText etPwd;
    public final Button btnNext;
    public final ImageView ivPwdToggle;
    public final TextView tvTitle;

    /**
     * findViewById returns null for an id the layout lacks, so such a field stays null instead of
     * failing here.
     */
    private CheckPwdBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.etPwd = rootView.findViewById(R.id.et_pwd);
        this.btnNext = rootView.findViewById(R.id.btn_next);
        this.ivPwdToggle = rootView.findViewById(R.id.iv_pwd_toggle);
        this.tvTitle = rootView.findViewById(R.id.tv_title);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CheckPwdBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot stays false so the returned root is the layout itself; the root is added to
     * parent only when attachToParent is true.
     */
    public static CheckPwdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.check_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CheckPwdBinding bind(View view) {
        return new CheckPwdBinding((LinearLayout) view);
    }
}
