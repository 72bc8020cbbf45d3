/*
 * Personal counterpart of EnterpriseKeyNetCallback for the reply to an application sent by
 * CertKeyRequestCallback. On success the key bytes are turned into text using the key type and
 * passed, with the subject and certTag, to the manager's applyUserCert. The user's own callback
 * goes straight through, with no wrapping step. On failure a new result object is built, sent to
 * the user callback and audited.
 */
package app.cert.apply;

import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

public class UserKeyNetCallback implements NetResultCallBack {

    public final CertKeyRequestCallback outer;
    public final ApplyUserCertCallBack userCallback;
    public final byte[] pubKey;
    public final Integer keyType;
    public final String subject;
    public final String certTag;

    public UserKeyNetCallback(CertKeyRequestCallback outer, ApplyUserCertCallBack userCallback, byte[] pubKey, Integer keyType, String subject, String certTag) {
        this.outer = outer;
        this.userCallback = userCallback;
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
        // NET_OPR_FAILURE is replaced by SAR_CERT_APPLY_FAILED; any other code keeps the mapping
        // from NetResultCode.toResultVo.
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

        // The caller is told first, then the audit is written with the manager's appName and
        // containerName2, status 2, and the same code and description.
        userCallback.applyUserCertCallBack(applyCertResultVo);
        AuditLogger.record(CertKeyRequestCallback.getOuter(outer).appName, CertKeyRequestCallback.getOuter(outer).containerName2, CertKeyRequestCallback.getOuter(outer).certName, CertKeyRequestCallback.getOuter(outer).operationType,
                2, resultVo.getResultCode() + "", resultVo.getResultDesc());
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        String bytesToString = Base64Util.bytesToString(pubKey, keyType);
        // Because the callback is passed unwrapped, non-OK results from applyUserCert reach the
        // caller without being collapsed or audited here, unlike the enterprise path.
        CertKeyRequestCallback.getOuter(outer).applyUserCert(netResultVo, subject, certTag, bytesToString, userCallback);
    }
}
