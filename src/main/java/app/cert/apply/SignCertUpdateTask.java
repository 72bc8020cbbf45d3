package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

import app.config2.ResultCode;
import app.netutil.Base64Util;
import app.netutil.AuditLogger;

/**
 * Background task that requests the signing certificate and continues the certificate update.
 */
class SignCertUpdateTask implements Runnable {
    private final KeyBlobCallback keyBlobCallback;
    private final String[] keyBlobs;
    private final String encodedBlob;
    private final String serialNo;
    private final String certLabel;
    private final String extInfo;
    private final UpdateCertCallBack callback;

    SignCertUpdateTask(KeyBlobCallback callback, String[] keyBlobs, String encodedBlob,
                       String serialNo, String certLabel, String extInfo, UpdateCertCallBack updateCertCallBack) {
        this.keyBlobCallback = callback;
        this.keyBlobs = keyBlobs;
        this.encodedBlob = encodedBlob;
        this.serialNo = serialNo;
        this.certLabel = certLabel;
        this.extInfo = extInfo;
        this.callback = updateCertCallBack;
    }

    @Override
    public void run() {
        byte[] decoded = null;
        try {
            decoded = Base64Util.stringToBytes(keyBlobs[0]);
        } catch (Exception e1) {
            // a key blob that cannot be decoded is passed on as null
        }

        CertManager.setEncCert(keyBlobCallback.blobCallback.certManager, Base64Util.stringToBytes(encodedBlob));
        ApplyCertResultVo applyCertResultVo = CertManager.genCertRequest(keyBlobCallback.blobCallback.certManager, serialNo,
                CertManager.getUserId(keyBlobCallback.blobCallback.certManager),
                CertManager.getPinSession(keyBlobCallback.blobCallback.certManager),
                CertManager.getIdentityId(keyBlobCallback.blobCallback.certManager), decoded,
                CertManager.getEncCert(keyBlobCallback.blobCallback.certManager));
        if (applyCertResultVo.getResultCode() == 0) {
            String signCert = applyCertResultVo.getSignCert();
            CertManager.updateCertFive(keyBlobCallback.blobCallback.certManager, serialNo, certLabel, encodedBlob, signCert, extInfo, callback);
        } else {
            String descr = applyCertResultVo.getResultDesc();
            ResultCode errCode = ResultCode.SAR_CERT_UPDATE_FAILED;
            applyCertResultVo.setResultCode(errCode.getCode());
            applyCertResultVo.setResultDesc(errCode.getDescription() + descr);
            callback.updateCertCallBack(applyCertResultVo);

            AuditLogger.OperationLogger.log(CertManager.getIdentityId(keyBlobCallback.blobCallback.certManager),
                    CertManager.getUserId(keyBlobCallback.blobCallback.certManager),
                    CertManager.getSerialNumber(keyBlobCallback.blobCallback.certManager),
                    CertManager.getOperationType(keyBlobCallback.blobCallback.certManager),
                    2,
                    applyCertResultVo.getResultCode() + "",
                    applyCertResultVo.getResultDesc());
        }
    }
}
