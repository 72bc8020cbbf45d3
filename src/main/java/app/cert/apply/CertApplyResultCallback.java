/*
 * Wraps a user-certificate callback. Any result other than SAR_OK is rewritten to
 * SAR_CERT_APPLY_FAILED and recorded in the operation log, using the certName and operationType
 * reached through the owning CertApplyNetCallback. The result is then always forwarded to the
 * wrapped callback.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

import app.config2.ResultCode;
import app.netutil.log.OperationLogger;

public class CertApplyResultCallback implements ApplyUserCertCallBack {
    public final CertApplyNetCallback owner;
    public final String applyName;
    public final String applyId;
    public final ApplyUserCertCallBack userCallBack;

    public CertApplyResultCallback(CertApplyNetCallback owner, String applyName, String applyId, ApplyUserCertCallBack userCallBack) {
        this.owner = owner;
        this.applyName = applyName;
        this.applyId = applyId;
        this.userCallBack = userCallBack;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() != ResultCode.SAR_OK.getCode()){
            ResultCode mSarResultCode = ResultCode.SAR_CERT_APPLY_FAILED;
            // The original code and description are discarded, so the caller sees only the generic
            // failure. SAR_OK results pass through unchanged.
            applyCertResultVo.setResultCode(mSarResultCode.getCode());
            applyCertResultVo.setResultDesc(mSarResultCode.getDescription());
            OperationLogger.record(applyName, applyId, CertApplyNetCallback.getOuter(owner).certName, CertApplyNetCallback.getOuter(owner).operationType,
                    2, mSarResultCode.getCode()+"", mSarResultCode.getDescription());
        }
        this.userCallBack.applyUserCertCallBack(applyCertResultVo);

    }
}
