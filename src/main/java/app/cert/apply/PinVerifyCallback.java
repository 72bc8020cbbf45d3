package app.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;

/**
 * Continues a certificate application once the PIN step answered: the result, with the PIN mode
 * and certificate name the application started with, goes to handleApplyResult, as in
 * startPinFlow.
 */
class PinVerifyCallback implements CheckPinResultCallBack {
    final CertManager certManager;
    private final ApplyEnterpriseCertCallBack enterpriseCallBack;
    private final ApplyUserCertCallBack userCallBack;
    private final String pinType;
    private final boolean containerExists;
    private final String certName;

    PinVerifyCallback(CertManager certManager, ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack,
                      String pinType, boolean containerExists, String certName) {
        this.certManager = certManager;
        this.enterpriseCallBack = enterpriseCallBack;
        this.userCallBack = userCallBack;
        this.pinType = pinType;
        this.containerExists = containerExists;
        this.certName = certName;
    }

    @Override
    public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
        certManager.handleApplyResult(containerExists, pinType, pinResultVo, certName, enterpriseCallBack, userCallBack);
    }
}
