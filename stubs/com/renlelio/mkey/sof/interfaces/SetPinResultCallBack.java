package com.renlelio.mkey.sof.interfaces;

import android.content.Context;
import com.renlelio.mkey.sof.entity.PinResultVo;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public interface SetPinResultCallBack {
    void setPinResultCallBack(Context context, PinResultVo result);
}
