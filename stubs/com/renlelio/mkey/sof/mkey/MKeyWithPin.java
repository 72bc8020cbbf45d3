package com.renlelio.mkey.sof.mkey;

import android.content.Context;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import app.cert.apply.CertManager;
import app.cert.apply.AppInitClient;
import app.cert.apply.SofMkeyLogicImpl;
import app.mkey.sof.core.crypto.CertInfo2;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// The SDK's entry object: it opens operation handles through the app's key logic
// (SofMkeyLogicImpl), which checks the app, container and PIN state and records each opening.
public class MKeyWithPin {
    private SofMkeyLogicImpl logic;
    private CertManager certManager;
    private Context context;

    public MKeyWithPin setContext(Context context) {
        if (logic == null) {
            logic = new AppInitClient(context);
            certManager = new CertManager(context);
        } else if (this.context != context) {
            logic.setContext(context);
            certManager.setContext(context);
        }
        this.context = context;
        return this;
    }

    /** Starts the SDK for this business user; the outcome goes to the context's InitializeCallBack. */
    public void initialize(String businessUserName, String businessNo, String appToken) {
        logic.initialize(businessUserName, businessNo, appToken, (InitializeCallBack) context);
    }

    public CertOperWithPin getCertOperInstance(String certApplyNo, String userCN, String algorithm, int keyLen, boolean isDouble) {
        return logic.openCertOpWithPin(certApplyNo, userCN, algorithm, keyLen, isDouble);
    }

    public SignatureWithPin getSignatureInstance(String certApplyNo, String userCN, String algorithm, String signAlg) {
        return logic.openSignatureWithPin(certApplyNo, userCN, algorithm, signAlg);
    }

    public CertInfo2 getAsymmetricInstance(String certApplyNo, String userCN, String algorithm) {
        return logic.openStoreHandleByAlg(certApplyNo, userCN, algorithm);
    }

    /** Changes the PIN of the initialised application: the old PIN is checked first. */
    public boolean modifyPIN(String oldPin, String newPin) {
        return logic.modifyPIN(oldPin, newPin);
    }

    public ResultVo getLastError() {
        return logic.getLastError();
    }

    /** The certificates of this business user's containers, on the container that the last handle opened. */
    public UserCert getUserList() {
        return ServiceLocator.getProvider().getCertOperLogic().openSession(certManager).getUserList();
    }

    public boolean deleteKey() {
        return logic.deleteKey();
    }
}
