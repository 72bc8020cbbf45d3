/*
 * Handles the server's go-ahead for reissuing a user or enterprise certificate. The key path is
 * chosen from the asymmetric name mapped from CertManager.algorithm. THRESHOLD hands off to
 * reApplyThresholdCert with a fresh identifier and a ReApplyCertCallback. SM2 calls generateKey
 * and RSA calls loadKeyFile with keyBits. Then certParser.sign builds the public key structure,
 * and requestUserReapply or requestEnterpriseReapply sends it. Each failure writes its code into
 * the shared applyResult2, notifies whichever callback is set (user first) and uploads an audit
 * log with status 2.
 */
package app.cert.apply;

import static app.cert.apply.CertManager.*;

import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;

import java.util.UUID;

public class ReApplyCertNetCallback implements NetResultCallBack {
    private final CertManager outer;

    private final String pin;
    private final Long containerHandle;

    private final ReApplyUserCertCallBack userCallback;
    private final ReApplyEnterpriseCertCallBack entCallback;

    private final String userId;
    private final String certName;

    private final String extra;

    public ReApplyCertNetCallback(CertManager cm, String pin, Long containerHandle,
                                  ReApplyUserCertCallBack callback,
                                  ReApplyEnterpriseCertCallBack ecb,
                                  String id, String certName, String extra) {
        outer = cm;
        this.pin = pin;
        this.containerHandle = containerHandle;
        userCallback = callback;
        entCallback = ecb;
        userId = id;
        this.certName = certName;
        this.extra = extra;
    }

    /**
     * Static accessor used by ReApplyCertCallback to reach the CertManager when the threshold path
     * completes.
     */
    public static CertManager getOwner(ReApplyCertNetCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo result) {
        // The server's failure reply is converted into a result code and description, which then
        // go both to the caller and into the audit log.
        final ResultVo vo = NetResultCode.toResultVo(result);
        outer.applyResult2.setResultCode(vo.getResultCode());
        outer.applyResult2.setResultDesc(vo.getResultDesc());
        if (userCallback != null) {
            userCallback.reApplyUserCertCallBack(outer.applyResult2);
        } else if (entCallback != null) {
            entCallback.reApplyEnterpriseCertCallBack(outer.applyResult2);
        }

        // 上传日志
        AuditLogger.upload(outer.appName,
                outer.containerName2,
                outer.certName,
                outer.operationType, 2,
                vo.getResultCode() + "",
                vo.getResultDesc());
    }

    @Override
    public void getSuccessResult(NetResultVo result) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric blob type, and
        // nothing in this method catches it.
        int pubKeyBlobType = Integer.parseInt(result.getPubKeyBlobType());
        // buf receives the generated public key; bufLen is passed as its length to the device
        // call, to sign and to the Base64 encoding.
        byte[] buf = new byte[2000];
        Integer bufLen = 227 + 2;

        String certLabel;
        // keyAlgorithm is a field on the shared CertManager and is overwritten on every reply, so
        // later readers see the value from the most recent reissue.
        outer.keyAlgorithm = AlgorithmMapper.getAsymmetricName(outer.algorithm);
        Logger2.log("-algorithm>", "算法：" + outer.keyAlgorithm);
        Logger2.log("-pin>", "pin：******");
        Logger2.log("-containerHandle>", "containerHandle：" + containerHandle);

        // The subject DN uses the user when a user callback exists and the enterprise otherwise.
        if (userCallback != null) {
            certLabel = outer.buildSubjectDn(outer.user, null);
        } else {
            certLabel = outer.buildSubjectDn(null, outer.enterprise);
        }

        int index = 0;
        if ("THRESHOLD".equals(outer.keyAlgorithm)) {
            // A random UUID without dashes is 32 hex characters; for example the 8-4-4-4-12 form
            // becomes a single 32-character string.
            String thresholdNo = UUID.randomUUID().toString().replace("-", "");
            // userOnly is derived from the enterprise callback being absent, and
            // KeyPairCertNetCallback later uses it to pick the subject DN.
            boolean userOnly = (entCallback == null);
            // The threshold path ends here; its result arrives later through ReApplyCertCallback,
            // which makes the reissue request itself.
            outer.reApplyThresholdCert(userOnly, pin, pubKeyBlobType, thresholdNo,
                    new ReApplyCertCallback(this, userCallback, userId, certName, pin, extra, entCallback));
            return;
        }

