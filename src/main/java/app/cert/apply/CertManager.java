package app.cert.apply;

import android.content.Context;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import java.util.concurrent.Callable;
import app.config2.CertConstants;
import app.config2.OperationType;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.PinFlowApi;
import app.mkey.bridge.SofCryptoApi;
import app.sof.api.CertService;
import app.sof.api.PinService;
import vendor.mkey.sof.core.service.provider.ServiceProvider;
import vendor.mkey.sof.core.service.provider.factory.ServiceLocator;
import log.core.Logger2;
import app.netutil.SofParamUtils;

// Certificate application and CSR flows, each guarded by a PIN set or PIN check first.
public class CertManager implements CertService {

    /**
     * One dialog is shared by all instances, so hideProgressDialog dismisses it for whichever flow
     * showed it.
     */
    public static RoundProcessDialog dialog = new RoundProcessDialog();
    /**
     * Sixteen ASCII digits give 16 bytes in any ASCII-compatible default charset, so
     * defaultUserIdLength is 16. It is fixed once at class load.
     */
    public static byte[] defaultUserId = "1234567812345678".getBytes();
    public static int defaultUserIdLength = defaultUserId.length;
    public Context context;

    public CertApi certParser;
    public MKeyManager appDataStore;
    public PinFlowApi keyHelper;
    public SofCryptoApi sofApi;
    public PinService pinManager;
    public NetApi certNetService;

    public Enterprise enterprise;
    public User user;

    public ApplyCertResultVo applyResult;
    public ApplyCertResultVo applyResult2;

    public String certDn;

    public String certApplyNo;

    public Long appHandle;

    public String appName;

    public String algorithm;

    public byte[] csrData = null;
    public GenCSRResultVo csrResult;

    public String certName;

    public String pin;

    public String containerName;

    public byte[] certBytes = null;

    public byte[] cachedBytes = null;

    public Long cacheKey;

    public Long containerHandle;

    public int applyType;

    public long certNo = -1L;

    public int algorithmType;

    public int operationType;

    public String certStatus;

    public String certSn;
    public User backupUser;
    public String keyAlgorithm;
    public int keyBits;
    public int errorCode;
    public String accessToken;
    public boolean firstPinSetFlag = false;

    public boolean doubleCert;

    public String certSerialNo;

    public byte[] certBytes2;
    public int qualifiedFlag;

    public CertManager(Context context) {
        this.context = context;
        // init() must run before the getters below so the services they return are ready.
        ServiceProvider provider = ServiceLocator.getInstance();
        provider.init();
        sofApi = provider.getSofApi();
        pinManager = provider.getPinService();
        appDataStore = provider.getMKeyManager();
        certParser = provider.getCertApi();
        keyHelper = provider.getPinFlowApi();
        certNetService = provider.getNetApi();
        provider.getPinFlowApi();
    }

    public static void hideProgressDialog(Context context) {
        dialog.dissmissProcessDialog(context);
    }

    // region 生成CSR流程

    /**
     * 生成用户的CSR（指定用户信息）
     */
    @Override
    public void generateUserCsr(User user, String pinType, GenUserCSRCallBack callBack) {
        genUserCsr(user, pinType, callBack);
    }

    public final void reapplyUserPinCheck(User user, String pinType, String pin, ApplyUserCertCallBack callBack) {
        // All three branches make the same call. If pinType is neither built-in type and isEmpty2
        // reports it empty, no call is made and callBack never fires.
        if (CertConstants.PIN_TYPE_ONE.equals(pinType)) {
            applyCertWithPin(null, user, pinType, pin, null, callBack);
        } else if (CertConstants.PIN_TYPE_TWO.equals(pinType)) {
            applyCertWithPin(null, user, pinType, pin, null, callBack);
        } else if (!SofParamUtils.isEmpty2(pinType)) {
            applyCertWithPin(null, user, pinType, pin, null, callBack);
        }
    }

