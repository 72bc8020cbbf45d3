/*
 * Adapts the user-certificate callback shape to an enterprise caller. Any non-OK result is
 * replaced with SAR_CERT_APPLY_FAILED and audited under logId and logAppId, using the certName and
 * operationType of the manager reached through EnterpriseCertNetCallback. Every result, OK or not,
 * is then passed to the enterprise callback.
 */
package app.cert.apply;

import app.config2.ResultCode;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

public class EnterpriseApplyCallback implements ApplyUserCertCallBack {

    public final EnterpriseCertNetCallback outer;
    public final String logId;
    public final String logAppId;
    public final ApplyEnterpriseCertCallBack callback;

    public EnterpriseApplyCallback(EnterpriseCertNetCallback outer, String logId, String logAppId, ApplyEnterpriseCertCallBack callback) {
        this.outer = outer;
        this.logId = logId;
        this.logAppId = logAppId;
        this.callback = callback;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
            applyCertResultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());

            AuditLogger.record(logId, logAppId, EnterpriseCertNetCallback.getOuter(outer).certName, EnterpriseCertNetCallback.getOuter(outer).operationType, 2, ResultCode.SAR_CERT_APPLY_FAILED.getCode() + "", ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
        }
        // An OK result is forwarded exactly as received, with no audit entry.
        callback.applyEnterpriseCertCallBack(applyCertResultVo);
    }
}
