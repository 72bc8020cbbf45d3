/*
 * Continues a certificate update once the server reports which public key blob type to use. The
 * certificate bytes are Base64-encoded once. For type 2, the CertManager's serial and certNo are
 * refreshed from the stored key and container, and a user query is sent with KeyBlobCallback
 * taking over. For any other type, the key blob is signed at once and passed to UpdatePublicKey.
 * Failures are copied into the shared applyResult, reported to the caller and audited.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;

/**
 * Callback for the public key blob type query. On success with blob type 2 queries the certificate
 * info and continues in KeyBlobCallback; otherwise encodes the key blob and updates the certificate.
 * On failure: sets pin value/new pin and calls updateCertCallBack + audit log.
 */
class CertBlobCallback implements NetResultCallBack {
    /**
     * Package-visible so KeyBlobCallback and SignCertUpdateTask can reach the shared CertManager
     * through this object.
     */
    final CertManager certManager;
    private final byte[] certBuffer;
    /**
     * Passed alongside certBuffer to both the Base64 encoding and the signing call.
     */
    private final int bufferLength;
    private final String serialNo;
    private final String certLabel;
    private final String extInfo;
    private final UpdateCertCallBack callback;

    CertBlobCallback(CertManager certManager, byte[] certBuffer, int bufferLength,
                     String serialNo, String certLabel, String extInfo,
                     UpdateCertCallBack updateCertCallBack) {
        this.certManager = certManager;
        this.certBuffer = certBuffer;
        this.bufferLength = bufferLength;
        this.serialNo = serialNo;
        this.certLabel = certLabel;
        this.extInfo = extInfo;
        this.callback = updateCertCallBack;
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        // The type arrives as a string; Integer.parseInt throws NumberFormatException if it is not
        // a plain integer, and nothing here catches it.
        int keyType = Integer.parseInt(netResultVo.getPubKeyBlobType());
        String encodedCertBlob = Base64Util.bytesToString(certBuffer, bufferLength);
        // Type 2 needs a subject built from the user or enterprise, so serial and certNo are
        // refreshed on CertManager before the query is sent.
        if (keyType == 2) {
            MKeyInfo mKeyInfo = certManager.appDataStore.getMKeyInfo();
            certManager.serial = mKeyInfo.getmKeyId();
            ContainerInfo containerInfo = certManager.appDataStore.findContainer(
                    certManager.appName, certManager.containerName2);
            certManager.certNo = containerInfo.getCertNo();
            certManager.certNetService.queryUser(
                    certManager.accessToken, certManager.certApplyNo, certManager.containerName2,
                    new KeyBlobCallback(this, serialNo, keyType, certBuffer, bufferLength, certLabel, encodedCertBlob, extInfo, callback));
        } else {
            // The subject DN argument is null on this path; only KeyBlobCallback supplies one.
            String keyBlob = certManager.certParser.sign(
                    certManager.containerHandle, serialNo,
                    Integer.parseInt(netResultVo.getPubKeyBlobType()),
                    certBuffer, bufferLength, null,
                    AlgorithmMapper.getAlgorithmId(certManager.algorithm),
                    0);
            certManager.UpdatePublicKey(serialNo, certLabel, encodedCertBlob, keyBlob, extInfo, callback);
        }
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        certManager.applyResult.setResultCode(resultVo.getResultCode());
        certManager.applyResult.setResultDesc(resultVo.getResultDesc());
        String pinValue = resultVo.getResultCode() + "";
        String newPin = resultVo.getResultDesc();
        // The caller is notified before the audit entry is written, and receives the same
        // applyResult object that CertManager holds.
        callback.updateCertCallBack(certManager.applyResult);
        AuditLogger.OperationLogger.log(certManager.appName, certManager.appName,
                certManager.certName, certManager.operationType,
                2,
                pinValue, newPin);
    }
}
