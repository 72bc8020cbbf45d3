package com.renlelio.mkey.sof.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;

import app.config2.ResultCode;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Asks for the PIN; the callback gets it as setPin, or a cancel code on back. The caller closes it.
public class InputPinActivity extends PinActivityBase {
    private static CheckPinResultCallBack callBack;
    private static InputPinActivity current;

    public static void setOnClickListenerCallBack(CheckPinResultCallBack checkPinResultCallBack) {
        callBack = checkPinResultCallBack;
    }

    public static void closeActivity() {
        if (current != null) {
            current.finish();
            current = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        EditText pin = addField("PIN", true);
        addButton("确定", () -> {
            PinResultVo vo = new PinResultVo();
            vo.setResultCode(ResultCode.SAR_OK.getCode());
            vo.setResultDesc(ResultCode.SAR_OK.getDescription());
            vo.setSetPin(pin.getText().toString());
            if (callBack != null) {
                callBack.checkPinResultCallBack(this, vo);
            }
        });
    }

    @Override
    public void onBackPressed() {
        PinResultVo vo = new PinResultVo();
        vo.setResultCode(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getCode());
        vo.setResultDesc(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getDescription());
        if (callBack != null) {
            callBack.checkPinResultCallBack(this, vo);
        }
        current = null;
        finish();
    }
}
