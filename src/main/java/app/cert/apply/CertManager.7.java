package app.cert.apply;

import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.sof.api.CertService;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import java.util.Arrays;
import java.util.UUID;

/**
 * 证书管理类,实现:申请证书，补办证书，生成CSR，保存证书信息到Key，导出签名证书和交换证书
 */
public class CertManager implements CertService {

    /**
     * A single static dialog is shared by all instances, so one instance can close a dialog opened
     * by another.
     */
    public static RoundProcessDialog dialog = new RoundProcessDialog();
    /**
     * A fixed 16-byte ASCII value; defalutUserIdLength is therefore 16.
     */
    public static byte[] defalutUserId = "1234567812345678".getBytes();
    public static int defalutUserIdLength = defalutUserId.length;

    public int operationType;
    public int certFlag;
    public User user;
    public ApplyCertResultVo applyResult;
    public String appName;
    public String containerName2;
    public String certName;
    public String certApplyNo;
    public Long appHandle;
    public Long containerHandle;
    public String algorithm;
    public int certStatus;
    public String keyAlgorithm;
    public int algorithmType;
    public Long keyHandle;
    public String accessToken;
    public String certSerialNo;
    public Enterprise enterprise;
    public GenCSRResultVo csrResult;
    public SofCryptoApi sofApi;
    public NetApi certNetService;

