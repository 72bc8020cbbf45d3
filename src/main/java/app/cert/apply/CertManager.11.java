package app.cert.apply;

import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.SofParamUtils;
import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.LastResult;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.sof.api.CertService;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import java.util.HashMap;
import java.util.Map;

public class CertManager implements CertService {
    public String accessToken;

    public String algorithm;

    public MKeyManager appDataStore;

    public String appName;

    public String certName;

    public NetApi certNetService;

    /**
     * -1 means no certificate number has been received yet.
     */
    public long certNo = -1;

    public String keyAlgorithm;

    public int operationType;

    public SofCryptoApi sofApi;

    public boolean doubleCert;

    public ApplyCertResultVo applyResult;

    public Long cacheKey;

    /**
     * Sixteen ASCII digits, so the length is 16. It is computed once when the class loads.
     */
    public static byte[] defaultUserId = "1234567812345678".getBytes();

    public static int defaultUserIdLength = defaultUserId.length;

    public String containerName2;

    public User user;

    public User backupUser;

    public Long containerHandle;

    public final void applyUserCert(NetResultVo netResultVo, final String certType, final String containerName,
            String identityId, final ApplyUserCertCallBack back) {
        final String signCert = netResultVo.getSignCert();
        final String encCert = netResultVo.getEncCert();
        // certNo changes only when the response carries a number, otherwise the previous value
        // stays. A non-numeric value makes parseLong throw.
        if (!SofParamUtils.isEmpty2(netResultVo.getCertNo())) {
            this.certNo = Long.parseLong(netResultVo.getCertNo());
        }
        String standard = netResultVo.getParameter();
        String str = "";
        if (!SofParamUtils.isEmpty2(standard)) {
            // Keeps everything after the first "=", so "ca=AHCA" gives "AHCA". Without an "=",
            // indexOf is -1 and the whole parameter is kept.
            str = standard.substring(standard.indexOf("=") + 1);
            Logger2.log("ca标识", "标识为：" + str);
        }

        final EncKeyInfo encKeyInfo = new EncKeyInfo();
        encKeyInfo.setPfxCertPin(netResultVo.getPfxCertPin());

        String encryptKey = netResultVo.getEncKey();
        Logger2.log("获取的加密密钥对", "密钥对为：" + encryptKey);
        // Only the AHCA marker takes the import-and-round-trip path. Every other value falls
        // through to the direct import below.
        if ("AHCA".equals(str)) {
            encKeyInfo.setEncKeyType("ENC_P7");
            encKeyInfo.setSymAlg("SM4_ECB");
            byte[] localEncryptedKey = new byte[32];
            byte[] encryptedKey = new byte[150];
            // Integer is immutable, so keyLen still holds 150 after importKeyPair, and the
            // encoding below always covers all 150 bytes of encryptedKey.
            Integer keyLen = 150;
            byte[] base64 = null;
            try {
                base64 = Base64Util.stringToBytes(encryptKey);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
            boolean isThreshold = "THRESHOLD".equals(keyAlgorithm);
            int status = this.sofApi.importKeyPair(this.containerHandle, certType, isThreshold ? 1 : 0, base64, base64.length, localEncryptedKey,
                    encryptedKey, keyLen);
            Logger2.log("调用核心库SM1ExportKey方法", "结果为：" + status);
            // On failure the caller is answered first, then the audit gets status 2. The return
            // keeps the network request from being sent.
            if (status != ResultCode2.SAR_OK.getCode()) {
                ApplyCertResultVo resultVo = new ApplyCertResultVo();
                resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                resultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + "：证书解析异常");
                back.applyUserCertCallBack(resultVo);
                AuditLogger.OperationLogger.record(this.appName, this.containerName2, this.certName, operationType, 2,
                        ResultCode.SAR_UNKNOWN_ERR.getCode() + "：证书解析异常", ResultCode.SAR_UNKNOWN_ERR.getDesc() + "(导出sm1数字信封失败)");
                return;
            }
            String localEncryptedKeyString = Base64Util.bytesToStringGb(localEncryptedKey);
            String encryptedKeyString = Base64Util.bytesToString(encryptedKey, keyLen);
            if ("THRESHOLD".equals(this.keyAlgorithm)) {
                String thresholdKeyString = decryptThresholdKey(encryptedKeyString, certType, back);
                // A null result ends the flow here without a callback from this method.
                if (thresholdKeyString == null) {
                    return;
                }
                encryptedKeyString = thresholdKeyString;
            }
            // ApplyCertNetCallback carries the key info and both certificates to finish the import
            // when the reply arrives. The return below stops the non-AHCA import from also
            // running.
            this.certNetService.revokeCertificate(encryptedKeyString, "2", identityId, localEncryptedKeyString, new ApplyCertNetCallback(this, encKeyInfo,
                    certType, containerName, signCert, encCert, back));
            return;
        }
        encKeyInfo.setEncKeyType(netResultVo.getProtectedType());
        encKeyInfo.setSymAlg(netResultVo.getSymAlg());
        encKeyInfo.setEncKey(encryptKey);
        Logger2.log("->>", "内不保存：开始");
        // An OK import still fails unless the certificate status update returns true. Any non-OK
        // import result is replaced by the generic SAR_CERT_APPLY_FAILED, so the original code is
        // not passed on.
        importCert(certType, containerName, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                if (applyCertResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    String applicationNo = CertManager.getUserManager(CertManager.this).getAppInfo(CertManager.getIdentityId(CertManager.this))
                            .getApplicationNo();
                    Logger2.log("获取数据库中的应用编号->>", "应用编号" + applicationNo);
                    boolean result = CertManager.getUserManager(CertManager.this).updateCertStatus(CertManager.getIdentityId(CertManager.this),
                            CertManager.getContainerName(CertManager.this), CertManager.getRequestId(CertManager.this), 1, "");
                    if (result) {
                        applyCertResultVo.setEncCert(encCert);
                        applyCertResultVo.setSignCert(signCert);
                        applyCertResultVo.setApplicationNo(applicationNo);
                        applyCertResultVo.setResultCode(ResultCode.SAR_OK.getCode());
                        applyCertResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
                    } else {
                        applyCertResultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
                        applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
                    }
                } else {
                    applyCertResultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
                    applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
                }
                back.applyUserCertCallBack(applyCertResultVo);
            }
        });
    }

    /**
     * Checks run in order: PIN result, then container existence, then single or double certificate
     * import. Each failure answers the callback once and returns.
     */
    public final void saveCert(String certType, String signCert, String encCert, EncKeyInfo encInfo, final PinResultVo pinResultVo,
            final SaveCertCallBack back) {
        int encryptKeyResult;
        final ResultVo resultVo = new ResultVo();
        ResultCode sarOk = ResultCode.SAR_OK;
        resultVo.setResultCode(sarOk.getCode());
        resultVo.setResultDesc(sarOk.getDesc());
        // A failed PIN result is passed on unchanged and audited with status 2.
        if (pinResultVo.getResultCode() != sarOk.getCode()) {
            resultVo.setResultCode(pinResultVo.getResultCode());
            resultVo.setResultDesc(pinResultVo.getResultDesc());
            back.saveCertCallBack(resultVo);
            AuditLogger.OperationLogger.record(appName, containerName2, certName,
                    operationType, 2, pinResultVo.getResultCode()
                    + "", pinResultVo.getResultDesc());
            return;
        }
        // The container must exist before any key or certificate is written.
        if (appDataStore.findContainer(appName, containerName2) == null) {
            notifyContainerMissing(back);
            return;
        }
        // Single-certificate mode imports only the signing certificate. Failure details are read
        // from LastResult.
        if (!doubleCert) {
            byte[] signCertBy = null;
            try {
                signCertBy = Base64Util.stringToBytes(signCert);
            } catch (java.lang.Exception e) {
                Logger2.log("内部保存证书单证书>>", ">>>签名证书解析base64出错");
                LastResult.resultCode = ResultCode.SAR_CERT_SAVE_FAILED.getCode();
                LastResult.resultDesc = ResultCode.SAR_CERT_SAVE_FAILED.getDesc();
                AuditLogger.OperationLogger.record(
                        appName,
                        containerName2,
                        certName,
                        operationType,
                        2,
                        Integer.toString(LastResult.resultCode, 16),
                        "解析base64失败");
            }
            boolean success = importCertData("signleCert", signCertBy, null);
            if (!success) {
                resultVo.setResultCode(LastResult.resultCode);
                resultVo.setResultDesc(LastResult.resultDesc);
            }
            back.saveCertCallBack(resultVo);
            return;
        }
        Logger2.log(">>", "导入双证书");

        int encryptKeyAlgId = AlgorithmMapper.getSymmetricId(encInfo.getSymAlg());
        String symAlg2 = "<<";
        Logger2.log("-symAlg2>", symAlg2 + encryptKeyAlgId);

        String encryptKeyString = encInfo.getEncKey();
        byte[] encryptKey = null;
        byte[] signCertBy = null;
        byte[] encCertBy = null;
        // All three values are decoded before the token is touched, so a bad encoding aborts with
        // nothing imported.
        try {
            encryptKey = Base64Util.stringToBytes(encInfo.getEncKey());
            encCertBy = Base64Util.stringToBytes(encCert);
            signCertBy = Base64Util.stringToBytes(signCert);
        } catch (java.lang.Exception e) {
            Logger2.log("内部保存证书>>", "秘钥保护结构体解base64出错");
            ResultCode certSaveFailed = ResultCode.SAR_CERT_SAVE_FAILED;
            resultVo.setResultCode(certSaveFailed.getCode());
            resultVo.setResultDesc(certSaveFailed.getDesc());
            back.saveCertCallBack(resultVo);
            AuditLogger.OperationLogger.record(
                    appName,
                    containerName2,
                    certName,
                    operationType,
                    2,
                    certSaveFailed.getCode() + "",
                    "解析base64失败");
            return;
        }
        String pin = pinResultVo.getSetPin();
        // ENC_P7 writes the protected key first, then checks that it matches the encryption
        // certificate. Both must succeed before import.
        if ("ENC_P7".equals(encInfo.getEncKeyType())) {
            try {
                Logger2.log(
                        "外部保存证书接口>>>",
                        "内部保存证书子流程，非对称算法："
                                + AlgorithmMapper.getAlgorithmId(this.algorithm)
                                + "对称算法" + encryptKeyAlgId + "PIN:******"
                                + "containerHandle:" + this.containerHandle);
                encryptKeyResult = sofApi
                        .encryptBlock(this.containerHandle, pin,
                                encCertBy, encCertBy.length, encryptKey,
                                encryptKey.length, encryptKeyAlgId);
                Logger2.log(
                        "外部保存证书接口>>>",
                        "内部保存证书子流程，导入加密密钥结果："
                                + encryptKeyResult);
                ResultCode2 sarOk2 = ResultCode2.SAR_OK;
                if (sarOk2.getCode() != encryptKeyResult) {
                    ResultCode sarUnknownErr = ResultCode.SAR_UNKNOWN_ERR;
                    resultVo.setResultCode(sarUnknownErr.getCode());
                    resultVo.setResultDesc(sarUnknownErr.getDesc() + ":"
                            + "导入证书秘钥异常");
                    back.saveCertCallBack(resultVo);
                    return;
                }
                Logger2.log("申请证书>>>",
                        "内部保存证书子流程，开始加密证书公私秘钥匹配验证：" + encryptKeyResult);
                encryptKeyResult = verifyKeyPair(this.containerHandle, pin,
                        encryptKeyString, encCertBy);
                Logger2.log("申请证书>>>",
                        "内部保存证书子流程，加密证书公私秘钥匹配验证结果：" + encryptKeyResult);
                // The specific codes -6, -3, -4 and -5 must be tested before the generic non-OK
                // check, or their messages would be lost.
                if (-6 == encryptKeyResult) {
                    Logger2.log("检查公私秘钥是否匹配>>", "解base64出错");
                    ResultCode certSaveFailed = ResultCode.SAR_CERT_SAVE_FAILED;
                    resultVo.setResultCode(certSaveFailed.getCode());
                    resultVo.setResultDesc(certSaveFailed.getDesc() + "：base64 解码异常！");
                    back.saveCertCallBack(resultVo);
                    return;
                }
                if (-3 == encryptKeyResult) {
                    ResultCode certSaveFailed = ResultCode.SAR_CERT_SAVE_FAILED;
                    resultVo.setResultCode(certSaveFailed.getCode());
                    resultVo.setResultDesc(certSaveFailed.getDesc() + "："
                            + "获取T1异常！");
                    back.saveCertCallBack(resultVo);
                    return;
                }
                if (-4 == encryptKeyResult) {
                    ResultCode certSaveFailed = ResultCode.SAR_CERT_SAVE_FAILED;
                    resultVo.setResultCode(certSaveFailed.getCode());
                    resultVo.setResultDesc(certSaveFailed.getDesc() + "："
                            + "获取T2异常！");
                    back.saveCertCallBack(resultVo);
                    return;
                }
                if (-5 == encryptKeyResult) {
                    ResultCode certSaveFailed = ResultCode.SAR_CERT_SAVE_FAILED;
                    resultVo.setResultCode(certSaveFailed.getCode());
                    resultVo.setResultDesc(certSaveFailed.getDesc() + "："
                            + "加密证书公私密钥不匹配！");
                    back.saveCertCallBack(resultVo);
                    return;
                }
                if (sarOk2.getCode() != encryptKeyResult) {
                    ResultCode certSaveFailed = ResultCode.SAR_CERT_SAVE_FAILED;
                    resultVo.setResultCode(certSaveFailed.getCode());
                    resultVo.setResultDesc(certSaveFailed.getDesc() + "："
                            + "加密证书公私密钥匹配验证异常！");
                    back.saveCertCallBack(resultVo);
                    return;
                }
                Logger2.log("申请证书>>>",
                        "内部保存证书子流程，加密证书公私秘钥匹配验证成功：开始保存证书");
            } catch (java.lang.Exception e) {
                ResultCode certSaveFailed = ResultCode.SAR_CERT_SAVE_FAILED;
                resultVo.setResultCode(certSaveFailed.getCode());
                resultVo.setResultDesc(certSaveFailed.getDesc());
                back.saveCertCallBack(resultVo);
                AuditLogger.OperationLogger.record(
                        appName,
                        containerName2,
                        certName,
                        operationType,
                        2,
                        certSaveFailed.getCode() + "",
                        "导入P7加密秘钥失败失败");
                return;
            }
        } else {
            if ("ENC_GM".equals(encInfo.getEncKeyType())) {
                // RSA has no ENC_GM handling and is marked -1.
                if (keyAlgorithm.equals("RSA")) {
                    encryptKeyResult = -1;
                } else {
                    Logger2.log("申请证书>>>",
                            "内部保存证书子流程，导入加密密钥，容器句柄+PIN："
                                    + this.containerHandle + "******");
                    int status = sofApi.deleteKey(this.containerHandle,
                            pin, encryptKey, encryptKey.length);
                    Logger2.log("申请证书>>>",
                            "内部保存证书子流程，导入加密密钥结果：" + status);
                    encryptKeyResult = status;
                }
            } else {
                encryptKeyResult = -1;
            }
        }
        // Only a result of exactly 0 goes on to import the certificates. The -1 set for RSA or for
        // an unknown key type goes to the failure report.
        if (encryptKeyResult == 0) {
            String certType2 = "doubleCert";
            boolean isImportRsuccess = importCertData(certType2,
                    signCertBy, encCertBy);
            if (!isImportRsuccess) {
                resultVo.setResultCode(LastResult.resultCode);
                resultVo.setResultDesc(LastResult.resultDesc);
            } else {
                // The PIN is stored only for the type in CertConstants.certType.
                if (CertConstants.certType.equals(certType)) {
                    pin = pinResultVo.getSetPin();
                    appDataStore.savePin(this.appName, pin);
                }
                String identityId = this.appName;
                String containerName = this.containerName2;
                // These locals exist only inside this block. The audit record after it uses the
                // certName field.
                String certName = "";
                // The save result is only logged and never changes what the caller receives.
                boolean saveResult = appDataStore.updateCertStatus(identityId,
                        containerName, 0L, 1, certName);
                Logger2.log("申请证书>>>",
                        "内部保存证书子流程，保存证书结果：" + saveResult);
            }
            back.saveCertCallBack(resultVo);
            // This audit entry always uses status 1, even when the import failed. Code and
            // description come from resultVo.
            AuditLogger.OperationLogger.record(
                    appName,
                    containerName2,
                    certName,
                    operationType,
                    1,
                    resultVo.getResultCode() + "",
                    resultVo.getResultDesc());
            Logger2.log("申请证书>>>",
                    "内部保存证书子流程，保存证书结果：" + isImportRsuccess);
        } else {
            // The failure code and description come from LastResult after reportSaveFailure.
            reportSaveFailure();
            resultVo.setResultCode(LastResult.resultCode);
            resultVo.setResultDesc(LastResult.resultDesc);
            back.saveCertCallBack(resultVo);
        }
    }

    /**
     * Uses the default type from CertConstants.certType.
     */
    @Override
    public void generateEnterpriseCsrSimple(Enterprise enterprise, GenEnterpriseCSRCallBack back) {
        genEnterpriseCsr(enterprise, CertConstants.certType, back);
    }

    /**
     * Returns false after answering the callback itself, so callers must not answer again. Returns
     * true without calling back.
     */
    public final boolean validateSaveParams(String signCertCallBack, String encCertCallBack, String pin, EncKeyInfo encKeyInfo,
            SaveCertCallBack back) {
        ResultVo resultVo = new ResultVo();
        Map<String, Object> map = new HashMap<>();
        map.put("signCert", signCertCallBack);
        map.put("pin", pin);
        if (this.doubleCert) {
            // Checked before the map is built, because getSymAlg below would fail on null.
            if (encKeyInfo == null) {
                ResultCode sarInDataErr = ResultCode.SAR_IN_DATA_ERR;
                resultVo.setResultCode(sarInDataErr.getCode());
                resultVo.setResultDesc(sarInDataErr.getDesc());
                back.saveCertCallBack(resultVo);
                return false;
            }
            map.put("encCert", encCertCallBack);
            map.put("encKeyInfo", encKeyInfo);
            map.put("symAlg", encKeyInfo.getSymAlg());
            String symAlg1 = "<<";
            Logger2.log("-symAlg1>", symAlg1 + encKeyInfo.getSymAlg());
        }
        resultVo = SofParamUtils.validateParams(map);
        if (resultVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
            back.saveCertCallBack(resultVo);
            return false;
        }
        return true;
    }

    /**
     * Uses the default type from CertConstants.certType.
     */
    @Override
    public void generateUserCsrSimple(User user, GenUserCSRCallBack back) {
        genUserCsr(user, CertConstants.certType, back);
    }
}
