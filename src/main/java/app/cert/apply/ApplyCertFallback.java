/*
 * Handles the outcome of a user-certificate request. When the result code equals
 * SAR_CERT_NOT_EXIST, it asks the CertManager to generate a key pair and apply again, using the
 * manager's stored pin. Before doing so it wraps whichever caller callback is set, so the progress
 * dialog is hidden before the result is delivered. Any other result goes unchanged to the
 * enterprise callback if one is set, and otherwise to the user callback.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

import app.config2.ResultCode;

public class ApplyCertFallback implements ApplyUserCertCallBack {
    public final CertManager manager;
    public final ApplyEnterpriseCertCallBack enterCallBack;
    public final String userIdentity;
    public final String userName;
    public final ApplyUserCertCallBack userCallBack;

    public ApplyCertFallback(CertManager manager, ApplyEnterpriseCertCallBack enterCallBack, String userIdentity, String userName, ApplyUserCertCallBack userCallBack) {
        this.manager = manager;
        this.enterCallBack = enterCallBack;
        this.userIdentity = userIdentity;
        this.userName = userName;
        this.userCallBack = userCallBack;
    }

    public static CertManager getOwner(ApplyCertFallback fallback) {
        return fallback.manager;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        int errorCode = applyCertResultVo.getResultCode();
        // A missing certificate starts a fresh key generation instead of reporting an error, so
        // the caller hears back only after that new apply finishes.
        if (errorCode == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
            if (enterCallBack == null){
                // Because enterCallBack is null here, it is passed on as null and only the user
                // callback is wrapped. The else branch does the reverse and passes userCallBack
                // through unwrapped.
                manager.generateKeyPairAndApply(manager.pin,userIdentity,userName,enterCallBack,new UserCertCallbackWrapper(this,userCallBack));
            }else {
                manager.generateKeyPairAndApply(manager.pin,userIdentity,userName,new EnterpriseCertCallbackWrapper(this,enterCallBack),userCallBack);
            }
        } else {
            if (enterCallBack == null){
                userCallBack.applyUserCertCallBack(applyCertResultVo);
            }else {
                enterCallBack.applyEnterpriseCertCallBack(applyCertResultVo);
            }

        }


    }
}
