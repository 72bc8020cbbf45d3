/*
 * Receives the network result of a certificate save. On success it passes the result to
 * CertManager.applyUserCert, with an ApplyUserCertResultCallback wrapping this object and the
 * caller's callback. On failure it does four things in order: converts the network result into the
 * shared applyResult, stores the update-failed flag, notifies the caller and writes an audit
 * entry.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.netutil.AuditLogger;
import log.core.Logger2;

/**
 * Network callback of the certificate update.
 * On net failure: stores error code in pin fields, saves the update-failed flag,
 * and calls updateCertCallBack with failure result.
 * On success: delegates to CertManager.handleNetResult with the result.
 */
class CertSaveCallback implements NetResultCallBack {
    /**
     * Package-visible because ApplyUserCertResultCallback reads its CertManager through this
     * field.
     */
    final CertManager certManager;
    private final String serialNo;
    private final String certLabel;
    private final String extInfo;
    private final UpdateCertCallBack callback;

    CertSaveCallback(CertManager certManager, String serialNo, String certLabel,
                     String extInfo, UpdateCertCallBack updateCertCallBack) {
        this.certManager = certManager;
        this.serialNo = serialNo;
        this.certLabel = certLabel;
        this.extInfo = extInfo;
        this.callback = updateCertCallBack;
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        certManager.applyUserCert(netResultVo, serialNo, certLabel, extInfo,
                new ApplyUserCertResultCallback(this, callback));
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        certManager.applyResult.setResultCode(resultVo.getResultCode());
        certManager.applyResult.setResultDesc(resultVo.getResultDesc());
        // pinValue holds the result code as a decimal string and newPin the description; both go
        // only to the audit log.
        String pinValue = resultVo.getResultCode() + "";
        String newPin = resultVo.getResultDesc();
        // The authenticate call is an argument of the log call, so Java evaluates it and stores
        // the flag before logging; its return value is only logged.
        Logger2.log("保存标识->>",
                "结果" + certManager.appDataStore.authenticate(
                        certManager.appName,
                        certManager.containerName2,
                        CertConstants.FLAG_CERT_UPDATE_FAILED));
        callback.updateCertCallBack(certManager.applyResult);
        AuditLogger.OperationLogger.log(certManager.appName,
                certManager.containerName2,
                certManager.certName,
                certManager.operationType,
                2,
                pinValue,
                newPin);
    }
}
