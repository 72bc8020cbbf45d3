package com.renlelio.mkey.sof.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;

import app.config2.ResultCode;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Changes the PIN: old PIN, new PIN twice; the callback gets oldPin and newPin. The caller closes it.
public class ChangePinActivity extends PinActivityBase {
    private static ResetPinResultCallBack callBack;
    private static ChangePinActivity current;

    public static void setOnClickListenerCallBack(ResetPinResultCallBack resetPinResultCallBack) {
        callBack = resetPinResultCallBack;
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
        EditText oldPin = addField("PIN", true);
        EditText newPin = addField("PIN", true);
        EditText again = addField("PIN", true);
        addButton("确定", () -> {
            String next = newPin.getText().toString();
            if (next.length() != 6 || !next.equals(again.getText().toString())) {
                Toast.makeText(this, ResultCode.SAR_IN_DATA_ERR.getDescription(), Toast.LENGTH_SHORT).show();
                return;
            }
            PinResultVo vo = new PinResultVo();
            vo.setResultCode(ResultCode.SAR_OK.getCode());
            vo.setResultDesc(ResultCode.SAR_OK.getDescription());
            vo.setOldPin(oldPin.getText().toString());
            vo.setNewPin(next);
            if (callBack != null) {
                callBack.callBackResetPin(this, vo);
            }
        });
    }

    @Override
    public void onBackPressed() {
        PinResultVo vo = new PinResultVo();
        vo.setResultCode(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getCode());
        vo.setResultDesc(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getDescription());
        if (callBack != null) {
            callBack.callBackResetPin(this, vo);
        }
        current = null;
        finish();
    }
}
