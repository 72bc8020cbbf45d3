package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.SignResultVo;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public interface SignDataCallBack {
    void signDataCallBack(SignResultVo result);
}
