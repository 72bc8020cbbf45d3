package lib.frame.project.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.workarea.R;

/**
 * The views of layout bzt_edit_password that the code uses.
 */
public final class BztEditPasswordBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final EditText etOldPwd;
    public final ImageView ivOldPwdEye;
    public final EditText etNewPwd;
    public final ImageView ivNewPwdEye;
    public final EditText etConfirmPwd;
    public final ImageView ivConfirmPwdEye;
    public final TextView tvVerificationCode;
    public final TextView btnSubmit;

    private BztEditPasswordBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.etOldPwd = find(rootView, R.id.et_old_pwd);
        this.ivOldPwdEye = find(rootView, R.id.iv_old_pwd_eye);
        this.etNewPwd = find(rootView, R.id.et_new_pwd);
        this.ivNewPwdEye = find(rootView, R.id.iv_new_pwd_eye);
        this.etConfirmPwd = find(rootView, R.id.et_confirm_pwd);
        this.ivConfirmPwdEye = find(rootView, R.id.iv_confirm_pwd_eye);
        this.tvVerificationCode = find(rootView, R.id.tv_verification_code);
        this.btnSubmit = find(rootView, R.id.btn_submit);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static BztEditPasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BztEditPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bzt_edit_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BztEditPasswordBinding((LinearLayout) root);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