    public final void applyEnterpriseFlow(Enterprise enterprise, User user, String certName, String pin,
                                          String appName, String containerName, int keyBits, int validityMonths,
                                          String algorithm, String certData, String requestId, String accessToken,
                                          int duplicate, String certSerialNo,
                                          ApplyEnterpriseCertCallBack enterpriseCallback,
                                          ApplyUserCertCallBack userCallback) {
        // algorithmType comes from the field, not a parameter. Everything else the next step needs
        // travels in the handler, so the result can continue the apply flow.
        certNetService.queryProgress(requestId, accessToken, keyBits, algorithmType,
                new ApplyCertResultHandler(this, userCallback, enterpriseCallback, certData, containerName, user,
                        enterprise, appName, certName, pin, keyBits, validityMonths, algorithm, requestId,
                        accessToken, duplicate, certSerialNo));
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, String certName, int applyType, String pinType, ApplyEnterpriseCertCallBack callBack) {
        // Shared state is set before applyCert starts. user is reset to null to mark an enterprise
        // flow, matching the enterprise-only branch in applyEnterpriseOrUser.
        this.applyType = applyType;
        operationType = OperationType.APPLY;
        this.enterprise = enterprise;
        this.user = null;
        applyCert(enterprise, null, certName, pinType, callBack, null);
    }

