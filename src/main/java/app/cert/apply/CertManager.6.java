package app.cert.apply;

import android.content.Context;
import app.sof.api.CertService;
import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.LastResult;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import java.util.HashMap;
import java.util.Map;

public class CertManager implements CertService {
    public static byte[] defaultKey = "1234567812345678".getBytes();
    public static int defaultKeyLength = defaultKey.length;
    public SofCryptoApi sofApi;
    public MKeyManager appDataStore;
    public NetApi certNetService;
    public Context context;
    public String appName;
    public String containerName2;
    public String certApplyNo;
    public String certSerialNo;
    public String certName;
    public User user;
    public String businessNo;
    public Long containerHandle;
    public Long appHandle;
    public String certSn;
    /**
     * Stays -1 until processDelayCert loads it from the container record.
     */
    public long certNo = -1L;
    public int delayMonth;
    public String keyAlgorithm;
    public int algorithmType;
    public int keyBits;
    public String algorithm;
    public Long cacheKey;
    public GenCSRResultVo csrResult;
    public ApplyCertResultVo applyResult;
    /**
     * When true, the next update-info CSR skips reopening the container and resets this to false.
     */
    public boolean firstPinSetFlag = false;
    public boolean doubleCert;
    public CertApi certParser;
    public int operationType;

