package app.cert.apply;

import android.content.Context;
import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.sof.api.CertService;
import app.sof.api.PinService;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Certificate operations for one app and container, held in the public fields below. Each public
 * entry point resets applyResult and reports through the caller's callback, usually also writing
 * an audit record with status 2 on failure.
 */
public class CertManager implements CertService {

    /**
     * The length below is computed once at class load, so it stays 16 even if defaultUserId is
     * later reassigned.
     */
    public static byte[] defaultUserId = "1234567812345678".getBytes();
    /**
     * 默认用户ID长度
     */
    public static int defaultUserIdLength = defaultUserId.length;

    public ApplyCertResultVo applyResult;
    public int operationType;
    public User user;
    public byte[] symKey;
    public ApplyCertResultVo applyResult2;
    public int certType;
    public String appName;
    public String containerName;
    public String certName;
    public String accessToken;
    public Long containerHandle;
    public String algorithm;
    public int applyType; // 续新年限
    public String keyAlgorithm; // 密钥算法
    public int algorithmType;
    public Long cacheKey;
    public String serial;
    public String certApplyNo;
    /**
     * -1 until checkAndUpdateCert copies the certificate number from the stored container.
     */
    public long certNo = -1L;
    public Context context;
    public PinService pinManager;
    public MKeyManager appDataStore;
    public NetApi certNetService;

    public class NetRequestTask implements Callable<NetResultVo> {
        public String handleId = "";
        public String appName = "";
        public String containerName = "";
        public String certData = "";
        public String cert = "";
        public String thresholdNo = "";

        public NetRequestTask(Long handleId, String appName2,
                              String containerName, String certData,
                              String strCert, String thresholdNo) {
            // String concatenation turns a null handle into the text "null" instead of throwing.
            this.handleId = "" + handleId;
            this.appName = appName2;
            this.containerName = containerName;
            this.certData = certData;
            this.cert = strCert;
            this.thresholdNo = thresholdNo;
        }

        @Override
        public NetResultVo call() throws Exception {
            return getNetManager(CertManager.this).sendRequest(
                    handleId, appName, containerName, certData, cert, thresholdNo);
        }
    }

