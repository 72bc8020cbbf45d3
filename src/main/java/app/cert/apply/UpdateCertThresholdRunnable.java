/*
 * Signs the info update through CertManager.signAndGenerateCert and, if that succeeds, registers
 * the signed certificate with the backend for a user or an enterprise. isUser picks the branch
 * throughout: the failure code, the caller callback, the registration call and the follow-up
 * network callback. All CertManager state comes from owner.manager and is read when run executes,
 * not when the runnable is built. The next step's callback receives certBase64, alias and the
 * caller's callback unchanged.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import app.config2.ResultCode;
import app.netutil.Base64Util;
import app.netutil.log.OperationLogger;

/**
 * Threshold round of an info update, run on its own thread when UpdateCertInfoCallback sees a
 * THRESHOLD key with blob type 2: the two-party signature turns the built cert info into the
 * signed request that the update then sends in place of the empty argument.
 */
class UpdateCertThresholdRunnable implements Runnable {
    private final UpdateCertInfoCallback owner;
    private final String certInfo;
    private final boolean isUser;
    private final long userId;
    private final String keyInfo;
    private final UpdateEntInfoCallBack entCallBack;
    private final String certBase64;
    private final String alias;
    private final UpdateUserInfoCallBack userCallBack;

    UpdateCertThresholdRunnable(UpdateCertInfoCallback owner, String certInfo, boolean isUser, long userId, String keyInfo,
                                UpdateEntInfoCallBack entCallBack, String certBase64, String alias,
                                UpdateUserInfoCallBack userCallBack) {
        this.owner = owner;
        this.certInfo = certInfo;
        this.isUser = isUser;
        this.userId = userId;
        this.keyInfo = keyInfo;
        this.entCallBack = entCallBack;
        this.certBase64 = certBase64;
        this.alias = alias;
        this.userCallBack = userCallBack;
    }

    @Override
    public void run() {
        CertManager manager = owner.manager;
        byte[] info = null;
        try {
            // A certInfo that fails to decode leaves info null, and signing still runs with it.
            info = Base64Util.stringToBytes(certInfo);
        } catch (Exception e) {
        }
        ApplyCertResultVo signed = manager.signAndGenerateCert(manager.certName, manager.containerName2,
                manager.algorithm, alias, info, manager.certBytes2);
        // Any nonzero code counts as failure. The returned object is reused: its code becomes the
        // update-info failure code, and its description becomes that code's text followed directly
        // by the signer's description.
        if (signed.getResultCode() != 0) {
            ResultCode code = isUser ? ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED : ResultCode.SAR_CERT_UPDATE_ENT_INFO_FAILED;
            String desc = code.getDescription() + signed.getResultDesc();
            signed.setResultCode(code.getCode());
            signed.setResultDesc(desc);
            if (isUser) {
                userCallBack.updateUserInfoCallBack(signed);
            } else {
                entCallBack.updateEntInfoCallBack(signed);
            }
            // Audited after the caller is told, with status 2 and the replaced code in decimal.
            OperationLogger.record(manager.appName, manager.containerName2, manager.certName,
                    manager.operationType, 2, signed.getResultCode() + "", desc);
            return;
        }
        if (isUser) {
            // containerName2 fills two argument slots. The registration result goes to
            // UpdateUserCallback, which continues with the returned certificates.
            manager.certNetService.registerUser(userId, signed.getSignCert(), manager.containerName2,
                    manager.accessToken, manager.user, keyInfo, manager.containerName2,
                    manager.appName, new UpdateUserCallback(owner, certBase64, alias, userCallBack));
        } else {
            manager.certNetService.registerEnterprise(userId, signed.getSignCert(), manager.containerName2,
                    manager.accessToken, manager.enterprise, keyInfo, manager.containerName2,
                    manager.appName, new UpdateEntCallback(owner, certBase64, alias, entCallBack));
        }
    }
}
