package com.renlelio.mkey.sof.interfaces;

import android.content.Context;
import com.renlelio.mkey.sof.entity.WhiteListInfo;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public interface VertificationCodeBack {
    void vertificationCodeBack(Context context, WhiteListInfo result);
}
