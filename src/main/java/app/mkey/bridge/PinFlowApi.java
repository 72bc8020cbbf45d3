/*
 * Declares five PIN-related flows, each taking an Android Context and its own callback type and
 * returning void, so results reach the caller only through that callback.
 */
package app.mkey.bridge;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

public interface PinFlowApi {
    void requestVerificationCode(Context context, VertificationCodeBack callback);

    void checkPin(Context context,CheckPinResultCallBack callback);

    void checkWhiteList(Context context,WhiteListPhoneCallBack callback);

    void resetPin(Context context,ResetPinResultCallBack callback);

    void setPin(Context context,SetPinResultCallBack callback);
}
