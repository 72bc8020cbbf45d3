/*
 * Binds the wpl_login_smsvalidate_activity layout for SMS code entry: a resend button, tip and
 * error texts, the mobile number text and a VerifyCodeView. inflate creates the ConstraintLayout
 * root unattached, adds it to a parent on request and calls bind. bind requires eight child views
 * and names the first absent one in a NullPointerException. The fields are final and filled once
 * by the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;
import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public final class SmsValidateActivityBinding implements ViewBinding {

    public final QMUIRoundButton resendButton;

    public final ConstraintLayout root;

    public final TextView codeErrorTipText;

    public final TextView countDownTipText;

    public final TextView mobileNumText;

    public final TextView sendCodeTipText;

    public final VerifyCodeView verifyCodeView;

    public SmsValidateActivityBinding(ConstraintLayout rootView, QMUIRoundButton resendButton, TextView codeErrorTipText, TextView countDownTipText, TextView inputCodeTipText, TextView mobileNumText, TextView mobileNumTipText, TextView sendCodeTipText, VerifyCodeView verifyCodeView) {
        this.root = rootView;
        this.resendButton = resendButton;
        this.codeErrorTipText = codeErrorTipText;
        this.countDownTipText = countDownTipText;
        this.mobileNumText = mobileNumText;
        this.sendCodeTipText = sendCodeTipText;
        this.verifyCodeView = verifyCodeView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Lookups run in this order: btn_resend, tv_code_error_tip, tv_count_down_tip,
     * tv_input_code_tip, tv_mobile_num, tv_mobilenum_tip, tv_send_code_tip, then verifycode. The
     * similar ids tv_mobile_num and tv_mobilenum_tip are separate resources, and both are
     * required. If only verifycode is absent, seven lookups succeed, id ends at verifycode and the
     * exception names it.
     */
    public static SmsValidateActivityBinding bind(View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_resend;
            QMUIRoundButton resendButton = rootView.findViewById(id);
            if (resendButton != null) {
                id = R.id.tv_code_error_tip;
                TextView codeErrorTipText = rootView.findViewById(id);
                if (codeErrorTipText != null) {
                    id = R.id.tv_count_down_tip;
                    TextView countDownTipText = rootView.findViewById(id);
                    if (countDownTipText != null) {
                        id = R.id.tv_input_code_tip;
                        TextView inputCodeTipText = rootView.findViewById(id);
                        if (inputCodeTipText != null) {
                            id = R.id.tv_mobile_num;
                            TextView mobileNumText = rootView.findViewById(id);
                            if (mobileNumText != null) {
                                id = R.id.tv_mobilenum_tip;
                                TextView mobileNumTipText = rootView.findViewById(id);
                                if (mobileNumTipText != null) {
                                    id = R.id.tv_send_code_tip;
                                    TextView sendCodeTipText = rootView.findViewById(id);
                                    if (sendCodeTipText != null) {
                                        // The check-dev layout uses the same verifycode id name;
                                        // each layout resolves it within its own tree, because
                                        // lookup is relative to rootView.
                                        id = R.id.verifycode;
                                        VerifyCodeView verifyCodeView = rootView.findViewById(id);
                                        if (verifyCodeView != null) {
                                            // The cast requires a ConstraintLayout root; any other
                                            // root type throws ClassCastException.
                                            return new SmsValidateActivityBinding((ConstraintLayout) rootView, resendButton,
                                                    codeErrorTipText, countDownTipText, inputCodeTipText, mobileNumText,
                                                    mobileNumTipText, sendCodeTipText, verifyCodeView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Falls through to the throw only after a null lookup; success returns from inside the
            // nested checks.
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and no attach, so the root gets no layout params from its XML
     * attributes.
     */
    public static SmsValidateActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SmsValidateActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // false keeps the inflated view as the result for bind; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.wpl_login_smsvalidate_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