    public final void createContainer(String pin, String signAlg, String csrFormat,
                                      GenUserCSRCallBack userCallback, GenEnterpriseCSRCallBack entCallback) {
        int res = sofApi.copyKey(appHandle, containerName2, containerHandle);
        // Success and "container already exists" both continue, so an existing container is
        // reused. Any other code reports SAR_UNKNOWN_ERR and stops before any container record is
        // saved.
        if (res != 0 && res != ResultCode2.SAR_CONTAINER_EXISTS.getCode()) {
            csrResult.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            csrResult.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + "：产生容器错误");
            // Exactly one callback is notified. The user callback is used if non-null; otherwise
            // the enterprise callback is used and must not be null.
            if (userCallback != null) {
                userCallback.genUserCSRCallBack(csrResult);
            } else {
                entCallback.genEnterpriseCSRCallBack(csrResult);
            }
            // 审计日志 (result type: 1 = success, 2 = failure)
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2, ResultCode.SAR_UNKNOWN_ERR.getCode() + "",
                    ResultCode.SAR_UNKNOWN_ERR.getDesc() + "：产生容器错误");
            return;
        }
        ContainerInfo containerInfo = new ContainerInfo();
        containerInfo.setAppName(this.appName);
        containerInfo.setContainerName(this.containerName2);
        containerInfo.setIsDouble(doubleCert ? 1 : 0);
        // The record is stored before keys exist. It is marked single or double from doubleCert
        // and as having no certificate yet.
        containerInfo.setIsCertExist(0);
        containerInfo.setCertApplyNo(this.certApplyNo);
        this.appDataStore.saveContainer(containerInfo);
        // Key generation starts only after the container record has been saved.
        generateKeyPair(pin, signAlg, csrFormat, userCallback, entCallback);
    }

    public final void generateCsr(String subjectDn,
                                  String pin,
                                  String appName,
                                  String signAlg,
                                  byte[] pbPublicKeyBlob,
                                  Integer ulPublicKeyBlobLen,
                                  GenUserCSRCallBack userCallback, GenEnterpriseCSRCallBack entCallback) {
        String csrAlg = AlgorithmMapper.getAsymmetricName(algorithm);
        int ulAlgId = AlgorithmMapper.getAlgorithmId(algorithm);
        // threshold keys use a fixed algorithm id
        if ("THRESHOLD".equals(csrAlg)) {
            ulAlgId = 131328;
        }
        String csr = certParser.sign(containerHandle, pin, 2, pbPublicKeyBlob,
                ulPublicKeyBlobLen,
                subjectDn,
                ulAlgId,
                0);
        // 产生CSR失败
        if (SofParamUtils.isEmpty2(csr)) {
            csrResult.setResultCode(ResultCode.SAR_CSR_GEN_FAILED.getCode());
            csrResult.setResultDesc(ResultCode.SAR_CSR_GEN_FAILED.getDesc());
            // Unlike createContainer, each non-null callback is notified here. If both are given,
            // both are notified; if neither is given, neither is.
            if (userCallback != null) {
                userCallback.genUserCSRCallBack(csrResult);
            }
            if (entCallback != null) {
                entCallback.genEnterpriseCSRCallBack(csrResult);
            }
            AuditLogger.record(this.appName, containerName2, certName, operationType,
                    2, ResultCode.SAR_CSR_GEN_FAILED.getCode() + "",
                    ResultCode.SAR_CSR_GEN_FAILED.getDesc());
        } else {
            // The app record for this.appName must exist, because getAppInfo's result is
            // dereferenced directly. Its application number goes back with the CSR.
            String applicationNo = appDataStore.getAppInfo(this.appName).getApplicationNo();
            Logger2.log("获取数据库中的应用编号->>", "应用编号" + applicationNo);
            csrResult.setResultCode(ResultCode.SAR_OK.getCode());
            csrResult.setResultDesc(ResultCode.SAR_OK.getDesc());
            csrResult.setCsr(csr);
            csrResult.setApplicationNo(applicationNo);
            // Only threshold keys get an access configuration stored, and only after the CSR
            // succeeded.
            if ("THRESHOLD".equals(csrAlg)) {
                appDataStore.configureAccess(this.appName, this.containerName2, -1L, -1, signAlg);
            }
            if (userCallback != null) {
                Logger2.log("->", "生成用户csr回调");
                // user must be set whenever a user callback is passed, since toString is called on
                // it.
                Logger2.log("genKeyPair>>", "user:" + user.toString());
                userCallback.genUserCSRCallBack(csrResult);
            }
            if (entCallback != null) {
                entCallback.genEnterpriseCSRCallBack(csrResult);
            }
            // This compares the appName parameter, not the field; the update-info flow passes
            // CertConstants.UPDATE_INFO here. A set firstPinSetFlag suppresses exactly one
            // container reopen and is then cleared.
            if (CertConstants.UPDATE_INFO.equals(appName)) {
                if (!firstPinSetFlag) {
                    this.appDataStore.openContainer(this.appName, pin);
                } else {
                    firstPinSetFlag = false;
                }
            }
            AuditLogger.record(this.appName, containerName2, certName, operationType,
                    1, ResultCode.SAR_OK.getCode() + "",
                    "成功");
        }
    }

    /**
     * Builds the subject as "attribute,value;" pairs. A user takes precedence over an enterprise,
     * and if both are null the result is "". For example, a user named A with org B and no country
     * gives "commonName,A;organizationName,B;countryName,CN;".
     */
    public final String buildSubjectDn(User user, Enterprise enterprise) {

        String subjectDn = "";
        if (user != null) {
            // commonName is always emitted without a check. A null name would be concatenated as
            // the text "null".
            subjectDn = "commonName," + user.getUserName() + ";";
            if (!SofParamUtils.isEmpty2(user.getUnit())) {
                subjectDn += "organizationalUnitName," + user.getUnit() + ";";
            }
            if (!SofParamUtils.isEmpty2(user.getOrg())) {
                subjectDn += "organizationName," + user.getOrg() + ";";
            }
            if (!SofParamUtils.isEmpty2(user.getCity())) {
                subjectDn += "localityName," + user.getCity() + ";";
            }
            if (!SofParamUtils.isEmpty2(user.getProvince())) {
                subjectDn += "stateOrProvinceName," + user.getProvince() + ";";
            }
            if (!SofParamUtils.isEmpty2(user.getCountry())) {
                subjectDn += "countryName," + user.getCountry() + ";";
            } else {
                // Country falls back to CN in both branches. An enterprise subject never carries
                // an organizationalUnitName or organizationName.
                subjectDn += "countryName," + "CN" + ";";
            }
            Logger2.log("-个人主题项>", subjectDn);
        } else if (enterprise != null) {
            subjectDn = "commonName," + enterprise.getEntName() + ";";
            if (!SofParamUtils.isEmpty2(enterprise.getCity())) {
                subjectDn += "localityName," + enterprise.getCity() + ";";
            }
            if (!SofParamUtils.isEmpty2(enterprise.getProvince())) {
                subjectDn += "stateOrProvinceName," + enterprise.getProvince() + ";";
            }
            if (!SofParamUtils.isEmpty2(enterprise.getCountry())) {
                subjectDn += "countryName," + enterprise.getCountry() + ";";
            } else {
                subjectDn += "countryName," + "CN" + ";";
            }
            Logger2.log("-企业主题项>", subjectDn);
        }
        return subjectDn;
    }

    public final void sendDelayRequest(int month, String commonName,
                                       DelayCertCallBack callback) {
        // Sends certNo as loaded by processDelayCert. Calling this directly without that step
        // sends the initial -1.
        certNetService.bindDevice(certNo, month, certApplyNo,
                businessNo, commonName, certSerialNo, appName,
                new DelayCertNetCallback(this, callback));
    }

    public void processDelayCert(int month, String commonName,
                                 DelayCertCallBack callback) {
        Logger2.log("delay>", "delay");
        // A true result here is treated as "container exists".
        boolean containerInfoResult = appDataStore.verifyPassword(appName,
                containerName2);
        Logger2.log("delay>", "containerInfoResult:" + containerInfoResult);
        // 容器存在
        if (containerInfoResult) {
            ContainerInfo containerInfo = appDataStore.findContainer(appName,
                    containerName2);
            this.certNo = containerInfo.getCertNo();
            int certChangeFlag = containerInfo.getCertChangeFlag();
            Logger2.log("certChange>", "证书变更标识" + certChangeFlag);
            Logger2.log("isDouble>", "单双证书标识" + this.doubleCert);
            // Dispatch on the change flag works as follows. NONE renews directly. UPDATE_INFO
            // applies for a certificate first. DELAY reports an unfinished renewal. Any other
            // value reports an unfinished info update.
            if (certChangeFlag == CertConstants.CERT_CHANGE_NONE) {
                sendDelayRequest(month, commonName, callback);
            } else if (certChangeFlag == CertConstants.CERT_CHANGE_UPDATE_INFO) {
                // 需要先申请证书
                applyUserCert(new ApplyUserCertCallBack() {
                    @Override
                    public void applyUserCertCallBack(ApplyCertResultVo result) {
                        // SAR_CERT_NOT_EXIST from the apply step continues into the delay helper
                        // instead of reporting back. Every other result is passed to the caller.
                        if (result.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST
                                .getCode()) {
                            delayCertCallback(CertManager.this, month, commonName, callback);
                            return;
                        }
                        if (result.getResultCode() == ResultCode.SAR_OK
                                .getCode()) {
                            // Only after a successful apply is the change flag reset to NONE, so a
                            // failed apply leaves it at UPDATE_INFO.
                            Logger2.log("保存标识->>", "结果" + getUserManager(
                                    CertManager.this).authenticate(
                                    getIdentityId(CertManager.this),
                                    getContainerName(CertManager.this),
                                    CertConstants.CERT_CHANGE_NONE));
                        }
                        callback.delayCertCallBack(result);
                    }
                });
            } else if (certChangeFlag == CertConstants.CERT_CHANGE_DELAY) {
                applyResult.setResultCode(ResultCode.SAR_CERT_UPDATE_OPR_NOT_UNFIN
                        .getCode());
                applyResult
                        .setResultDesc(ResultCode.SAR_CERT_UPDATE_OPR_NOT_UNFIN
                                .getDesc());
                callback.delayCertCallBack(applyResult);
                AuditLogger.record(appName, containerName2, certName, operationType,
                        2,
                        ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN.getCode() + "",
                        ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN.getDesc());
            } else {
                applyResult.setResultCode(ResultCode.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN
                        .getCode());
                applyResult
                        .setResultDesc(ResultCode.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN
                                .getDesc());
                callback.delayCertCallBack(applyResult);
                AuditLogger.record(appName, containerName2, certName, operationType,
                        2,
                        ResultCode.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getCode() + "",
                        ResultCode.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getDesc());
            }
        } else { // 容器不存在
            applyResult.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
            applyResult.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDesc());
            callback.delayCertCallBack(applyResult);
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_CERT_NOT_EXIST.getCode() + "",
                    ResultCode.SAR_CERT_NOT_EXIST.getDesc());
        }
    }

    /**
     * @return 返回加密证书
     */
    public final String exportCertificate(boolean isEncrypt) {
        // setPolicy fills pbCert. plCertLen is not reassigned in this method, so Base64Util.encode
        // uses the value set on the next lines.
        byte pbCert[] = new byte[2048];
        Logger2.log("加密证书流程>", "进入加密证书流程");
        Integer plCertLen = 351;
        boolean containerInfoResult = appDataStore.verifyPassword(appName,
                containerName2);
        Logger2.log("加密证书流程>", "加密证书流程" + containerInfoResult);
        if (!containerInfoResult) {
            // This method reports through the static LastResult fields rather than a callback.
            // Callers must read them, and a null return means failure.
            LastResult.resultCode = ResultCode.SAR_CERT_NOT_EXIST.getCode();
            LastResult.resultDesc = ResultCode.SAR_CERT_NOT_EXIST.getDesc();
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_CERT_NOT_EXIST.getCode() + "",
                    ResultCode.SAR_CERT_NOT_EXIST.getDesc());
            return null;
        }
        int jresult = sofApi.setPolicy(containerHandle, isEncrypt, pbCert,
                plCertLen);
        Logger2.log("加密证书流程>", "导出证书结果码 >>" + jresult);

        if (jresult != ResultCode2.SAR_OK.getCode()) {

            LastResult.resultCode = ResultCode.SAR_CERT_NOT_FOUNT.getCode();
            LastResult.resultDesc = ResultCode.SAR_CERT_NOT_FOUNT.getDesc();
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_CERT_NOT_FOUNT.getCode() + "",
                    ResultCode.SAR_CERT_NOT_FOUNT.getDesc());
            return null;
        }
        String cert = Base64Util.encode(pbCert, plCertLen);

        Logger2.log("加密证书流程>", "导出证书 >>" + cert);
        if (cert == null) {
            LastResult.resultCode = ResultCode.SAR_UNKNOWN_ERR.getCode();
            LastResult.resultDesc = ResultCode.SAR_UNKNOWN_ERR.getDesc()
                    + "：Base64Util编码错误 ";
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_UNKNOWN_ERR.getCode() + "",
                    ResultCode.SAR_UNKNOWN_ERR.getDesc()
                            + "：Base64Util编码错误 ");
        } else {
            LastResult.resultCode = ResultCode.SAR_OK.getCode();
            LastResult.resultDesc = ResultCode.SAR_OK.getDesc();
            AuditLogger.record(appName, containerName2, certName, operationType,
                    1, ResultCode.SAR_OK.getCode() + "",
                    ResultCode.SAR_OK.getDesc());
        }

        return cert;
    }

    public final void applyCert(int result, String pin, String appName,
                                byte[] pbPublicKeyBlob, Integer ulPublicKeyBlobLen,
                                String subjectDn, ApplyEnterpriseCertCallBack applyEntCallback,
                                ApplyUserCertCallBack applyUserCallback) {
        // result is the code from the preceding key step. Only SAR_OK goes on to query progress.
        // The network callback carries the PIN, key blob and subject so the request can continue
        // when it answers.
        if (result != ResultCode2.SAR_OK.getCode()) {
            ApplyCertResultVo resultVo = new ApplyCertResultVo();
            resultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            resultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
            // The user callback is preferred here. When it is null, the enterprise callback must
            // be set.
            if (applyUserCallback == null) {
                applyEntCallback.applyEnterpriseCertCallBack(resultVo);
            } else {
                applyUserCallback.applyUserCertCallBack(resultVo);
            }
            AuditLogger.record(this.appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_CERT_APPLY_FAILED.getCode() + "",
                    ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
        } else {
            certNetService.queryProgress(certApplyNo,
                    businessNo, algorithmType, keyBits,
                    new CertKeyRequestCallback(this, applyUserCallback, applyEntCallback,
                            pin, pbPublicKeyBlob, ulPublicKeyBlobLen, subjectDn, appName));

        }
    }

    @Override
    public void setAppHandle(Long appHandle) {
        this.appHandle = appHandle;
    }

    public final void handleUpdateKeyPair(int result, String pin, String csrFormat,
                                          byte[] pbPublicKeyBlob, int ulPublicKeyBlobLen,
                                          String subjectDn, UpdateCertCallBack callback) {
        Logger2.log("resultCode4>", "resultCode：" + result);
        Logger2.log("resultCode5>", "rsaPublicKeyBlob：" + new String(pbPublicKeyBlob));
        Logger2.log("resultCode6>", "rsaPublicKeyBlobLen：" + ulPublicKeyBlobLen);
        // A failed key update ends the flow with SAR_UNKNOWN_ERR and never reaches
        // requestCertUpdate.
        if (result != ResultCode2.SAR_OK.getCode()) {
            applyResult.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            applyResult.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc()
                    + ":产生秘钥2更新证书异常");
            callback.updateCertCallBack(applyResult);
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_UNKNOWN_ERR.getCode() + "",
                    ResultCode.SAR_UNKNOWN_ERR.getDesc());
            return;
        }
        Logger2.log("businessNo->>", "businessNo:" + businessNo);
        requestCertUpdate(pin, csrFormat, pbPublicKeyBlob, ulPublicKeyBlobLen, subjectDn, callback);
    }

    @Override
    public void delayCert(int month, String commonName, DelayCertCallBack callback) {
        // A fresh result object is made per call so earlier codes are not reused. operationType is
        // set first so every audit record from this flow is tagged as a delay.
        applyResult = new ApplyCertResultVo();
        operationType = OperationType.DELAY_CERT;
        Logger2.log("如参日期->>", "..." + month);
        Map<String, Object> params = new HashMap<>();
        params.put("month", month);
        params.put("delayCertCallBack", callback);
        ResultVo vo = SofParamUtils.validateParams(params);
        Logger2.log("校验参数结果->>", "..." + vo.getResultDesc());
        if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            this.delayMonth = month;
            keyAlgorithm = AlgorithmMapper.getAsymmetricName(algorithm);
            // Maps the key name to 1 for RSA, 2 for SM2 and 3 for THRESHOLD. Any other name leaves
            // algorithmType at its previous value.
            if ("RSA".equals(keyAlgorithm)) {
                algorithmType = 1;
            } else if ("SM2".equals(keyAlgorithm)) {
                algorithmType = 2;
            } else if ("THRESHOLD".equals(keyAlgorithm)) {
                algorithmType = 3;
            }
            processDelayCert(month, commonName, callback);
        } else {
            // A validation failure is returned as SAR_IN_DATA_ERR and does not call
            // processDelayCert.
            applyResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            applyResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callback.delayCertCallBack(applyResult);
        }
    }

    public final void generateKeyPairAndApply(String rsaAlg, String rsaCsrFormat,
                                              String pin, ApplyEnterpriseCertCallBack applyEntCallback, ApplyUserCertCallBack applyUserCallback) {
        // On success this fixed handle becomes containerHandle. The async task relies on it.
        Long hCertApp = 215L;
        int result = sofApi.moveKey(appHandle, containerName2, hCertApp);
        if (result != 0) {
            applyResult.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            applyResult.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
            // This checks the enterprise callback first, the reverse of applyCert. When it is
            // null, the user callback must be set.
            if (applyEntCallback == null) {
                applyUserCallback.applyUserCertCallBack(applyResult);
            } else {
                applyEntCallback.applyEnterpriseCertCallBack(applyResult);
            }
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_CERT_APPLY_FAILED.getCode() + "",
                    ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
        } else {
            containerHandle = hCertApp;
            Logger2.log(">", "进入生成密钥对流程");

            // keyAlgorithm is read from the field, so it must already have been derived from
            // algorithm before this is called.
            CertAsyncTask certAsyncTask = new CertAsyncTask("APPLY_CERT", this.keyAlgorithm, rsaAlg, rsaCsrFormat, "", pin);
            certAsyncTask.setCallbacks(applyEntCallback, applyUserCallback);
            certAsyncTask.execute();
        }
    }

    @Override
    public void updateUserInfo(User user, String pin,
                               UpdateUserInfoCallBack callback) {
        applyResult = new ApplyCertResultVo();
        boolean isNetworkAvailable = NetUtils
                .isNetworkAvailable(context);
        // Connectivity is checked before validation. An offline device gets
        // SAR_NET_CONNECT_TIMEOUT without any request being made, and nothing is audited.
        if (!isNetworkAvailable) {
            applyResult
                    .setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT
                    .getDesc());
            callback.updateUserInfoCallBack(applyResult);
            return;
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("user", user);
            params.put("updateUserInfoCallBack", callback);
            ResultVo vo = SofParamUtils.validateParams(params);
            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                this.user = user;
                this.operationType = OperationType.UPDATE_USER_INFO;
                // Passing UPDATE_INFO as the application name marks this flow. generateCsr uses it
                // to decide whether to reopen the container.
                updateCertInfo(true, CertConstants.UPDATE_INFO, pin, callback,
                        null);
            } else {
                applyResult.setResultCode(vo.getResultCode());
                applyResult.setResultDesc(vo.getResultDesc());
                callback.updateUserInfoCallBack(applyResult);
            }
        }
    }
}
