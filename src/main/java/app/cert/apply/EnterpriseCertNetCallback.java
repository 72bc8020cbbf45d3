/*
 * Enterprise counterpart of CertApplyNetCallback. On success it forwards the reply, with the
 * captured certificate data, number and public key, to the manager's applyUserCert, wrapped in an
 * EnterpriseApplyCallback so the final result reaches the enterprise callback. On failure it
 * writes the mapped error into the manager's shared applyResult, notifies the caller, and writes
 * an audit entry under logId and logAppId.
 */
package app.cert.apply;

import app.config2.NetResultCode;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

/**
 * 网路回调类
 */
public class EnterpriseCertNetCallback implements NetResultCallBack {

    public final CertManager outer;
    public final String certData;
    public final String certNo;
    public final String pubKey;
    public final ApplyEnterpriseCertCallBack callback;
    public final String logId;
    public final String logAppId;

    public EnterpriseCertNetCallback(CertManager outer, String certData, String certNo, String pubKey, ApplyEnterpriseCertCallBack callback, String logId, String logAppId) {
        this.outer = outer;
        this.certData = certData;
        this.certNo = certNo;
        this.pubKey = pubKey;
        this.callback = callback;
        this.logId = logId;
        this.logAppId = logAppId;
    }

    public static CertManager getOuter(EnterpriseCertNetCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        // The manager's applyResult is reused instead of a new object, so any fields already set
        // on it stay in the result the caller receives.
        outer.applyResult.setResultCode(resultVo.getResultCode());
        outer.applyResult.setResultDesc(resultVo.getResultDesc());
        callback.applyEnterpriseCertCallBack(outer.applyResult);

        // Unlike CertApplyNetCallback, this does not change the manager's errorCode; status 2 is
        // passed to the audit directly.
        AuditLogger.record(logId, logAppId, outer.certName, outer.operationType, 2, resultVo.getResultCode() + "", resultVo.getResultDesc());
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        outer.applyUserCert(netResultVo, certData, certNo, pubKey, new EnterpriseApplyCallback(this, logId, logAppId, callback));
    }
}