    /**
     * 门限解密：先用本地门限分量部分解密，再用服务端返回的分量完成解密
     *
     * @return 解密结果的base64，失败时回调错误并返回null
     */
    public final String thresholdDecrypt(String symKeyBase64, String pin, ApplyUserCertCallBack back) {
        int length = symKeyBase64.length();
        // The buffer is sized by the Base64 text length, which is always at least the decoded
        // length. For example, 24 characters decode to at most 18 bytes.
        byte[] plain = new byte[length];
        Integer plainLength = length;
        try {
            // Stored in the field because the worker thread reads the key back through
            // getSymKey(CertManager.this), not through a local.
            symKey = Base64Util.decode(symKeyBase64);
        } catch (Exception ex) {
            ex.printStackTrace();
            ApplyCertResultVo vo = new ApplyCertResultVo();
            ResultCode code = ResultCode.SAR_UNKNOWN_ERR;
            vo.setResultCode(code.getCode());
            vo.setResultDesc(new StringBuilder(String.valueOf(code.getDesc()))
                    .append("\uff1asymKeybase64\u89e3\u5bc6\u5f02\u5e38").toString());
            back.applyUserCertCallBack(vo);
            AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                    new StringBuilder(String.valueOf(code.getCode())).append("\uff1asymKeybase64\u89e3\u5bc6\u5f02\u5e38")
                    .toString(),
                    new StringBuilder(String.valueOf(code.getDesc())).append("(\u89e3base64\u5931\u8d25)").toString());
            return null;
        }
        // A lambda or inner class cannot assign captured locals, so the worker reports its state
        // and result code through these one-element arrays.
        String[] stateHolder = {"decry"};
        // Neither holder changes when partial decryption succeeds but the server reply is not
        // NET_SUCCESS, or when the worker throws. The checks after join then see "decry" and 1.
        int[] resultHolder = {1};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int partialResult = getCryptoApi(CertManager.this)
                            .thresholdPartialDecrypt(getContainerHandle(CertManager.this), pin, getSymKey(CertManager.this),
                            getSymKey(CertManager.this).length, plain, plainLength);
                    Logger2.log("\u8c03\u7528\u95e8\u9650\u90e8\u5206\u89e3\u5bc6\u65b9\u6cd5",
                            "\u7ed3\u679c\u4e3a\uff1a" + partialResult);
                    if (partialResult == ResultCode2.SAR_OK.getCode()) {
                        String thresholdNo = getAppDataStore(CertManager.this)
                                .findContainer(getAppName(CertManager.this), getContainerName(CertManager.this)).getThresholdNo();
                        String t1 = Base64Util.encode(plain, plainLength);
                        Logger2.log("\u79c1\u94a5\u89e3\u5bc6->",
                                "\u95e8\u9650\u7b97\u6cd5\u552f\u4e00\u6807\u8bc6thresholdNo>>>" + thresholdNo);
                        Logger2.log("T1->", "....");
                        NetResultVo netResult = getNetManager(CertManager.this)
                                .sendRequest("" + getContainerHandle(CertManager.this), getAppName(CertManager.this),
                                getCertSn(CertManager.this), t1, pin, thresholdNo);
                        if (NetResultCode.NET_SUCCESS.getCode().equals(netResult.getResultCode())) {
                            String t2 = netResult.getT2();
                            byte[] serverPart = null;
                            try {
                                serverPart = Base64Util.decode(t2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            int fullResult = getCryptoApi(CertManager.this)
                                    .thresholdFullDecrypt(getContainerHandle(CertManager.this), pin, getSymKey(CertManager.this),
                                    getSymKey(CertManager.this).length, serverPart, serverPart.length, plain, plainLength);
                            resultHolder[0] = fullResult;
                            stateHolder[0] = "decrySuccess";
                        }
                    } else {
                        resultHolder[0] = partialResult;
                        stateHolder[0] = "decryFail";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        Logger2.log("\u95e8\u9650\u89e3\u5bc6->>>", "\u95e8\u9650\u79c1\u94a5\u89e3\u5bc6\u7ebf\u7a0b->>\u542f\u52a8");
        // The work runs on its own thread, but join below still blocks this caller until it ends.
        // Join also makes the holder writes visible to the reads that follow.
        thread.start();
        try {
            Logger2.log("\u95e8\u9650\u89e3\u5bc6->>>",
                    "\u95e8\u9650\u79c1\u94a5\u89e3\u5bc6\u7ebf\u7a0b->>\u7b49\u5f85");
            thread.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        Logger2.log("\u95e8\u9650\u89e3\u5bc6->>>", "\u95e8\u9650\u79c1\u94a5\u89e3\u5bc6\u7ebf\u7a0b->>\u7ed3\u675f");
        // "decrySuccess" means both the partial step and the server step ran, so a non-OK code
        // here comes from full decryption. Every other state is reported as a partial-decryption
        // failure.
        if ("decrySuccess".equals(stateHolder[0])) {
            if (resultHolder[0] != ResultCode2.SAR_OK.getCode()) {
                ApplyCertResultVo vo = new ApplyCertResultVo();
                ResultCode code = ResultCode.SAR_UNKNOWN_ERR;
                vo.setResultCode(code.getCode());
                vo.setResultDesc(new StringBuilder(String.valueOf(code.getDesc()))
                        .append("(\u95e8\u9650\u5168\u90e8\u89e3\u5bc6\u5931\u8d25)").toString());
                back.applyUserCertCallBack(vo);
                AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                        new StringBuilder(String.valueOf(code.getCode())).toString(),
                        new StringBuilder(String.valueOf(code.getDesc()))
                        .append("(\u95e8\u9650\u5168\u90e8\u89e3\u5bc6\u5931\u8d25)").toString());
                return null;
            }
        } else if (resultHolder[0] != ResultCode2.SAR_OK.getCode()) {
            ApplyCertResultVo vo = new ApplyCertResultVo();
            ResultCode code = ResultCode.SAR_UNKNOWN_ERR;
            vo.setResultCode(code.getCode());
            vo.setResultDesc(new StringBuilder(String.valueOf(code.getDesc()))
                    .append("(\u95e8\u9650\u90e8\u5206\u89e3\u5bc6\u5931\u8d25)").toString());
            back.applyUserCertCallBack(vo);
            AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                    new StringBuilder(String.valueOf(code.getCode())).toString(),
                    new StringBuilder(String.valueOf(code.getDesc()))
                    .append("(\u95e8\u9650\u90e8\u5206\u89e3\u5bc6\u5931\u8d25)").toString());
            return null;
        }
        // Encodes plainLength bytes, which is the full buffer sized above.
        return Base64Util.encode(plain, plainLength);
    }

    /**
     * 检查网络、参数和数据库状态，若正确则进行证书续期
     */
    public final void checkAndUpdateCert(int applyType, String pin, String extraInfo, UpdateCertCallBack back) {
        // A fresh result object per call, so codes from an earlier call are never reported again.
        applyResult = new ApplyCertResultVo();
        // keyAlgorithm is set here before any check, and updateCertByAlgorithm depends on it being
        // non-null.
        keyAlgorithm = AlgorithmMapper.getAlgorithmName(algorithm);
        // Checks run in a fixed order: network, parameters, stored container, then change flag.
        // The first failure calls back once and returns.
        if (!NetUtils.isNetworkAvailable(context)) {
            ResultVo failed = applyResult;
            ResultCode code = ResultCode.SAR_NET_CONNECT_TIMEOUT;
            failed.setResultCode(code.getCode());
            applyResult.setResultDesc(code.getDesc());
            back.updateCertCallBack(applyResult);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("month", applyType);
        map.put("pin", pin);
        ResultVo vo = SofParamUtils.checkParams(map);
        int resultCode = vo.getResultCode();
        if (resultCode != ResultCode.SAR_OK.getCode()) {
            applyResult.setResultCode(resultCode);
            applyResult.setResultDesc(vo.getResultDesc());
            back.updateCertCallBack(applyResult);
            return;
        }
        // applyType is kept only after the parameters pass validation.
        this.applyType = applyType;
        Logger2.log("-\u6570\u636e\u5e93\u53c2\u65701>>", "appName:" + appName);
        Logger2.log("-\u6570\u636e\u5e93\u53c2\u65702>>", "containerName:" + containerName);
        if (!appDataStore.verifyPassword(appName, containerName)) {
            ResultVo failed = applyResult;
            ResultCode code = ResultCode.SAR_CERT_NOT_EXIST;
            failed.setResultCode(code.getCode());
            applyResult.setResultDesc(code.getDesc());
            back.updateCertCallBack(applyResult);
            AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                    new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
            return;
        }
        ContainerInfo info = appDataStore.findContainer(appName, containerName);
        certNo = info.getCertNo();
        int isDouble = info.getIsDouble();
        int certChangeFlag = info.getCertChangeFlag();
        Logger2.log("certChange>", "\u8bc1\u4e66\u53d8\u66f4\u6807\u8bc6" + certChangeFlag);
        Logger2.log("isDouble>", "\u5355\u53cc\u8bc1\u4e66\u6807\u8bc6" + isDouble);
        // Only CERT_CHANGE_NONE and CERT_CHANGE_UPDATE may renew. A pending delay has its own
        // code, and any other flag is reported as an unfinished info update.
        if (certChangeFlag != CertConstants.CERT_CHANGE_NONE && certChangeFlag != CertConstants.CERT_CHANGE_UPDATE) {
            if (certChangeFlag == CertConstants.CERT_CHANGE_DELAY) {
                ResultVo failed = applyResult;
                ResultCode code = ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN;
                failed.setResultCode(code.getCode());
                applyResult.setResultDesc(code.getDesc());
                back.updateCertCallBack(applyResult);
                AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                        new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
            } else {
                ResultVo failed = applyResult;
                ResultCode code = ResultCode.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN;
                failed.setResultCode(code.getCode());
                applyResult.setResultDesc(code.getDesc());
                back.updateCertCallBack(applyResult);
                AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                        new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
            }
        } else {
            // The two nulls are passed for arguments this renewal path does not supply.
            updateCert(applyType, null, null, certNo, pin, certChangeFlag, extraInfo, back);
        }
    }

    /**
     * 按算法标识查询证书信息后提交更新信息
     */
    public final void submitUpdateInfo(boolean isUser, String pin, long certNo, String identifier, String updateInfo,
            UpdateUserInfoCallBack userCallBack, UpdateEntInfoCallBack entCallBack) {
        // keyAlgorithm is assigned inside the condition. An unrecognised name leaves algorithmType
        // at its previous value, which is 0 if it was never set.
        if ("RSA".equals(keyAlgorithm = AlgorithmMapper.getAlgorithmName(algorithm))) {
            algorithmType = 1;
        } else if ("SM2".equals(keyAlgorithm)) {
            algorithmType = 2;
        } else if ("THRESHOLD".equals(keyAlgorithm)) {
            algorithmType = 3;
        }
        certNetService.queryCertInfo(accessToken, serial, algorithmType, certType,
                new UpdateInfoQueryCallback(this, isUser, identifier, userCallBack, entCallBack, certNo, updateInfo, pin));
    }

    /**
     * 检查容器中证书是否存在及证书变更标识，若允许则更新用户或单位信息
     */
    public void updateCertInfo(boolean isUser, String pin, String updateInfo, UpdateUserInfoCallBack userCallBack,
            UpdateEntInfoCallBack entCallBack) {
        applyResult = new ApplyCertResultVo();
        ContainerInfo info = appDataStore.findContainer(appName, containerName);
        // A missing container skips this block and is reported below as SAR_CERT_NOT_EXIST.
        if (info != null) {
            if (info.getIsCertExist() != 1) {
                ResultVo vo = applyResult;
                ResultCode code = ResultCode.SAR_CERT_NOT_EXIST;
                vo.setResultCode(code.getCode());
                applyResult.setResultDesc(code.getDesc());
                if (!isUser) {
                    entCallBack.updateEntInfoCallBack(applyResult);
                } else {
                    userCallBack.updateUserInfoCallBack(applyResult);
                }
                AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                        Integer.toString(code.getCode(), 16), code.getDesc());
                return;
            }
            long certNo = info.getCertNo();
            int certChangeFlag = info.getCertChangeFlag();
            Logger2.log("certChange>", "\u8bc1\u4e66\u53d8\u66f4\u6807\u8bc6" + certChangeFlag);
            // Info updates accept CERT_CHANGE_UPDATE_INFO instead of CERT_CHANGE_UPDATE, so a
            // stalled info update can be retried. A pending renewal blocks them.
            if (certChangeFlag != CertConstants.CERT_CHANGE_NONE && certChangeFlag != CertConstants.CERT_CHANGE_UPDATE_INFO) {
                if (certChangeFlag == CertConstants.CERT_CHANGE_DELAY) {
                    ResultVo vo = applyResult;
                    ResultCode code = ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN;
                    vo.setResultCode(code.getCode());
                    applyResult.setResultDesc(code.getDesc());
                    AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                            new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
                } else {
                    ResultVo vo = applyResult;
                    ResultCode code = ResultCode.SAR_CERT_UPDATE_OPR_NOT_UNFIN;
                    vo.setResultCode(code.getCode());
                    applyResult.setResultDesc(code.getDesc());
                    AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2,
                            new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
                }
                if (!isUser) {
                    entCallBack.updateEntInfoCallBack(applyResult);
                } else {
                    userCallBack.updateUserInfoCallBack(applyResult);
                }
            } else {
                checkPinAndUpdateInfo(isUser, pin, certNo, certChangeFlag, updateInfo, userCallBack, entCallBack);
            }
            // Both the rejection and the forwarded paths end here, so the not-found handling below
            // runs only for a null container.
            return;
        }
        String errorCode;
        String errorDesc;
        if (isUser) {
            ResultCode code = ResultCode.SAR_CERT_NOT_EXIST;
            errorCode = Integer.toString(code.getCode(), 16);
            errorDesc = code.getDesc();
            applyResult.setResultCode(code.getCode());
            applyResult.setResultDesc(code.getDesc());
            userCallBack.updateUserInfoCallBack(applyResult);
        } else {
            ResultCode code = ResultCode.SAR_CERT_NOT_EXIST;
            errorCode = Integer.toString(code.getCode(), 16);
            errorDesc = code.getDesc();
            applyResult.setResultCode(code.getCode());
            applyResult.setResultDesc(code.getDesc());
            entCallBack.updateEntInfoCallBack(applyResult);
        }
        AuditLogger.OperationLogger.record(appName, containerName, certName, operationType, 2, errorCode, errorDesc);
    }

    /**
     * 根据证书变更标识：无变更时直接提交信息，否则先重新申请证书并更新标识
     */
    public final void updateInfoByFlag(boolean isUser, String pin, long certNo, String identifier, int certChangeFlag,
            String updateInfo, UpdateUserInfoCallBack userCallBack, UpdateEntInfoCallBack entCallBack) {
        // With no pending change the info goes straight to submission. Otherwise the certificate
        // is applied for again first.
        if (certChangeFlag == CertConstants.CERT_CHANGE_NONE) {
            submitUpdateInfo(isUser, pin, certNo, identifier, updateInfo, userCallBack, entCallBack);
        } else {
            applyUserCertInternal(certApplyNo, pin, new ApplyUserCertCallBack() {
                @Override
                public void applyUserCertCallBack(ApplyCertResultVo vo) {
                    // SAR_CERT_NOT_EXIST from the re-application still goes on to submission. It
                    // returns here, so the submission's own callbacks report the outcome and the
                    // flag is not touched.
                    if (vo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                        callSubmitUpdateInfo(CertManager.this, isUser, pin, certNo, identifier, updateInfo,
                                userCallBack, entCallBack);
                        return;
                    }
                    // Success clears the change flag. SAR_CERT_APPLY_FAILED sets it to
                    // CERT_CHANGE_UPDATE_INFO, which updateCertInfo accepts on a later attempt.
                    // Any other code passes through with the flag unchanged.
                    if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        Logger2.log("\u4fdd\u5b58\u6807\u8bc6->>",
                                "\u7ed3\u679c" + getAppDataStore(CertManager.this)
                                .updateCertChangeFlag(getAppName(CertManager.this), getContainerName(CertManager.this),
                                CertConstants.CERT_CHANGE_NONE));
                    } else if (vo.getResultCode() == ResultCode.SAR_CERT_APPLY_FAILED.getCode()) {
                        ResultCode code = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
                        // The result code is replaced with the user-info failure code even when
                        // the caller is updating enterprise info.
                        vo.setResultCode(code.getCode());
                        vo.setResultDesc(code.getDesc());
                        Logger2.log("\u4fdd\u5b58\u6807\u8bc6->>",
                                "\u7ed3\u679c" + getAppDataStore(CertManager.this)
                                .updateCertChangeFlag(getAppName(CertManager.this), getContainerName(CertManager.this),
                                CertConstants.CERT_CHANGE_UPDATE_INFO));
                        String errorCode = Integer.toString(code.getCode(), 16);
                        String errorDesc = code.getDesc();
                        AuditLogger.OperationLogger.record(getAppName(CertManager.this), getContainerName(CertManager.this),
                                getCertName(CertManager.this), getOperationType(CertManager.this), 2, errorCode, errorDesc);
                    }
                    if (!isUser) {
                        entCallBack.updateEntInfoCallBack(vo);
                    } else {
                        userCallBack.updateUserInfoCallBack(vo);
                    }
                }
            });
        }
    }

