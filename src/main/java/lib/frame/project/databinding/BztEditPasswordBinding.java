// Generated-form view binding for layout bzt_edit_password (Android's build generates this class; written by hand here)
package lib.frame.project.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.app.R;

/**
 * Holds the eight views of the edit-password layout that bind finds under a LinearLayout root;
 * once an instance is built, every field is non-null.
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
    public final Button btnSubmit;

    /**
     * Only bind calls this, after it has checked each view.
     */
    private BztEditPasswordBinding(LinearLayout rootView, EditText etOldPwd, ImageView ivOldPwdEye, EditText etNewPwd, ImageView ivNewPwdEye, EditText etConfirmPwd, ImageView ivConfirmPwdEye, TextView tvVerificationCode, Button btnSubmit) {
        this.rootView = rootView;
        this.etOldPwd = etOldPwd;
        this.ivOldPwdEye = ivOldPwdEye;
        this.etNewPwd = etNewPwd;
        this.ivNewPwdEye = ivNewPwdEye;
        this.etConfirmPwd = etConfirmPwd;
        this.ivConfirmPwdEye = ivConfirmPwdEye;
        this.tvVerificationCode = tvVerificationCode;
        this.btnSubmit = btnSubmit;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the caller adds the root view itself.
     */
    public static BztEditPasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BztEditPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that root is the layout's own view and not the parent. It
        // is added afterwards when asked, so attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.bzt_edit_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the views in field order inside the labeled block. id always holds the id looked up
     * last, so a break leaves it naming the first view that is missing.
     */
    public static BztEditPasswordBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.et_old_pwd;
            EditText etOldPwd = rootView.findViewById(id);
            if (etOldPwd == null) {
                break missingId;
            }
            id = R.id.iv_old_pwd_eye;
            ImageView ivOldPwdEye = rootView.findViewById(id);
            if (ivOldPwdEye == null) {
                break missingId;
            }
            id = R.id.et_new_pwd;
            EditText etNewPwd = rootView.findViewById(id);
            if (etNewPwd == null) {
                break missingId;
            }
            id = R.id.iv_new_pwd_eye;
            ImageView ivNewPwdEye = rootView.findViewById(id);
            if (ivNewPwdEye == null) {
                break missingId;
            }
            id = R.id.et_confirm_pwd;
            EditText etConfirmPwd = rootView.findViewById(id);
            if (etConfirmPwd == null) {
                break missingId;
            }
            id = R.id.iv_confirm_pwd_eye;
            ImageView ivConfirmPwdEye = rootView.findViewById(id);
            if (ivConfirmPwdEye == null) {
                break missingId;
            }
            id = R.id.tv_verification_code;
            TextView tvVerificationCode = rootView.findViewById(id);
            if (tvVerificationCode == null) {
                break missingId;
            }
            id = R.id.btn_submit;
            Button btnSubmit = rootView.findViewById(id);
            if (btnSubmit == null) {
                break missingId;
            }
            // The cast needs the root view to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new BztEditPasswordBinding((LinearLayout) rootView, etOldPwd, ivOldPwdEye, etNewPwd, ivNewPwdEye, etConfirmPwd, ivConfirmPwdEye, tvVerificationCode, btnSubmit);
        }
        // Reached only through a break. Example: if iv_new_pwd_eye is missing, the message ends
        // with that id's resource name, in the package:id/iv_new_pwd_eye form.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
