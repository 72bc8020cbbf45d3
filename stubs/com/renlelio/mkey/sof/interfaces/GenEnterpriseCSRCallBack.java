package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.GenCSRResultVo;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public interface GenEnterpriseCSRCallBack {
    void genEnterpriseCSRCallBack(GenCSRResultVo result);
}
