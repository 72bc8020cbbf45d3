/*
 * Handles the server's reply to a certificate application on behalf of a CertManager. Success
 * hands the reply to the manager's applyUserCert, along with the certificate data, number and
 * public key captured at construction, and wraps the caller's callback in a
 * CertApplyResultCallback. Failure writes the mapped error into the manager's shared applyResult,
 * reports it to the caller, then writes an audit entry.
 */
package app.cert.apply;

import app.config2.NetResultCode;
import app.config2.ResultCode;
import log.core.Logger2;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

/**
 * 证书申请网络回调类
 */
public class CertApplyNetCallback implements NetResultCallBack {

    public final CertManager outer;
    public final String certData;
    public final String certNo;
    public final String pubKey;
    public final ApplyUserCertCallBack callback;
    public final String logId;
    public final String logAppId;

    public CertApplyNetCallback(CertManager outer, String certData, String certNo, String pubKey, ApplyUserCertCallBack callback, String logId, String logAppId) {
        this.outer = outer;
        this.certData = certData;
        this.certNo = certNo;
        this.pubKey = pubKey;
        this.callback = callback;
        this.logId = logId;
        this.logAppId = logAppId;
    }

    public static CertManager getOuter(CertApplyNetCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        // Sets the manager's errorCode to 2, which is the same status the audit entry below
        // records.
        outer.errorCode = 2;
        // Hex text of the failed code, for example a code of 255 gives "ff"; this value and the
        // description go into the audit instead of the server's own code.
        String pinValue = Integer.toString(ResultCode.SAR_CERT_APPLY_FAILED.getCode(), 16);
        String newPin = ResultCode.SAR_CERT_APPLY_FAILED.getDescription();
        Logger2.log("申请证书失败-1->>", "结果：" + netResultVo.getResultCode());

        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        outer.applyResult.setResultCode(resultVo.getResultCode());
        outer.applyResult.setResultDesc(resultVo.getResultDesc());
        Logger2.log("申请证书失败-2->>", "结果：" + resultVo.getResultDesc());

        // The applyResult object owned by the manager is passed on as is, so later writes to it
        // are seen by the receiver.
        callback.applyUserCertCallBack(outer.applyResult);

        AuditLogger.record(logId, logAppId, outer.certName, outer.operationType, outer.errorCode, pinValue, newPin);
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        outer.applyUserCert(netResultVo, certData, certNo, pubKey, new CertApplyResultCallback(this, logId, logAppId, callback));
    }
}
