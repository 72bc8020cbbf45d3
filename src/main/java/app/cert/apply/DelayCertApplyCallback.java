/*
 * Receives the outcome of CertManager.saveCert for a delayed certificate and forwards it to a
 * DelayCertCallBack. On success it fills the result with Base64 forms of the signing and
 * encryption bytes held on the owning CertManager. It also records the certificate number through
 * appDataStore and marks the save as SAVE_OK. On failure it replaces the code with
 * SAR_CERT_DELAY_FAILED, marks SAVE_FAILED and uploads an audit log with status 2. The caller's
 * callback always runs last, after the store and log updates.
 */
package app.cert.apply;

import static app.cert.apply.CertManager.*;

import app.config2.CertConstants;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;

public class DelayCertApplyCallback implements ApplyUserCertCallBack {

    private final DelayCertNetCallback owner;
    private final DelayCertCallBack callback;

    public DelayCertApplyCallback(DelayCertNetCallback d, DelayCertCallBack c) {
        this.owner = d;
        this.callback = c;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo netResultVo) {
        Logger2.log("-内部保存证书->>", "结果：" + netResultVo.getResultCode());
        if (ResultCode.SAR_OK.getCode() == netResultVo.getResultCode()) {
            // certBytes2 holds the encryption certificate and certBytes the signing one;
            // DelayCertNetCallback.getSuccessResult fills both before it calls saveCert.
            netResultVo.setEncCert(Base64Util.bytesToStringGb(DelayCertNetCallback.getOwner(owner).certBytes2));
            netResultVo.setSignCert(Base64Util.bytesToStringGb(DelayCertNetCallback.getOwner(owner).certBytes));
            netResultVo.setResultCode(ResultCode.SAR_OK.getCode());
            netResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());

            // 证书内部保存标识
            DelayCertNetCallback.getOwner(owner).appDataStore.configureAccess(DelayCertNetCallback.getOwner(owner).appName, DelayCertNetCallback.getOwner(owner).containerName2, DelayCertNetCallback.getOwner(owner).certNo, 1, "");
            Logger2.log("保存标识->>", "结果" + DelayCertNetCallback.getOwner(owner).appDataStore.authenticate(DelayCertNetCallback.getOwner(owner).appName, DelayCertNetCallback.getOwner(owner).containerName2, CertConstants.SAVE_OK));
            Logger2.log("-内部保存证书->>", "1");
        } else {
            Logger2.log("-内部保存证书->>", "2");
            // Whatever code saveCert reported is replaced, so the caller only sees the
            // delay-failed code and description.
            netResultVo.setResultCode(ResultCode.SAR_CERT_DELAY_FAILED.getCode());
            netResultVo.setResultDesc(ResultCode.SAR_CERT_DELAY_FAILED.getDesc());

            Logger2.log("保存标识->>", "结果" + DelayCertNetCallback.getOwner(owner).appDataStore.authenticate(DelayCertNetCallback.getOwner(owner).appName, DelayCertNetCallback.getOwner(owner).containerName2, CertConstants.SAVE_FAILED));

            // 上传日志
            AuditLogger.upload(DelayCertNetCallback.getOwner(owner).appName,
                    DelayCertNetCallback.getOwner(owner).containerName2,
                    DelayCertNetCallback.getOwner(owner).certName,
                    DelayCertNetCallback.getOwner(owner).operationType,
                    2,
                    ResultCode.SAR_CERT_DELAY_FAILED.getCode() + "",
                    ResultCode.SAR_CERT_DELAY_FAILED.getDesc());
        }
        Logger2.log("-内部保存证书->>", "3");
        // The same result object, altered in whichever branch ran, goes back to the caller.
        callback.delayCertCallBack(netResultVo);
    }
}
