package com.renlelio.mkey.sof.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

import app.config2.ResultCode;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Sets a new PIN: entered twice, it must match and be six digits; the callback gets it as setPin.
public class SetPinDialogActivity extends PinActivityBase {
    private static SetPinResultCallBack callBack;

    public static void setOnClickListenerCallBack(SetPinResultCallBack setPinResultCallBack) {
        callBack = setPinResultCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText pin = addField("PIN", true);
        EditText again = addField("PIN", true);
        addButton("确定", () -> {
            String first = pin.getText().toString();
            if (first.length() != 6 || !first.equals(again.getText().toString())) {
                Toast.makeText(this, ResultCode.SAR_IN_DATA_ERR.getDescription(), Toast.LENGTH_SHORT).show();
                return;
            }
            PinResultVo vo = new PinResultVo();
            vo.setResultCode(ResultCode.SAR_OK.getCode());
            vo.setResultDesc(ResultCode.SAR_OK.getDescription());
            vo.setSetPin(first);
            finish();
            if (callBack != null) {
                callBack.setPinResultCallBack(this, vo);
            }
        });
    }

    @Override
    public void onBackPressed() {
        PinResultVo vo = new PinResultVo();
        vo.setResultCode(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getCode());
        vo.setResultDesc(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getDescription());
        finish();
        if (callBack != null) {
            callBack.setPinResultCallBack(this, vo);
        }
    }
}
