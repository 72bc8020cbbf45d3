/*
 * Handles the server reply that carries issued certificates and stores them through the manager. A
 * non-empty signing certificate is Base64-decoded, and so is the encryption certificate. The
 * manager's certNo is then refreshed from the reply, and saveCert is called with an
 * InternalSaveCallback that finishes the result. Request failures and signing-certificate decode
 * failures are written into applyResult, sent to the callback and audited.
 */
package app.cert.apply;

import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import app.netutil.SofParamUtils;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

public class CertSaveNetCallback implements NetResultCallBack {

    public final CertManager outer;
    public final ApplyCertResultVo applyResult;
    public final ApplyUserCertCallBack callback;

    public CertSaveNetCallback(CertManager outer, ApplyCertResultVo applyResult, ApplyUserCertCallBack callback) {
        this.outer = outer;
        this.applyResult = applyResult;
        this.callback = callback;
    }

    public static CertManager getOuter(CertSaveNetCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        applyResult.setResultCode(resultVo.getResultCode());
        applyResult.setResultDesc(resultVo.getResultDesc());
        
        callback.applyUserCertCallBack(applyResult);
        // Audited after the callback, with status 2 and the mapped code as text.
        AuditLogger.record(outer.appName, outer.containerName2, outer.certName, outer.operationType, 2, applyResult.getResultCode() + "", applyResult.getResultDesc());
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        String signCert = netResultVo.getSignCert();
        String encCert = netResultVo.getEncCert();

        // A null or empty signing certificate skips saving entirely and reports
        // SAR_CERT_NOT_EXIST.
        if (signCert != null && signCert.length() != 0) {
            byte[] decode = null;
            byte[] decode2 = null;

            try {
                // If the signing certificate fails to decode, the flow stops with SAR_UNKNOWN_ERR,
                // and the description is extended with a note about the Base64 error.
                decode = Base64Util.stringToBytes(signCert);
            } catch (Exception ex) {
                applyResult.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                applyResult.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDescription() + "证书base64 解码异常");

                callback.applyUserCertCallBack(applyResult);
                AuditLogger.record(outer.appName, outer.containerName2, outer.certName, outer.operationType, 2, applyResult.getResultCode() + "", applyResult.getResultDesc());
                return;
            }

            try {
                // A decoding failure here is only printed; decode2 then stays null and is still
                // passed to saveCert.
                decode2 = Base64Util.stringToBytes(encCert);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Reason text for saveCert, chosen by the manager's doubleCert flag.
            String reason = outer.doubleCert ? "doubleCert" : "signleCert";
            if (!SofParamUtils.isEmpty(netResultVo.getCertNo())) {
                // Set before saveCert so that InternalSaveCallback, which reads the manager's
                // certNo, uses the number the server returned; an empty number leaves the previous
                // value in place.
                outer.certNo = Long.parseLong(netResultVo.getCertNo());
            }
            outer.saveCert("", "", reason, decode, decode2, new InternalSaveCallback(this, encCert, signCert, callback));
        } else {
            applyResult.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
            // Only the code is changed here, so the description keeps whatever applyResult already
            // held, and no audit entry is written.
            callback.applyUserCertCallBack(applyResult);
        }
    }
}
