/*
 * Runs on its own thread, started by KeyBlobCallback, to turn the signed key blob into a signing
 * certificate. It Base64-decodes the blob, stores the decoded encodedBlob bytes on
 * CertManager.certBytes2 and calls signAndGenerateCert. A zero result code sends the returned
 * signing certificate to UpdatePublicKey; anything else is reported as SAR_CERT_UPDATE_FAILED and
 * audited.
 */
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
    /**
     * Only element 0 is read; it holds the Base64 key blob signed by KeyBlobCallback.
     */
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
        // A decoding exception is swallowed, so both a thrown exception and a null return reach
        // the same failure path.
        byte[] decoded = null;
        try {
            decoded = Base64Util.stringToBytes(keyBlobs[0]);
        } catch (Exception e1) {
            // a key blob that cannot be decoded is left null
        }
        if (decoded == null) {
            // A fresh result object is used here instead of CertManager.applyResult, and no audit
            // entry is written on this path.
            ApplyCertResultVo failVo = new ApplyCertResultVo();
            ResultCode failCode = ResultCode.SAR_CERT_UPDATE_FAILED;
            failVo.setResultCode(failCode.getCode());
            failVo.setResultDesc(failCode.getDescription());
            callback.updateCertCallBack(failVo);
            return;
        }

        // certBytes2 is written on the shared CertManager from this background thread, then the
        // same value is passed as the last argument.
        keyBlobCallback.blobCallback.certManager.certBytes2 = Base64Util.stringToBytes(encodedBlob);
        ApplyCertResultVo applyCertResultVo = keyBlobCallback.blobCallback.certManager.signAndGenerateCert(serialNo,
                keyBlobCallback.blobCallback.certManager.appName,
                keyBlobCallback.blobCallback.certManager.containerName2,
                keyBlobCallback.blobCallback.certManager.appName, decoded,
                keyBlobCallback.blobCallback.certManager.certBytes2);
        // Success is tested against a literal 0 rather than ResultCode.SAR_OK.
        if (applyCertResultVo.getResultCode() == 0) {
            String signCert = applyCertResultVo.getSignCert();
            keyBlobCallback.blobCallback.certManager.UpdatePublicKey(serialNo, certLabel, encodedBlob, signCert, extInfo, callback);
        } else {
            String descr = applyCertResultVo.getResultDesc();
            ResultCode errCode = ResultCode.SAR_CERT_UPDATE_FAILED;
            applyCertResultVo.setResultCode(errCode.getCode());
            // The fixed description comes first with the returned text appended and no separator,
            // e.g. "A" and "B" give "AB".
            applyCertResultVo.setResultDesc(errCode.getDescription() + descr);
            callback.updateCertCallBack(applyCertResultVo);

            AuditLogger.OperationLogger.log(keyBlobCallback.blobCallback.certManager.appName,
                    keyBlobCallback.blobCallback.certManager.appName,
                    keyBlobCallback.blobCallback.certManager.certName,
                    keyBlobCallback.blobCallback.certManager.operationType,
                    2,
                    applyCertResultVo.getResultCode() + "",
                    applyCertResultVo.getResultDesc());
        }
    }
}