    // 生成公私钥：门限算法先向服务端获取部分公钥，其余算法走异步任务
    public final void generateKeyPair(String subject, String pin, String setPin, GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
        Logger2.log("-进入方法->", "进入生成公私钥方法");
        Logger2.log("algorithm>", algorithm + "");
        String alg = AlgorithmMapper.getAsymmetricName(algorithm);
        Logger2.log("alg>", alg + ".....");
        // Long is immutable, so the same handle value passed to moveKey is the one stored in
        // containerHandle once moveKey succeeds.
        Long handle = 300L;
        Logger2.log("alg>", appHandle + "....." + containerName2 + "...." + handle);
        int genResult = sofApi.moveKey(appHandle, containerName2, handle);
        Logger2.log("->", genResult + "....");
        Logger2.log("->", handle + "....");
        // The failure path fills the shared csrResult object, so later reports overwrite these
        // fields. If the user callback is null the enterprise callback is called, so at least one
        // of the two must be non-null.
        if (genResult != ResultCode2.SAR_OK.getCode()) {
            GenCSRResultVo genCSRResultVo = csrResult;
            genCSRResultVo.setResultCode(ResultCode.SAR_CSR_GEN_FAILED.getCode());
            genCSRResultVo.setResultDesc(ResultCode.SAR_CSR_GEN_FAILED.getDescription());
            if (genUserCSRCallBack != null) {
                genUserCSRCallBack.genUserCSRCallBack(genCSRResultVo);
            } else {
                genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(genCSRResultVo);
            }
            AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                    ResultCode.SAR_CSR_GEN_FAILED.getCode() + "", ResultCode.SAR_CSR_GEN_FAILED.getDescription());
        } else {
            // Store the handle before either branch, because the threshold callbacks and later
            // steps read containerHandle from the instance.
            containerHandle = handle;
            if ("THRESHOLD".equals(alg)) {
                Logger2.log("生成CSR-生成公钥>", "3");
                algorithmType = 3;
                // A fresh 32-character id each call: the 36-character UUID text minus its four
                // hyphens.
                String thresholdNo = UUID.randomUUID().toString().replaceAll("-", "");
                // The callbacks run later and read fields through the access helpers, so they see
                // field values as they are at callback time, not at the time of this call.
                certNetService.unbindDevice(containerName2, appName, certSerialNo, pin, thresholdNo, new NetResultCallBack() {
                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {
                        try {
                            byte[] keyBytes = Base64Util.stringToBytes(netResultVo.getP1());
                            byte[] bytes = new byte[1024];
                            Integer len = 300;
                            // The server's part key P1 arrives Base64-encoded and is decoded
                            // first; the key pair is written into the 1024-byte buffer.
                            int pkiCode = accessSofApi(CertManager.this).genThresholdKeyPair(handle, pin, keyBytes, keyBytes.length, bytes, len);
                            accessGenerateUserCsr(CertManager.this, pkiCode, subject, pin, setPin, thresholdNo, bytes, len, genUserCSRCallBack, genEnterpriseCSRCallBack);
                        } catch (Exception e) {
                            ResultVo resultVo = accessCsrResult(CertManager.this);
                            resultVo.setResultCode(ResultCode.SAR_CSR_GEN_FAILED.getCode());
                            accessCsrResult(CertManager.this).setResultDesc(ResultCode.SAR_CSR_GEN_FAILED.getDescription());
                            if (genUserCSRCallBack != null) {
                                genUserCSRCallBack.genUserCSRCallBack(accessCsrResult(CertManager.this));
                            } else {
                                genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(accessCsrResult(CertManager.this));
                            }
                            AuditLogger.OperationLogger.record(accessAppName(CertManager.this), accessContainerName(CertManager.this),
                                    accessCertName(CertManager.this), accessOperationType(CertManager.this), 2,
                                    ResultCode.SAR_CSR_GEN_FAILED.getCode() + "", ResultCode.SAR_CSR_GEN_FAILED.getDescription());
                        }
                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                        accessCsrResult(CertManager.this).setResultCode(resultVo.getResultCode());
                        accessCsrResult(CertManager.this).setResultDesc(resultVo.getResultDesc());
                        if (genUserCSRCallBack != null) {
                            genUserCSRCallBack.genUserCSRCallBack(accessCsrResult(CertManager.this));
                        } else {
                            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(accessCsrResult(CertManager.this));
                        }
                        AuditLogger.OperationLogger.record(accessAppName(CertManager.this), accessContainerName(CertManager.this),
                                accessCertName(CertManager.this), accessOperationType(CertManager.this), 2,
                                resultVo.getResultCode() + "", resultVo.getResultDesc());
                    }
                });
            } else {
                // Non-threshold algorithms skip the server round trip and leave key and CSR work
                // to the async task.
                CertAsyncTask certAsyncTask = new CertAsyncTask("GEN_CSR", alg, pin, setPin, subject, "");
                certAsyncTask.setCsrCallbacks(genEnterpriseCSRCallBack, genUserCSRCallBack);
                certAsyncTask.execute();
            }

        }
    }

    @Override
    public void reApplyUserCert(User user, String pin, String certType, String pinType, ReApplyUserCertCallBack reApplyUserCertCallBack) {
        // The pin is passed per call and is not cached.
        Logger2.log(">>", "补办传pin不缓存");
        operationType = OperationType.REAPPLY_USER_CERT;
        reApplyCert(certType, user, null, pin, pinType, reApplyUserCertCallBack, null);
    }

    // 生成公私钥后续处理：上报用户或企业信息后生成CSR
    public final void generateUserCsr(int pkiCode, String subject, String pin, String setPin, String thresholdNo, byte[] keyBytes, Integer len, GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
        // Only pkiCode 0 continues. The user callback takes priority; the enterprise branch runs
        // only when the user callback is null, and with both null nothing is reported.
        if (pkiCode == 0) {
            if (genUserCSRCallBack != null) {
                Logger2.log("genKeyPair>>", "user:" + user.toString());
                // String concatenation sends a null certApplyNo as the text "null".
                certNetService.modifyUser(user, containerName2, algorithmType, certSerialNo, appName, accessToken, certApplyNo + "",
                        certFlag, new NetResultCallBack() {
                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {
                        Logger2.log("-netResultVo>", netResultVo.getCertNo());

                        accessGenCsrWithSerial(CertManager.this, subject, pin, setPin, thresholdNo, keyBytes, len, genUserCSRCallBack, genEnterpriseCSRCallBack);

                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        // A new result object is built here instead of the shared csrResult, so
                        // this report does not change csrResult.
                        GenCSRResultVo genCSRResultVo = new GenCSRResultVo();
                        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                        genCSRResultVo.setResultCode(resultVo.getResultCode());
                        genCSRResultVo.setResultDesc(resultVo.getResultDesc());
                        genUserCSRCallBack.genUserCSRCallBack(genCSRResultVo);
                        AuditLogger.OperationLogger.record(accessAppName(CertManager.this), accessContainerName(CertManager.this),
                                accessCertName(CertManager.this), accessOperationType(CertManager.this), 2,
                                resultVo.getResultCode() + "", resultVo.getResultDesc());
                    }
                });
            } else if (genEnterpriseCSRCallBack != null) {
                certNetService.createEnterprise(enterprise, containerName2, algorithmType, certSerialNo, appName, accessToken,
                        certApplyNo + "", certFlag, new NetResultCallBack() {

                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {

                        Logger2.log("subject>", subject + "....");
                        Logger2.log("pin>", "***....");
                        Logger2.log("pinType>", setPin + "....");
                        Logger2.log("thresholdNo>", thresholdNo + "....");
                        Logger2.log("pubKeyBlob>", keyBytes + "....");
                        accessGenCsrWithSerial(CertManager.this, subject, pin, setPin, thresholdNo, keyBytes, len, genUserCSRCallBack, genEnterpriseCSRCallBack);

                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        GenCSRResultVo genCSRResultVo = new GenCSRResultVo();
                        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                        genCSRResultVo.setResultCode(resultVo.getResultCode());
                        genCSRResultVo.setResultDesc(resultVo.getResultDesc());
                        genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(genCSRResultVo);
                        AuditLogger.OperationLogger.record(accessAppName(CertManager.this), accessContainerName(CertManager.this),
                                accessCertName(CertManager.this), accessOperationType(CertManager.this), 2,
                                resultVo.getResultCode() + "", resultVo.getResultDesc());
                    }
                });
            }

        } else {
            // Unlike the success path, every non-null callback is notified here, so a caller
            // passing both gets two reports.
            GenCSRResultVo genCsrResultVo = csrResult;
            genCsrResultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            genCsrResultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDescription() + ":生成用户csr");
            if (genUserCSRCallBack != null) {
                genUserCSRCallBack.genUserCSRCallBack(genCsrResultVo);
            }
            if (genEnterpriseCSRCallBack != null) {
                genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(genCsrResultVo);
            }
            AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                    ResultCode.SAR_UNKNOWN_ERR.getCode() + "", ResultCode.SAR_UNKNOWN_ERR.getDescription() + ":生成用户csr");
        }
    }

    @Override
    public void saveExChangeCert(String pin, String certificate, EncKeyInfo encKeyInfo, String certId, SaveCertCallBack saveCertCallBack) {
        operationType = OperationType.SAVE_CERT;
        // keyAlgorithm is set before validation, so it changes even when validation rejects the
        // call.
        keyAlgorithm = AlgorithmMapper.getAlgorithmId(algorithm) + "";
        // The save runs only when validateSaveParams returns true.
        if (validateSaveParams(pin, certificate, CertConstants.EXCHANGE_CERT_TYPE, encKeyInfo, saveCertCallBack)) {
            savePinAndCert(pin, certificate, CertConstants.EXCHANGE_CERT_TYPE, encKeyInfo, saveCertCallBack);
        }
    }

    // SM2门限算法申请证书：签名或交换证书申请结束后关闭进度框
    public final void applySm2ThresholdCert(String certType, PinResultVo pinResultVo, String applyParam,
            ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack, ApplyUserCertCallBack applyUserCertCallBack) {
        // Each apply call gets its own 32-character threshold id, the UUID with its hyphens
        // removed.
        String thresholdNo = UUID.randomUUID().toString().replace("-", "");
        String setPin = pinResultVo.getSetPin();
        Logger2.log("申请证书>>>", "SM2门限获取PIN>>" + "***");
        Logger2.log("申请证书>>>", "组织申请部分公钥请求");
        if (applyEnterpriseCertCallBack != null) {
            // The wrapper closes the progress dialog only for sign or exchange certificate types,
            // then forwards the result. The enterprise callback wins when both are given; with
            // neither, no request is sent.
            requestThresholdPartKey(certType, setPin, thresholdNo, applyParam, new ApplyEnterpriseCertCallBack() {
                @Override
                public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    if (CertConstants.SIGN_CERT_TYPE.equals(certType) || CertConstants.EXCHANGE_CERT_TYPE.equals(certType)) {
                        hideProgressDialog(accessContext(CertManager.this));
                    }
                    applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyCertResultVo);
                }
            }, applyUserCertCallBack, null);
        } else if (applyUserCertCallBack != null) {
            requestThresholdPartKey(certType, setPin, thresholdNo, applyParam, applyEnterpriseCertCallBack, new ApplyUserCertCallBack() {
                @Override
                public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    if (CertConstants.SIGN_CERT_TYPE.equals(certType) || CertConstants.EXCHANGE_CERT_TYPE.equals(certType)) {
                        hideProgressDialog(accessContext(CertManager.this));
                    }
                    applyUserCertCallBack.applyUserCertCallBack(applyCertResultVo);
                }
            }, null);
        }
    }

    @Override
    public String exportExChangeUserCert() {
        operationType = OperationType.EXPORT_EXCHANGE_CERT;
        // The flag is false for the exchange certificate and true for exportUserCert.
        return exportCertificate(false);
    }

    @Override
    public String exportUserCert() {
        operationType = OperationType.EXPORT_USER_CERT;
        return exportCertificate(true);
    }

    @Override
    public void saveSignCert(String pin, String certificate, EncKeyInfo encKeyInfo, String certId, SaveCertCallBack saveCertCallBack) {
        operationType = OperationType.SAVE_CERT;
        keyAlgorithm = AlgorithmMapper.getAlgorithmId(algorithm) + "";
        if (validateSaveParams(pin, certificate, CertConstants.SIGN_CERT_TYPE, encKeyInfo, saveCertCallBack)) {
            savePinAndCert(pin, certificate, CertConstants.SIGN_CERT_TYPE, encKeyInfo, saveCertCallBack);
        }
    }

    // 门限算法：获取服务端部分公钥，生成密钥对后申请证书或更新证书
    public final void requestThresholdPartKey(String certType, String pin, String thresholdNo, String applyParam,
            ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack, ApplyUserCertCallBack applyUserCertCallBack,
            UpdateCertCallBack updateCertCallBack) {
        // Only the first non-null callback is notified, in the order enterprise, user, update.
        // This order is also why an update call must pass both apply callbacks as null.
        certNetService.unbindDevice(containerName2, appName, certSerialNo, pin, thresholdNo, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                accessApplyResult(CertManager.this).setResultCode(resultVo.getResultCode());
                accessApplyResult(CertManager.this).setResultDesc(resultVo.getResultDesc());
                if (applyEnterpriseCertCallBack != null) {
                    applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(accessApplyResult(CertManager.this));
                    return;
                }
                if (applyUserCertCallBack != null) {
                    applyUserCertCallBack.applyUserCertCallBack(accessApplyResult(CertManager.this));
                    return;
                }
                if (updateCertCallBack != null) {
                    updateCertCallBack.updateCertCallBack(accessApplyResult(CertManager.this));
                }
            }

            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                Logger2.log("申请证书>>>", "SM2门限部分公钥p1>>" + netResultVo.getP1());
                byte[] keyBytes;
                try {
                    // P1 comes Base64-encoded from the server, and a decoding failure is reported
                    // as a certificate apply failure.
                    keyBytes = Base64Util.stringToBytes(netResultVo.getP1());
                } catch (Exception e) {
                    ResultVo resultVo = accessApplyResult(CertManager.this);
                    resultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
                    accessApplyResult(CertManager.this).setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
                    if (applyEnterpriseCertCallBack != null) {
                        applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(accessApplyResult(CertManager.this));
                        return;
                    }
                    if (applyUserCertCallBack != null) {
                        applyUserCertCallBack.applyUserCertCallBack(accessApplyResult(CertManager.this));
                        return;
                    }
                    if (updateCertCallBack != null) {
                        updateCertCallBack.updateCertCallBack(accessApplyResult(CertManager.this));
                        return;
                    }
                    keyBytes = null;
                }
                Logger2.log("门限算法申请证书>>>", "门限算法唯一标识thresholdNo>>>" + thresholdNo);
                // The threshold id is saved with the container before key generation, so it is
                // stored even if generation fails.
                accessMKeyManager(CertManager.this).saveContainerInfo(accessAppName(CertManager.this),
                        accessContainerName(CertManager.this), -1L, -1, thresholdNo);
                // This is a 300-byte output buffer, and len starts at 237. The same len is later
                // used to encode pubKeyBytes and is passed on to the update path.
                byte[] pubKeyBytes = new byte[300];
                Integer len = new Integer(237);
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对pin>>" + "***");
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对p1>>" + Arrays.toString(keyBytes));
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对p1Len>>" + keyBytes.length);
                Logger2.log("申请证书>>>", "SM2门限容器句柄>>" + accessContainerHandle(CertManager.this));
                int pkiCode = accessSofApi(CertManager.this).genThresholdKeyPair(accessContainerHandle(CertManager.this), pin,
                        keyBytes, keyBytes.length, pubKeyBytes, len);
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对结果>>" + pkiCode);
                // pkiCode 0 means the key pair was generated.
                if (pkiCode == 0) {
                    String publicKey = Base64Util.bytesToString(pubKeyBytes, len);
                    Logger2.log("申请证书>>>", "SM2门限公钥>>" + publicKey);
                    // The update path runs only when both apply callbacks are null; an apply
                    // callback always takes precedence.
                    if (applyEnterpriseCertCallBack == null && applyUserCertCallBack == null) {
                        if (updateCertCallBack != null) {
                            accessUpdateCertWithPubKey(CertManager.this, pin, certType, pubKeyBytes, len, applyParam, updateCertCallBack);
                        }
                    } else {
                        Logger2.log("申请证书>>>", "SM2门限申请证书pin>>" + "***");
                        // The enterprise and user fields are read now, when the server replies, so
                        // a change made after the request was sent is what gets submitted.
                        Enterprise currentEnterprise = accessEnterprise(CertManager.this);
                        accessApplyCertWithPubKey(CertManager.this, currentEnterprise, accessUser(CertManager.this), pin, certType,
                                publicKey, accessContainerName(CertManager.this), accessAlgorithmType(CertManager.this),
                                accessCertStatus(CertManager.this), accessCertSerialNo(CertManager.this),
                                accessAppName(CertManager.this), accessAccessToken(CertManager.this),
                                accessCertApplyNo(CertManager.this), accessCertFlag(CertManager.this), applyParam,
                                applyEnterpriseCertCallBack, applyUserCertCallBack);
                    }
                } else {
                    ResultVo resultVo = accessApplyResult(CertManager.this);
                    resultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
                    accessApplyResult(CertManager.this).setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
                    if (applyEnterpriseCertCallBack != null) {
                        applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(accessApplyResult(CertManager.this));
                        return;
                    }
                    if (applyUserCertCallBack != null) {
                        applyUserCertCallBack.applyUserCertCallBack(accessApplyResult(CertManager.this));
                        return;
                    }
                    if (updateCertCallBack != null) {
                        updateCertCallBack.updateCertCallBack(accessApplyResult(CertManager.this));
                    }
                }
            }
        });
    }

    @Override
    public void applyUserCertByType(User user, String certName, int certStatus, String pin, ApplyUserCertCallBack applyUserCertCallBack) {
        // The fields are set before applyCert because the network callbacks read them later.
        // enterprise is cleared so that a value left from an earlier enterprise call is not sent
        // with a user application.
        this.user = user;
        this.enterprise = null;
        this.certStatus = certStatus;
        this.operationType = OperationType.APPLY_USER_CERT;
        applyCert(null, user, certName, pin, null, applyUserCertCallBack);

    }

    /**
     * The thresholdNo, pin and flags travel inside the callback object, so the reply is handled by
     * KeyPairCertNetCallback and not by this class.
     */
    public final void reApplyThresholdCert(boolean verifyFlag, String pin, int flag, String thresholdNo, ReApplyUserCertCallBack reApplyUserCertCallBack) {
        certNetService.unbindDevice(containerName2, appName, certSerialNo, pin, thresholdNo,
                new KeyPairCertNetCallback(reApplyUserCertCallBack, thresholdNo, pin, verifyFlag, flag));
    }
}
