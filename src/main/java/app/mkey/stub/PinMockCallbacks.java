/*
 * Fakes PinFlowApi without any screen. setPin, checkPin and resetPin each build a PinResultVo with
 * fixed PIN strings and invoke the callback at once on the caller's thread, passing the given
 * Context through. The verification-code and whitelist methods never invoke their callbacks.
 */
package app.mkey.stub;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

import app.mkey.bridge.PinFlowApi;

public class PinMockCallbacks implements PinFlowApi {

    @Override
    public void setPin(Context activity, SetPinResultCallBack callBack) {
        PinResultVo vo = new PinResultVo();
        vo.setSetPin("111111");
        callBack.setPinResultCallBack(activity, vo);
    }

    @Override
    public void requestVerificationCode(Context context, VertificationCodeBack callBack) { /* nothing doing */ }
    @Override
    public void checkWhiteList(Context context, WhiteListPhoneCallBack callBack) { /* nothing doing */ }

    @Override
    public void checkPin(Context activity, CheckPinResultCallBack callBack) {
        PinResultVo vo = new PinResultVo();
        // The value goes into the set-pin field even for a check, matching what setPin reports.
        vo.setSetPin("111111");
        callBack.checkPinResultCallBack(activity, vo);
    }

    @Override
    public void resetPin(Context activity, ResetPinResultCallBack callBack) {
        PinResultVo vo = new PinResultVo();
        // The old PIN equals the value setPin and checkPin report, so a set, check, reset sequence
        // stays consistent.
        vo.setNewPin("222222");
        vo.setOldPin("111111");
        callBack.callBackResetPin(activity, vo);
    }

    @Override
    public void finalize()  { }
}
