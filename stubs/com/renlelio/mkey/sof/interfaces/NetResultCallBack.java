package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.NetResultVo;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public interface NetResultCallBack {
    void getSuccessResult(NetResultVo result);
    void getFailureResult(NetResultVo result);
}
