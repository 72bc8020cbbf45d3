/*
 * Declares PIN handling. Asynchronous set, check and verify report through callbacks. getPinResult
 * and changePinCode return a PinResultVo directly, and setPinWithDevice returns nothing.
 */
package app.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

public interface PinService {
    void setContext(Context context);

    void setPinAsync(SetPinResultCallBack setPinResultCallBack);

    void checkPinAsync(CheckPinResultCallBack checkPinResultCallBack);

    PinResultVo getPinResult(String addr, int port);

    void verifyPinAsync(CheckPinResultCallBack checkPinResultCallBack);

    void setPinWithDevice(long deviceID, String localDeviceID, String platformID, String clientID, String bin);

    /**
     * oldPin is a String while newPin is a Long.
     */
    PinResultVo changePinCode(String oldPin, Long newPin, String deviceID, String pinValue, String requestNoValue, String cerByte, String reqNoValue);

}
