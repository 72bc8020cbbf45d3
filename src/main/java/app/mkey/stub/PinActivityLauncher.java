/*
 * Launches the PIN and whitelist screens for PinFlowApi. Each launching method first hands its
 * callback to the target activity class through that class's static setter, then starts the
 * activity from the given Context. The Intent it built is kept in the public intent field. Results
 * come back later through the callback, not through a return value.
 */
package app.mkey.stub;

import android.content.Context;
import android.content.Intent;

import com.renlelio.mkey.sof.activity.ChangePinActivity;
import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.activity.SetPinDialogActivity;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

import app.mkey.bridge.PinFlowApi;

public class PinActivityLauncher implements PinFlowApi {

    /**
     * Intent of the latest launch. It is null until the first launching call, and each later call
     * replaces it.
     */
    public Intent intent;

    @Override
    public void setPin(Context context, SetPinResultCallBack callBack) {
        // The callback is registered before startActivity, which returns at once, so it is already
        // in place when the new screen runs.
        SetPinDialogActivity.setOnClickListenerCallBack(callBack);
        // No new-task flag is set, so a non-Activity Context generally makes Android refuse this
        // start.
        context.startActivity(intent = new Intent(context, SetPinDialogActivity.class));
    }

    @Override
    public void requestVerificationCode(Context context, VertificationCodeBack callBack) {
        CheckWhiteListActivity.setOnClickListenerCallBack(callBack);
    }
    @Override
    public void checkWhiteList(Context activity, WhiteListPhoneCallBack callBack) {

        CheckWhiteListActivity.setOnClickListenerCallBack(callBack);
        activity.startActivity(intent = new Intent(activity, CheckWhiteListActivity.class));
    }

    @Override
    public void checkPin(Context activity, CheckPinResultCallBack callBack) {

        InputPinActivity.setOnClickListenerCallBack(callBack);
        activity.startActivity(intent = new Intent(activity, InputPinActivity.class));
    }

    @Override
    public void resetPin(Context activity, ResetPinResultCallBack callBack) {

        ChangePinActivity.setOnClickListenerCallBack(callBack);
        activity.startActivity(intent = new Intent(activity, ChangePinActivity.class));
    }

    @Override
    public void finalize()  { }
}
