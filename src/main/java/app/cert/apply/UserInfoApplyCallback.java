/*
 * Handles the apply result that ends a user-info certificate update. On success it stores the
 * updated flag and clears the application number. Otherwise it replaces the code with
 * SAR_CERT_UPDATE_USER_INFO_FAILED, stores the user-info-failed flag and audits the code in
 * hexadecimal. Every path ends by passing the result to the caller's UpdateUserInfoCallBack.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import app.config2.CertConstants;
import app.config2.ResultCode;
import app.netutil.AuditLogger;
import log.core.Logger2;

/**
 * Callback for the certificate apply result of a user info update. Saves the result flag,
 * audits failures and always calls the downstream callback.
 */
class UserInfoApplyCallback implements ApplyUserCertCallBack {
    /**
     * The CertManager is reached through ownerChain.owner.owner.manager for every flag and audit
     * call.
     */
    private final UpdateCertInfoCallback.CertApplyOwner ownerChain;
    private final UpdateUserInfoCallBack callback;

    UserInfoApplyCallback(UpdateCertInfoCallback.CertApplyOwner chainLevel, UpdateUserInfoCallBack updateUserInfoCallBack) {
        this.ownerChain = chainLevel;
        this.callback = updateUserInfoCallBack;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            boolean updated = ownerChain.owner.owner.manager.appDataStore.authenticate(
                    ownerChain.owner.owner.manager.appName,
                    ownerChain.owner.owner.manager.containerName2,
                    CertConstants.FLAG_CERT_UPDATED);
            applyCertResultVo.setApplicationNo("");
            // Only the boolean from authenticate is logged; a false value does not change the
            // result passed on.
            Logger2.log("保存标识->>", "结果" + updated);
        } else {
            ResultCode errorCode = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
            applyCertResultVo.setResultCode(errorCode.getCode());
            applyCertResultVo.setResultDesc(errorCode.getDescription());
            // The flag is stored while the log message is built, since Java evaluates the argument
            // before the log call.
            Logger2.log("保存标识->>", "结果" + ownerChain.owner.owner.manager.appDataStore.authenticate(
                    ownerChain.owner.owner.manager.appName,
                    ownerChain.owner.owner.manager.containerName2,
                    CertConstants.FLAG_USER_INFO_UPDATE_FAILED));
            // Radix 16: a code of 26 would be logged as "1a".
            String hexCode = Integer.toString(errorCode.getCode(), 16);
            String desc = errorCode.getDescription();
            AuditLogger.OperationLogger.log(ownerChain.owner.owner.manager.appName,
                    ownerChain.owner.owner.manager.containerName2,
                    ownerChain.owner.owner.manager.certName,
                    ownerChain.owner.owner.manager.operationType,
                    2,
                    hexCode, desc);
        }
        callback.updateUserInfoCallBack(applyCertResultVo);
    }
}
