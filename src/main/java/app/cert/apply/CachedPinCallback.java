/*
 * Receives the result of a PIN check and resumes or ends a pending certificate update. The
 * constructor captures every argument of the later CertManager.updateCertificate call except the
 * PIN, which arrives in the result. On failure the outcome is written into the manager's shared
 * applyResult object, which is what the caller receives.
 */
package app.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

import app.config2.ResultCode;
import app.netutil.AuditLogger;

/**
 * Certificate update after the cached-PIN check: with the PIN confirmed the update continues with
 * it, as the synchronous path of updateCertWithPin does; otherwise the caller gets the check's
 * code and the failure is audited.
 */
class CachedPinCallback implements CheckPinResultCallBack {
    final CertManager certManager;
    private final UpdateCertCallBack callback;
    private final int certificateType;
    private final byte[] signCert;
    private final byte[] encCert;
    private final long signKeyId;
    private final int signFlag;
    private final String pinType;

    CachedPinCallback(CertManager certManager, UpdateCertCallBack callback, int certificateType, byte[] signCert,
                      byte[] encCert, long signKeyId, int signFlag, String pinType) {
        this.certManager = certManager;
        this.callback = callback;
        this.certificateType = certificateType;
        this.signCert = signCert;
        this.encCert = encCert;
        this.signKeyId = signKeyId;
        this.signFlag = signFlag;
        this.pinType = pinType;
    }

    @Override
    public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // The PIN comes from the check's result, the argument after it is null, and the
            // caller's callback finishes the update. No audit entry is written on this path.
            certManager.updateCertificate(certificateType, signCert, encCert, signKeyId, pinResultVo.getSetPin(), null,
                    signFlag, pinType, callback);
            return;
        }
        // applyResult belongs to the manager and is overwritten by each failure. The caller sees
        // it before the audit record is written with status 2 and the code in decimal.
        certManager.applyResult.setResultCode(pinResultVo.getResultCode());
        certManager.applyResult.setResultDesc(pinResultVo.getResultDesc());
        callback.updateCertCallBack(certManager.applyResult);
        AuditLogger.OperationLogger.record(certManager.appName, certManager.containerName2, certManager.certName,
                certManager.operationType, 2, Integer.toString(pinResultVo.getResultCode()), pinResultVo.getResultDesc());
    }
}
