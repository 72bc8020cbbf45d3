/*
 * Completes the save started by CertSaveNetCallback. When saveCert reports OK, the result is
 * filled with both certificate strings and the store marks the certificate record. Any other
 * result becomes SAR_CERT_DELAY_FAILED and is audited. The manager is reached through
 * CertSaveNetCallback.getOuter, and the caller's callback is invoked once on either branch.
 */
package app.cert.apply;

import app.config2.ResultCode;
import log.core.Logger2;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

public class InternalSaveCallback implements ApplyUserCertCallBack {
    public final CertSaveNetCallback outer;
    public final String encCert;
    public final String signCert;
    public final ApplyUserCertCallBack callback;

    public InternalSaveCallback(CertSaveNetCallback outer, String encCert, String signCert, ApplyUserCertCallBack callback) {
        this.outer = outer;
        this.encCert = encCert;
        this.signCert = signCert;
        this.callback = callback;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        Logger2.log("-内部保存证书->>", "结果：" + applyCertResultVo.getResultCode());

        if (ResultCode.SAR_OK.getCode() == applyCertResultVo.getResultCode()) {
            applyCertResultVo.setEncCert(encCert);
            applyCertResultVo.setSignCert(signCert);
            applyCertResultVo.setResultCode(ResultCode.SAR_OK.getCode());
            applyCertResultVo.setResultDesc(ResultCode.SAR_OK.getDescription());

            // certNo here is the value CertSaveNetCallback took from the reply before calling
            // saveCert; the boolean returned by configureAccess is not used, so the result stays
            // OK whatever it returns.
            CertSaveNetCallback.getOuter(outer).appDataStore.configureAccess(CertSaveNetCallback.getOuter(outer).appName, CertSaveNetCallback.getOuter(outer).containerName2, CertSaveNetCallback.getOuter(outer).certNo, 1, "");
            Logger2.log("-内部保存证书->>", "1");
        } else {
            Logger2.log("-内部保存证书->>", "2");
            // Every save failure, whatever its code, is reported as SAR_CERT_DELAY_FAILED.
            applyCertResultVo.setResultCode(ResultCode.SAR_CERT_DELAY_FAILED.getCode());
            applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_DELAY_FAILED.getDescription());

            AuditLogger.record(CertSaveNetCallback.getOuter(outer).appName, CertSaveNetCallback.getOuter(outer).containerName2, CertSaveNetCallback.getOuter(outer).certName,
                    CertSaveNetCallback.getOuter(outer).operationType, 2, ResultCode.SAR_CERT_DELAY_FAILED.getCode() + "", ResultCode.SAR_CERT_DELAY_FAILED.getDescription());
        }
        Logger2.log("-内部保存证书->>", "3");


        callback.applyUserCertCallBack(applyCertResultVo);
    }
}
