/*
 * Final step of the enterprise key flow. Any non-OK result is collapsed to SAR_CERT_APPLY_FAILED
 * and audited under the manager, which is reached through EnterpriseKeyNetCallback and then
 * CertKeyRequestCallback. Every result, OK or not, is then forwarded to the enterprise callback.
 */
package app.cert.apply;

import app.config2.ResultCode;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

/**
 * 保存证书回调
 */
public class EnterpriseSaveCallback implements ApplyUserCertCallBack {

    public final EnterpriseKeyNetCallback outer;
    public final ApplyEnterpriseCertCallBack enterpriseCallback;

    public EnterpriseSaveCallback(EnterpriseKeyNetCallback outer, ApplyEnterpriseCertCallBack enterpriseCallback) {
        this.outer = outer;
        this.enterpriseCallback = enterpriseCallback;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
            applyCertResultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());

            // The manager is reached in two getOuter steps; the audit uses its appName and
            // containerName2 as the first two fields, with status 2.
            AuditLogger.record(CertKeyRequestCallback.getOuter(EnterpriseKeyNetCallback.getOuter(outer)).appName, CertKeyRequestCallback.getOuter(EnterpriseKeyNetCallback.getOuter(outer)).containerName2, CertKeyRequestCallback.getOuter(EnterpriseKeyNetCallback.getOuter(outer)).certName,
                    CertKeyRequestCallback.getOuter(EnterpriseKeyNetCallback.getOuter(outer)).operationType, 2, ResultCode.SAR_CERT_APPLY_FAILED.getCode() + "", ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
        }
        // Called on both branches, after any audit entry has been written.
        enterpriseCallback.applyEnterpriseCertCallBack(applyCertResultVo);
    }
}
