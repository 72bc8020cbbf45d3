/*
 * Finishes a type-2 key blob update once the user query returns. It builds a subject DN from the
 * returned user, or from the enterprise when no user is present, passing either through
 * SofParamUtils.encryptFields, then signs the key blob with that DN. For algorithm id 196864 the
 * remaining work moves to a new thread running SignCertUpdateTask; for other ids UpdatePublicKey
 * runs on the calling thread. Failures fill the shared applyResult, notify the caller and are
 * audited.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import app.netutil.AuditLogger;
import log.core.Logger2;
import app.netutil.SofParamUtils;

/**
 * Callback that handles the result of a key blob fetch: encodes the key container, then posts to
 * the signcert update task (when the algorithm id is 196864) or directly runs updateCertFive.
 */
class KeyBlobCallback implements NetResultCallBack {
    /**
     * Link back to CertBlobCallback, through which this class and SignCertUpdateTask reach the
     * CertManager.
     */
    final CertBlobCallback blobCallback;
    private final String serialNo;
    /**
     * Blob type already parsed by CertBlobCallback, passed to sign unchanged.
     */
    private final int keyType;
    private final byte[] certBuffer;
    private final int bufferLength;
    private final String certLabel;
    /**
     * Base64 form of the certificate buffer, computed once upstream and reused as
     * UpdatePublicKey's encoded blob.
     */
    private final String encodedBlob;
    private final String extInfo;
    private final UpdateCertCallBack callback;

    KeyBlobCallback(CertBlobCallback certBlobCallback, String serialNo, int keyType,
                    byte[] certBuffer, int bufferLength, String certLabel,
                    String encodedBlob, String extInfo, UpdateCertCallBack updateCertCallBack) {
        this.blobCallback = certBlobCallback;
        this.serialNo = serialNo;
        this.keyType = keyType;
        this.certBuffer = certBuffer;
        this.bufferLength = bufferLength;
        this.certLabel = certLabel;
        this.encodedBlob = encodedBlob;
        this.extInfo = extInfo;
        this.callback = updateCertCallBack;
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        String subjectDN;
        // The user takes priority; the enterprise is read only when getUser() returns null, and
        // buildSubjectDn receives the other argument as null.
        if (netResultVo.getUser() != null) {
            User user = (User) SofParamUtils.encryptFields(netResultVo.getUser());
            subjectDN = blobCallback.certManager.buildSubjectDn(user, null);
        } else {
            Enterprise ent = (Enterprise) SofParamUtils.encryptFields(netResultVo.getEnterprise());
            subjectDN = blobCallback.certManager.buildSubjectDn(null, ent);
        }

        // An array rather than a String so the signed blob can be handed to SignCertUpdateTask;
        // its first element is overwritten at once by the sign result.
        String[] keyBlobs = new String[]{"123"};
        keyBlobs[0] = blobCallback.certManager.certParser
                .sign(blobCallback.certManager.containerHandle, serialNo, keyType,
                        certBuffer, bufferLength, subjectDN,
                        AlgorithmMapper.getAlgorithmId(blobCallback.certManager.algorithm),
                        0);

        // The mapped algorithm id is looked up again here; only 196864 moves the work to a
        // background thread, so the caller's callback is then invoked from that thread.
        if (AlgorithmMapper.getAlgorithmId(blobCallback.certManager.algorithm) == 196864) {
            Thread t = new Thread(new SignCertUpdateTask(this, keyBlobs, encodedBlob, serialNo,
                    certLabel, extInfo, callback));
            t.start();
        } else {
            Logger2.log("-更新证书>>>", "公钥体结构：" + keyBlobs);
            blobCallback.certManager.UpdatePublicKey(serialNo, certLabel, encodedBlob, keyBlobs[0], extInfo, callback);
        }
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        blobCallback.certManager.applyResult.setResultCode(resultVo.getResultCode());
        blobCallback.certManager.applyResult.setResultDesc(resultVo.getResultDesc());
        callback.updateCertCallBack(blobCallback.certManager.applyResult);

        AuditLogger.OperationLogger.log(blobCallback.certManager.appName,
                blobCallback.certManager.appName,
                blobCallback.certManager.certName,
                blobCallback.certManager.operationType,
                2,
                blobCallback.certManager.applyResult.getResultCode() + "",
                blobCallback.certManager.applyResult.getResultDesc());
    }
}
