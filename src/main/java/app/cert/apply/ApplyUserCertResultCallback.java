/*
 * Handles the outcome of a certificate apply that CertSaveCallback starts after a successful
 * network save. It stores an updated or update-failed flag for the app and container held by the
 * shared CertManager. Any failure becomes SAR_CERT_UPDATE_FAILED and gets an audit entry. The
 * result then goes to the UpdateCertCallBack the caller supplied.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

import app.config2.CertConstants;
import app.config2.ResultCode;
import app.netutil.AuditLogger;

/**
 * Callback for user certificate apply result. On success: saves the updated flag and sets applicationNo to "".
 * On failure: saves the update-failed flag and audits failure.
 * Always calls downstream callback.
 */
class ApplyUserCertResultCallback implements ApplyUserCertCallBack {
    /**
     * Gives access to the CertManager whose appName, containerName2, certName and operationType
     * key every flag and audit call here.
     */
    private final CertSaveCallback saveCallback;
    private final UpdateCertCallBack callback;

    ApplyUserCertResultCallback(CertSaveCallback certSaveCallback, UpdateCertCallBack updateCertCallBack) {
        this.saveCallback = certSaveCallback;
        this.callback = updateCertCallBack;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            saveCallback.certManager.appDataStore.authenticate(
                    saveCallback.certManager.appName,
                    saveCallback.certManager.containerName2,
                    CertConstants.FLAG_CERT_UPDATED);
            applyCertResultVo.setApplicationNo("");
        } else {
            ResultCode errorCode = ResultCode.SAR_CERT_UPDATE_FAILED;
            // Any non-OK code is replaced by this one update-failed code, so the caller sees a
            // single failure code and the device's own description is dropped.
            applyCertResultVo.setResultCode(errorCode.getCode());
            applyCertResultVo.setResultDesc(errorCode.getDescription());
            saveCallback.certManager.appDataStore.authenticate(
                    saveCallback.certManager.appName,
                    saveCallback.certManager.containerName2,
                    CertConstants.FLAG_CERT_UPDATE_FAILED);
            // The code is logged in decimal, e.g. a code of 26 becomes "26", whereas the user-info
            // callbacks log hexadecimal.
            AuditLogger.OperationLogger.log(saveCallback.certManager.appName,
                    saveCallback.certManager.containerName2,
                    saveCallback.certManager.certName,
                    saveCallback.certManager.operationType,
                    2,
                    errorCode.getCode() + "",
                    errorCode.getDescription());
        }
        callback.updateCertCallBack(applyCertResultVo);
    }
}
