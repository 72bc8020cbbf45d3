package com.renlelio.mkey.sof.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// SMS white-list check: the phone number asks for a code (then the button counts down), and the
// code is handed back with the number for checking. The caller closes it.
public class CheckWhiteListActivity extends PinActivityBase {
    public static CheckWhiteListCallBack checkWhiteListCallBack;
    public static EditText edit_auth;
    private static WhiteListPhoneCallBack phoneCallBack;
    private static VertificationCodeBack codeCallBack;
    private static CheckWhiteListActivity current;
    private EditText phone;
    private Button getCode;

    public static void setOnClickListenerCallBack(WhiteListPhoneCallBack callBack) {
        phoneCallBack = callBack;
    }

    public static void setOnClickListenerCallBack(VertificationCodeBack callBack) {
        codeCallBack = callBack;
    }

    public static void closeActivity() {
        if (current != null) {
            current.finish();
            current = null;
        }
    }

    /** The code was sent: the get-code button rests for 60 seconds. */
    public static void startCountDown() {
        if (current == null) {
            return;
        }
        Button button = current.getCode;
        button.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                button.setText("获取验证码");
                button.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        phone = addField("手机号", false);
        getCode = addButton("获取验证码", () -> {
            if (phoneCallBack != null) {
                phoneCallBack.whiteListPhoneCallBack(this, info());
            }
        });
        edit_auth = addField("验证码", false);
        addButton("确定", () -> {
            if (codeCallBack != null) {
                codeCallBack.vertificationCodeBack(this, info());
            }
        });
    }

    private WhiteListInfo info() {
        WhiteListInfo info = new WhiteListInfo();
        info.setPhone(phone.getText().toString());
        info.setAuth(edit_auth.getText().toString());
        return info;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