    public final void startPinFlow(AppInfo appInfo, boolean isExist, String pinType, String certName, ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
        Logger2.log(">", "进入输入pin流程");
        Logger2.log("pinType>", pinType);
        Logger2.log("isExists>", "是否有容器" + isExist);
        // When no appInfo is passed, it is looked up by the appName field, so appName must be set
        // first; a null lookup result fails on the next line.
        if (appInfo == null) {
            appInfo = appDataStore.getAppInfo(appName);
        }
        // A getIsPinSet() value of 0 means a PIN must be set before the apply flow continues. Any
        // other value verifies the existing PIN by type: PIN_TYPE_ONE goes to verifyPinAsync,
        // PIN_TYPE_TWO to checkPinAsync, and any other type to getPinResult. Every path ends in
        // handleApplyResult.
        if (appInfo.getIsPinSet() == 0) {
            // only a custom pin type is handed on; the two built-in ones pass null
            String pinType2 = null;
            if (!CertConstants.PIN_TYPE_ONE.equals(pinType) && !CertConstants.PIN_TYPE_TWO.equals(pinType)) {
                pinType2 = pinType;
            }
            setPin(pinType2, new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo result) {
                    handleApplyResult(isExist, pinType, result, certName, enterpriseCallBack, userCallBack);
                }
            });
        } else {
            if (CertConstants.PIN_TYPE_ONE.equals(pinType)) {
                pinManager.verifyPinAsync(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo result) {
                        handleApplyResult(isExist, pinType, result, certName, enterpriseCallBack, userCallBack);
                    }
                });
            } else if (CertConstants.PIN_TYPE_TWO.equals(pinType)) {
                pinManager.checkPinAsync(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo result) {
                        handleApplyResult(isExist, pinType, result, certName, enterpriseCallBack, userCallBack);
                    }
                });
            } else {
                Logger2.log("进入输入pin流程>", "进入传pin流程");
                // This branch is synchronous: handleApplyResult runs before startPinFlow returns,
                // while the set, verify and check branches report later through their callbacks.
                PinResultVo result = pinManager.getPinResult(pinType, 0);
                handleApplyResult(isExist, pinType, result, certName, enterpriseCallBack, userCallBack);
            }
        }
    }

    public final void applyEnterpriseOrUser(Enterprise enterprise, User user, String certName, String pin,
                                            String appName, String containerName, String subjectDn,
                                            int keyBits, int validityMonths, String algorithm, String certData,
                                            String requestId, String accessToken, int duplicate,
                                            String certSerialNo,
                                            ApplyEnterpriseCertCallBack enterpriseCallback,
                                            ApplyUserCertCallBack userCallback) {
        // Exactly one of enterprise and user must be non-null. If both are null or both are set,
        // no request is sent and neither callback is invoked.
        if (enterprise == null && user != null) {
            certNetService.applyCertificate(user, subjectDn, keyBits, validityMonths, algorithm, certData,
                    requestId, appName, accessToken, duplicate, certSerialNo,
                    new CertApplyNetCallback(this, certName, pin, containerName, userCallback, certData, subjectDn));
        } else if (enterprise != null && user == null) {
            // The enterprise request takes keyBits as a String, while the user request takes the
            // int.
            certNetService.updateEnterprise(enterprise, appName, subjectDn, String.valueOf(keyBits), validityMonths,
                    algorithm, certData, requestId, accessToken, duplicate, certSerialNo,
                    new EnterpriseCertNetCallback(this, certName, pin, containerName, enterpriseCallback,
                            certData, subjectDn));
        }
    }

    /**
     * Same PIN gate as startPinFlow, but every path ends in handleGenCsrResult and also forwards
     * the supplied pin.
     */
    public final void genCsrPinStart(AppInfo appInfo, boolean isExist, String pin, String pinType, GenUserCSRCallBack callBackUser, GenEnterpriseCSRCallBack callBackEnterprise) {
        if (appInfo == null) {
            appInfo = appDataStore.getAppInfo(appName);
        }
        // A getIsPinSet() value of 0 means no PIN exists yet, so setPin runs before the CSR step.
        if (appInfo.getIsPinSet() == 0) {
            // only a custom pin type is handed on; the two built-in ones pass null
            String pinType2 = null;
            if (!CertConstants.PIN_TYPE_ONE.equals(pinType) && !CertConstants.PIN_TYPE_TWO.equals(pinType)) {
                pinType2 = pinType;
            }
            setPin(pinType2, new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo result) {
                    handleGenCsrResult(isExist, pin, pinType, result, callBackUser, callBackEnterprise);
                }
            });
        } else {
            if (CertConstants.PIN_TYPE_ONE.equals(pinType)) {
                pinManager.verifyPinAsync(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo result) {
                        handleGenCsrResult(isExist, pin, pinType, result, callBackUser, callBackEnterprise);
                    }
                });
            } else if (CertConstants.PIN_TYPE_TWO.equals(pinType)) {
                pinManager.checkPinAsync(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo result) {
                        handleGenCsrResult(isExist, pin, pinType, result, callBackUser, callBackEnterprise);
                    }
                });
            } else {
                // Synchronous like the custom-type branch in startPinFlow: handleGenCsrResult runs
                // before this method returns.
                PinResultVo result = pinManager.getPinResult(pinType, 0);
                handleGenCsrResult(isExist, pin, pinType, result, callBackUser, callBackEnterprise);
            }
        }
    }

    @Override
    public void updateCert(int certType, String pin, UpdateCertCallBack callBack) {
        // operationType is set before the check, and updates always use PIN_TYPE_TWO whatever the
        // caller's certificate type.
        operationType = OperationType.UPDATE;
        checkAndUpdateCert(certType, CertConstants.PIN_TYPE_TWO, pin, callBack);
    }

    /**
     * Non-static inner class, so each task holds its CertManager and uses that instance's
     * certNetService; as a Callable it can go to an executor, and its result or exception comes
     * back through the Future.
     */
    public class NetRequestTask implements Callable<NetResultVo> {
        public String certData = "";
        public String cert = "";
        public String handleId = "";
        public String appName = "";
        public String containerName = "";
        public String thresholdNo = "";

        public NetRequestTask(Long handleId, String appName, String containerName, String certData, String cert, String thresholdNo) {
            // Concatenating with an empty string turns a null Long into the text "null" rather
            // than throwing, so a missing handle reaches sendRequest as "null".
            this.handleId = handleId + "";
            this.appName = appName;
            this.containerName = containerName;
            this.certData = certData;
            this.cert = cert;
            this.thresholdNo = thresholdNo;
        }

        @Override
        public NetResultVo call() throws Exception {
            return certNetService.sendRequest(handleId, appName, containerName, certData, cert, thresholdNo);
        }
    }
}
