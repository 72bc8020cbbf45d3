package com.quaralia.app.view;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Account and security: binding another phone number (after the password is checked) and
 * setting the password.
 */
@Route(path = "/activity/securitysetting")
public class SecuritySettingActivity extends FrmBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.set_account_save));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button bindPhone = new Button(this);
        bindPhone.setText(R.string.open_bind_new_phone_title);
        bindPhone.setOnClickListener(v -> PageRouter.getsInstance().build("/activity/checkPwdActivity")
                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation(this));
        Button password = new Button(this);
        password.setText(R.string.pwd_input_new);
        password.setOnClickListener(v -> PageRouter.getsInstance().build("/activity/setPasswordActivity")
                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation(this));
        root.addView(bindPhone);
        root.addView(password);
        setLayout(root);
    }
}
