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
    final CertManager certManager;
    private final byte[] certBuffer;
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
        int keyType = Integer.parseInt(netResultVo.getPubKeyBlobType());
        String encodedCertBlob = Base64Util.bytesToString(certBuffer, bufferLength);
        if (keyType == 2) {
            MKeyInfo mKeyInfo = CertManager.getUserManager(certManager).getMKeyInfo();
            CertManager.setPinSession(certManager, mKeyInfo.getmKeyId());
            ContainerInfo containerInfo = CertManager.getUserManager(certManager).getContainerInfo(
                    CertManager.getIdentityId(certManager), CertManager.getUserId(certManager));
            CertManager.setRequestId(certManager, containerInfo.getCertNo());
            CertManager.getNetManager(certManager).queryCertInfo(
                    CertManager.getIdentityId(certManager), CertManager.getPinSession(certManager),
                    CertManager.getUserId(certManager), CertManager.getAppId(certManager),
                    CertManager.getServiceUrl(certManager), CertManager.getRequestId(certManager),
                    new KeyBlobCallback(this, serialNo, keyType, certBuffer, bufferLength, certLabel, encodedCertBlob, extInfo, callback));
        } else {
            String keyBlob = CertManager.getCertManager(certManager).encodeKeyBlob(
                    CertManager.getUserIdLong(certManager), serialNo,
                    Integer.parseInt(netResultVo.getPubKeyBlobType()),
                    certBuffer, bufferLength, null,
                    AlgorithmMapper.getAlgorithmId(CertManager.getSessionToken(certManager)),
                    0);
            CertManager.updateCertFive(certManager, serialNo, certLabel, encodedCertBlob, keyBlob, extInfo, callback);
        }
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        CertManager.getApplyResult(certManager).setResultCode(resultVo.getResultCode());
        CertManager.getApplyResult(certManager).setResultDesc(resultVo.getResultDesc());
        CertManager.setPinValue(certManager, resultVo.getResultCode() + "");
        CertManager.setNewPin(certManager, resultVo.getResultDesc());
        callback.updateCertCallBack(CertManager.getApplyResult(certManager));
        AuditLogger.OperationLogger.log(CertManager.getIdentityId(certManager), CertManager.getUserId(certManager),
                CertManager.getSerialNumber(certManager), CertManager.getOperationType(certManager),
                2,
                CertManager.getPinValue(certManager), CertManager.getNewPin(certManager));
    }
}
