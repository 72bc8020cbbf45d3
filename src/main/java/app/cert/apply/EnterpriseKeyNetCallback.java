/*
 * Receives the reply to an enterprise application sent by CertKeyRequestCallback. On success the
 * public key bytes are converted to text using the key type and handed, with the subject and
 * certTag, to the manager's applyUserCert, whose result is finished by EnterpriseSaveCallback. On
 * failure a fresh result object is built, the caller is told, and an audit entry is written with
 * the manager's appName and containerName2.
 */
package app.cert.apply;

import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

/**
 * 网络回调
 */
public class EnterpriseKeyNetCallback implements NetResultCallBack {

    public final CertKeyRequestCallback outer;
    public final ApplyEnterpriseCertCallBack enterpriseCallback;
    public final byte[] pubKey;
    public final Integer keyType;
    public final String subject;
    public final String certTag;

    public EnterpriseKeyNetCallback(CertKeyRequestCallback outer, ApplyEnterpriseCertCallBack enterpriseCallback, byte[] pubKey, Integer keyType, String subject, String certTag) {
        this.outer = outer;
        this.enterpriseCallback = enterpriseCallback;
        this.pubKey = pubKey;
        this.keyType = keyType;
        this.subject = subject;
        this.certTag = certTag;
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
        ResultVo resultVo = new ResultVo();

        String resultCode = netResultVo.getResultCode();
        // The generic network-operation failure is reported as SAR_CERT_APPLY_FAILED; every other
        // code goes through NetResultCode.toResultVo, so other server errors keep their own
        // mapping.
        if (resultCode.equals(NetResultCode.NET_OPR_FAILURE.getCode())) {
            resultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            resultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
            applyCertResultVo.setResultCode(resultVo.getResultCode());
            applyCertResultVo.setResultDesc(resultVo.getResultDesc());
        } else {
            resultVo = NetResultCode.toResultVo(netResultVo);
            applyCertResultVo.setResultCode(resultVo.getResultCode());
            applyCertResultVo.setResultDesc(resultVo.getResultDesc());
        }

        enterpriseCallback.applyEnterpriseCertCallBack(applyCertResultVo);
        // resultVo is filled on both branches, so the audit records the same code and description
        // the caller received.
        AuditLogger.record(CertKeyRequestCallback.getOuter(outer).appName, CertKeyRequestCallback.getOuter(outer).containerName2, CertKeyRequestCallback.getOuter(outer).certName, CertKeyRequestCallback.getOuter(outer).operationType,
                2, resultVo.getResultCode() + "", resultVo.getResultDesc());
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        String bytesToString = Base64Util.bytesToString(pubKey, keyType);
        // subject and certTag take the argument places that CertApplyNetCallback fills with
        // certData and certNo.
        CertKeyRequestCallback.getOuter(outer).applyUserCert(netResultVo, subject, certTag, bytesToString, new EnterpriseSaveCallback(this, enterpriseCallback));
    }

    public static CertKeyRequestCallback getOuter(EnterpriseKeyNetCallback callback) {
        return callback.outer;
    }
}