        if ("SM2".equals(outer.keyAlgorithm)) {
            // generateKey fills buf, and any non-zero return fails the reissue.
            index = outer.sofApi.generateKey(containerHandle, pin, buf, bufLen);
            if (index != 0) {
                outer.applyResult2.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
                outer.applyResult2.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
                if (userCallback != null) {
                    userCallback.reApplyUserCertCallBack(outer.applyResult2);
                } else if (entCallback != null) {
                    entCallback.reApplyEnterpriseCertCallBack(outer.applyResult2);
                }

                // 上传日志
                AuditLogger.upload(outer.appName,
                        outer.containerName2,
                        outer.certName,
                        outer.operationType, 2,
                        ResultCode.SAR_CERT_REAPPLY_FAILED.getCode() + "",
                        ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
                return;
            }

            // algorithmType becomes 2 for SM2 only after a successful generateKey; for RSA it
            // becomes 1 before loadKeyFile, so it stays 1 even when loading fails.
            outer.algorithmType = 2;
        } else if ("RSA".equals(outer.keyAlgorithm)) {
            outer.algorithmType = 1;
            // Any other algorithm name runs neither branch, leaves index at 0 and goes straight to
            // signing with buf unchanged.
            index = outer.sofApi.loadKeyFile(containerHandle, pin, outer.keyBits, buf, bufLen);
            if (index != 0) {
                outer.applyResult2.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
                outer.applyResult2.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
                if (userCallback != null) {
                    userCallback.reApplyUserCertCallBack(outer.applyResult2);
                } else if (entCallback != null) {
                    entCallback.reApplyEnterpriseCertCallBack(outer.applyResult2);
                }

                // 上传日志
                AuditLogger.upload(outer.appName,
                        outer.containerName2,
                        outer.certName,
                        outer.operationType, 2,
                        ResultCode.SAR_CERT_REAPPLY_FAILED.getCode() + "",
                        ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
                return;
            }
        }

        // 公钥体结构
        String signPublicKey;
        // algorithmMark is the numeric id that AlgorithmMapper gives for the configured algorithm,
        // and it is passed to sign with the blob type from the reply.
        int algorithmMark = AlgorithmMapper.getAlgorithmId(outer.algorithm);
        signPublicKey = outer.certParser.sign(containerHandle, pin, pubKeyBlobType, buf, bufLen, certLabel, algorithmMark, 0);
        Logger2.log("-申请证书>>>", "公钥体结构：" + signPublicKey);

        // Only a null result is treated as failure here, whereas KeyPairCertNetCallback also
        // rejects an empty string.
        if (signPublicKey == null) {
            outer.applyResult2.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
            outer.applyResult2.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
            if (userCallback != null) {
                userCallback.reApplyUserCertCallBack(outer.applyResult2);
            } else if (entCallback != null) {
                entCallback.reApplyEnterpriseCertCallBack(outer.applyResult2);
            }

            // 上传日志
            AuditLogger.upload(outer.appName,
                    outer.containerName2,
                    outer.certName,
                    outer.operationType, 2,
                    ResultCode.SAR_CERT_REAPPLY_FAILED.getCode() + "",
                    ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
            return;
        }

        // The encryption public key sent to the server is the Base64 form of buf over bufLen.
        String encryptPublicKey = Base64Util.bytesToString(buf, bufLen);

        // The caller's callback is handed on, so its final result comes from the reissue request
        // rather than from this method.
        if (userCallback != null) {
            outer.requestUserReapply(userId, certName, pin, signPublicKey, encryptPublicKey, extra, this.userCallback);
        } else if (entCallback != null) {
            outer.requestEnterpriseReapply(userId, certName, pin, signPublicKey, encryptPublicKey, extra, this.entCallback);
        }
    }
}