    /**
     * 补办流程：未设置PIN时先设置PIN，否则按PIN类型校验PIN后补办
     */
    public final void reapplyCert(AppInfo info, String container, String pinType, boolean needRemake, String pin2,
            ReApplyUserCertCallBack callBack, ReApplyEnterpriseCertCallBack callBack2) {
        new ApplyCertResultVo();
        Logger2.log(">", "\u8fdb\u5165\u8865\u529e\u6d41\u7a0b" + needRemake);
        Logger2.log("pinType>", new StringBuilder(String.valueOf(pinType)).append("...").toString());
        // A null info falls back to the stored record for appName. A PIN flag of 0 sends the flow
        // through setPin first.
        if ((info == null ? appDataStore.findAppInfo(appName) : info).getIsPinSet() == 0) {
            // Primary and secondary PIN types reach setPin as null; any other type is passed
            // through as is.
            setPin(!CertConstants.PIN_TYPE_PRIMARY.equals(pinType) && !CertConstants.PIN_TYPE_SECONDARY.equals(pinType)
                    ? pinType : null, new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b1->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
                    callReapplyAfterPin(CertManager.this, container, pinType, needRemake, pinResult, pin2,
                            callBack, callBack2);
                }
            });
        } else if (CertConstants.PIN_TYPE_PRIMARY.equals(pinType)) {
            // Primary and secondary PINs are checked asynchronously, and the re-application
            // continues from their callbacks.
            pinManager.checkPrimaryPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b1->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
                    callReapplyAfterPin(CertManager.this, container, pinType, needRemake, pinResult, pin2,
                            callBack, callBack2);
                }
            });
        } else if (CertConstants.PIN_TYPE_SECONDARY.equals(pinType)) {
            pinManager.checkSecondaryPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b2->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
                    callReapplyAfterPin(CertManager.this, container, pinType, needRemake, pinResult, pin2,
                            callBack, callBack2);
                }
            });
        } else {
            // Other PIN types are verified synchronously on the calling thread, and
            // reapplyAfterPin is called directly.
            PinResultVo pinResult = pinManager.verifyPin(pinType, 0);
            Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b2->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
            reapplyAfterPin(container, pinType, needRemake, pinResult, pin2, callBack, callBack2);
        }
    }

    /**
     * 按算法标识更新证书：门限算法走门限申请，其余走异步任务
     */
    public final void updateCertByAlgorithm(String pin, String certParam, String extraInfo, UpdateCertCallBack back) {
        Logger2.log("asyName1>", "\u7b97\u6cd5\u6807\u8bc6" + keyAlgorithm);
        Logger2.log("containerHandle2>", "\u5bb9\u5668\u53e5\u67c4\uff1a" + containerHandle);
        Logger2.log("pin3>", "pin\uff1a***");
        // keyAlgorithm must already be set, as checkAndUpdateCert or submitUpdateInfo do, or this
        // call throws NullPointerException.
        if (keyAlgorithm.equals("THRESHOLD")) {
            algorithmType = 3;
            // A new identifier per call: a 36-character random UUID with its 4 hyphens removed
            // leaves 32 hex characters.
            applyThresholdCert(certParam, pin, UUID.randomUUID().toString().replace("-", ""), extraInfo, null, null, back);
        } else {
            // RSA, SM2 and any other names run as an "UPDATE_CERT" task, and the task delivers the
            // result to back.
            CertAsyncTask task = new CertAsyncTask("UPDATE_CERT", keyAlgorithm, pin, certParam, "", extraInfo);
            task.setUpdateCertCallBack(back);
            task.execute(new Void[0]);
        }
    }
}
