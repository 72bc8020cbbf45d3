package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;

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
import log.core.Logger2;
import app.netutil.SofParamUtils;
import app.mkey.stub.CertEncoder;
import app.config2.ConfigValues;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import app.netutil.NetUtils;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import java.util.HashMap;
import java.util.Map;
import android.util.Base64;
import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import java.util.UUID;
import app.netutil.TextUtil;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import app.config2.LastResult;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.UserCert;
import java.util.ArrayList;
import java.util.List;
import app.netutil.SystemInfoUtil;
import app.netutil.log.OperationLogger;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import app.netutil.DebugLog;
import android.os.AsyncTask;

// Certificate application and CSR flows, each guarded by a PIN set or PIN check first.
public class CertManager implements CertService {

    /**
     * One progress dialog shared by every instance. The PIN-guarded flows show it through
     * showProcessDialog, and their wrapping callbacks close it through hideProgressDialog before
     * passing the result on to the caller's own callback.
     */
    public static RoundProcessDialog dialog = new RoundProcessDialog();
    /**
     * Fixed user ID bytes that signAndGenerateCert passes, together with defaultUserIdLength, to
     * deriveKey when it starts the digest for a threshold signature.
     */
    public static byte[] defaultUserId = "1234567812345678".getBytes();
    /**
     * Context used for network checks, for the progress dialog and as the context given to PIN
     * callbacks; setContext replaces it later.
     */
    public Context context;

    /**
     * Service objects taken from the ServiceLocator provider in the constructor. Every crypto call
     * goes through sofApi, every server call through certNetService, and every local record
     * through appDataStore; setContext swaps pinManager for a fresh PIN service.
     */
    public CertApi certParser;
    public MKeyManager appDataStore;
    public PinFlowApi keyHelper;
    public SofCryptoApi sofApi;
    public PinService pinManager;
    public NetApi certNetService;

    /**
     * Subject of the current request. The apply entry points set one of the two and null the
     * other, and the dispatching methods choose the enterprise or the user branch from which one
     * is non-null.
     */
    public Enterprise enterprise;
    public User user;

    /**
     * Result object shared by the apply, update and delay flows. Entry points such as applyCert,
     * checkAndUpdateCert and delayCert create a fresh one, and the later asynchronous stages of
     * the same request write their code and description into that instance before handing it to a
     * callback.
     */
    public ApplyCertResultVo applyResult;
    /**
     * Separate result object for the reapply flow; reapplyCertWithPin and reapplyCertFlow create
     * it, and reapplyInExistingContainer writes its failures into it.
     */
    public ApplyCertResultVo applyResult2;

    public String certDn;

    /**
     * Application number. It is part of the text hashed into the container name, it is sent with
     * progress and reapply requests, and it is saved on newly created container records.
     */
    public String certApplyNo;

    /**
     * Handle of the opened application, set by importEnterpriseCertificate, revokeCert or release.
     * Container creation and opening through copyKey and moveKey need it, as do setDevicePin and
     * getUserList.
     */
    public Long appHandle;

    /**
     * Application name; together with containerName2 it keys every container lookup in the local
     * store and appears in every audit record.
     */
    public String appName;

    /**
     * Algorithm identifier from which AlgorithmMapper derives the asymmetric name kept in
     * keyAlgorithm, the numeric algorithm id and the signature key type.
     */
    public String algorithm;

    public byte[] csrData = null;
    /**
     * Result object of the CSR flows. genUserCsr and genEnterpriseCsr create it; every later
     * stage, including the network callbacks, fills this same instance before it reaches a CSR
     * callback.
     */
    public GenCSRResultVo csrResult;

    public String certName;

    /**
     * PIN value resolved by the last PIN step, taken from PinResultVo.getSetPin. createContainer
     * hands it to generateKeyPairAndApply, so it has to be set before a container is created in
     * the apply flow.
     */
    public String pin;

    public byte[] certBytes = null;

    public byte[] cachedBytes = null;

    /**
     * Second argument of hashName when applyCert and reapplyCertFlow derive a container name.
     * signAndGenerateCert overwrites it with a fixed handle value, so any container name derived
     * after that call uses the new value.
     */
    public Long cacheKey;

    /**
     * Handle of the container in use. It is set when a container is opened for key generation or
     * reapply and is read by key import, certificate export, signing and decryption.
     */
    public Long containerHandle;

    /**
     * Validated as the "month" parameter by the apply and update checks, and sent to the server
     * when a public key is activated.
     */
    public int applyType;

    /**
     * Certificate number. It stays -1 until read from the container record or parsed from the
     * server reply in applyUserCert, and is then sent with update, delay and activation requests.
     */
    public long certNo = -1L;

    /**
     * Numeric algorithm kind sent with server requests: 1 for RSA, 2 for SM2 and 3 for threshold
     * keys. It keeps its previous value when the name matches none of these.
     */
    public int algorithmType;

    /**
     * Operation kind set by each entry point and written into every audit record the flow
     * produces.
     */
    public int operationType;

    /**
     * Set to 2 for a double certificate and 1 for a single one. createContainer in the apply flow
     * stores it as the isDouble value of the new container record.
     */
    public int certStatus;

    /**
     * Part of the hash input for the container name, and sent as the container argument of the
     * threshold decryption request in thresholdDecrypt.
     */
    public String certSn;
    /**
     * Copy of the user's fields made in genUserCsr before the subject DN is built.
     */
    public User backupUser;
    /**
     * Usually the asymmetric name (RSA, SM2 or THRESHOLD) mapped from algorithm. The save and
     * reapply entry points first store the numeric id as text, which matches none of the name
     * comparisons until checkCertStatus or another mapping replaces it.
     */
    public String keyAlgorithm;
    /**
     * Key length. It is stored on container records, passed to RSA key generation and sent with
     * progress queries.
     */
    public int keyBits;
    public int errorCode;
    /**
     * Business number sent with most server calls; importEnterpriseCertificate and revokeCert set
     * it.
     */
    public String accessToken;
    /**
     * Set when setPin writes a first PIN to the device. generateCsr in UPDATE_INFO mode and the
     * byte-array saveCert check it to skip one PIN-caching openContainer call, and then clear it.
     */
    public boolean firstPinSetFlag = false;

    /**
     * True for a signature-plus-encryption certificate pair. It selects the single or double path
     * in importCert, saveCert and validateSaveParams, and the isDouble value of CSR-flow
     * containers.
     */
    public boolean doubleCert;

    /**
     * Soft key device number sent with the upload, user-status, key and revocation requests;
     * importEnterpriseCertificate sets it.
     */
    public String certSerialNo;

    /**
     * Holds the decoded key data of the last verifyKeyPair call, which passes it to exportKey.
     */
    public byte[] certBytes2;
    public int qualifiedFlag;

    /**
     * The provider's initialize call comes before any of its getters, so every service field below
     * is taken from an initialised provider.
     */
    public CertManager(Context context) {
        this.context = context;
        ServiceProvider provider = ServiceLocator.getProvider();
        provider.initialize();
        sofApi = provider.getSofCryptoApi();
        pinManager = provider.getPinService();
        appDataStore = provider.getMKeyManager();
        certParser = provider.getCertApi();
        keyHelper = provider.getPinFlowApi();
        certNetService = provider.getNetApi();
        provider.getPinFlowApi();
    }

    /**
     * Static so the wrapping callbacks, and applyUserCertFlow's failure path, can close the shared
     * dialog without holding the instance.
     */
    public static void hideProgressDialog(Context context) {
        dialog.dissmissProcessDialog(context);
    }

    // region 生成CSR流程

    /**
     * 生成用户的CSR（指定用户信息）
     */
    @Override
    public void generateUserCsr(User user, String pinType, GenUserCSRCallBack callBack) {
        // Thin delegate; all work and every callback happen in genUserCsr.
        genUserCsr(user, pinType, callBack);
    }

    /**
     * All three branches make the same call. A null or empty pinType matches none of them, so
     * nothing runs and the callback is never invoked.
     */
    public final void reapplyUserPinCheck(User user, String pinType, String pin, ApplyUserCertCallBack callBack) {
        if (CertConstants.PIN_TYPE_ONE.equals(pinType)) {
            applyEnterpriseOrUserCert(null, user, pinType, pin, null, callBack);
        } else if (CertConstants.PIN_TYPE_TWO.equals(pinType)) {
            applyEnterpriseOrUserCert(null, user, pinType, pin, null, callBack);
        } else if (!SofParamUtils.isEmpty(pinType)) {
            applyEnterpriseOrUserCert(null, user, pinType, pin, null, callBack);
        }
    }

    public final void applyEnterpriseFlow(Enterprise enterprise, User user, String certName, String pin,
                                          String appName, String containerName, int keyBits, int validityMonths,
                                          String algorithm, String certData, String requestId, String accessToken,
                                          int duplicate, String certSerialNo,
                                          ApplyEnterpriseCertCallBack enterpriseCallback,
                                          ApplyUserCertCallBack userCallback) {
        // Delegates the whole step to the server progress query; ApplyCertResultHandler receives
        // every argument so it can continue the application when the reply arrives.
        certNetService.queryProgress(requestId, accessToken, algorithmType, keyBits,
                new ApplyCertResultHandler(this, userCallback, enterpriseCallback, certData, containerName, user,
                        enterprise, appName, certName, pin, keyBits, validityMonths, algorithm, requestId,
                        accessToken, duplicate, certSerialNo));
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, String certName, int applyType, String pinType, ApplyEnterpriseCertCallBack callBack) {
        // The fields are stored before applyCert runs because its later asynchronous stages read
        // applyType, operationType and the enterprise from the instance, not from parameters.
        this.applyType = applyType;
        operationType = OperationType.APPLY;
        this.enterprise = enterprise;
        this.user = null;
        applyCert(enterprise, null, certName, pinType, callBack, null);
    }

    public final void startPinFlow(AppInfo appInfo, boolean isExist, String pinType, String certName, ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
        // isExist tells whether a container record already exists, and it is passed through
        // unchanged to handleApplyResult, which uses it to choose between opening that container
        // and creating one.
        Logger2.log(">", "进入输入pin流程");
        Logger2.log("pinType>", pinType);
        Logger2.log("isExists>", "是否有容器" + isExist);
        // A null appInfo is loaded from the local store by the appName field, so appName must be
        // set beforehand.
        if (appInfo == null) {
            appInfo = appDataStore.getAppInfo(appName);
        }
        // An isPinSet value of 0 means no PIN exists yet, so one is set first; the resulting PIN
        // then feeds the same handleApplyResult step as a verified one.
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
            // With a PIN already set, the type chooses the step: the first built-in type opens the
            // pop-up verification, the second runs the cached check, and both report
            // asynchronously.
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
                // Any other type is resolved synchronously by the PIN service, so
                // handleApplyResult runs before startPinFlow returns.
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
        // Exactly one of enterprise and user must be non-null; with both set or both null neither
        // request is sent and no callback fires.
        if (enterprise == null && user != null) {
            certNetService.applyCertificate(user, subjectDn, keyBits, validityMonths, algorithm, certData,
                    requestId, appName, accessToken, duplicate, certSerialNo,
                    new CertApplyNetCallback(this, certName, pin, containerName, userCallback, certData, subjectDn));
        } else if (enterprise != null && user == null) {
            // The enterprise request takes the key length as text, while the user request takes it
            // as a number.
            certNetService.applyEnterpriseCertificate(enterprise, appName, subjectDn, String.valueOf(keyBits), validityMonths,
                    algorithm, certData, requestId, accessToken, duplicate, certSerialNo,
                    new EnterpriseCertNetCallback(this, certName, pin, containerName, enterpriseCallback,
                            certData, subjectDn));
        }
    }

    /**
     * Same PIN selection as startPinFlow, ending in handleGenCsrResult. Along the CSR chain the
     * pin argument carries the subject DN and pinType carries the PIN mode, as genCsr passes them.
     */
    public final void genCsrPinStart(AppInfo appInfo, boolean isExist, String pin, String pinType, GenUserCSRCallBack callBackUser, GenEnterpriseCSRCallBack callBackEnterprise) {
        if (appInfo == null) {
            appInfo = appDataStore.getAppInfo(appName);
        }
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
                PinResultVo result = pinManager.getPinResult(pinType, 0);
                handleGenCsrResult(isExist, pin, pinType, result, callBackUser, callBackEnterprise);
            }
        }
    }

    @Override
    public void updateCertByType(int certType, String pin, UpdateCertCallBack callBack) {
        // The built-in second PIN type is passed in checkAndUpdateCert's pin position, and the
        // caller's pin value travels on as extraInfo.
        operationType = OperationType.UPDATE;
        checkAndUpdateCert(certType, CertConstants.PIN_TYPE_TWO, pin, callBack);
    }

    /**
     * Callable that wraps one synchronous sendRequest call, so verifyKeyPair can run it on a new
     * thread through a FutureTask and block on its result.
     */
    public class NetRequestTask implements Callable<NetResultVo> {
        public String certData = "";
        public String cert = "";
        public String handleId = "";
        public String appName = "";
        public String containerName = "";
        public String thresholdNo = "";

        public NetRequestTask(Long handleId, String appName, String containerName, String certData, String cert, String thresholdNo) {
            // String concatenation turns a null handle into the text "null" instead of throwing.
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

  /**
   * Name of the container the current flow works on. applyCert derives it by hashing certApplyNo,
   * certSn and algorithm, and importEnterpriseCertificate can set it directly.
   */
  public String containerName2;

  /**
   * Called from checkAndUpdateCert, which passes the certificate number as force180, the PIN mode
   * as pinType, the certificate change flag as forwardHashAlgorithm and its extraInfo as
   * poVpnUrlAddress.
   */
  public final void updateCertWithPin(
      final int createUserOrEntCertSOF180,
      final byte[] forwardCertificate,
      final byte[] keyCertificateHash,
      final long force180,
      String pinType,
      final int forwardHashAlgorithm,
      final String poVpnUrlAddress,
      final UpdateCertCallBack updateCallBack) {

    Logger2.log("pin>", "判断模式" + pinType);
    // pinType must not be null, because equals is called on it.
    if (pinType.equals(CertConstants.PIN_CACHED)) {
      Logger2.log("pin>", "进入缓存pin模式");
      // The cached mode runs the asynchronous PIN check; CachedPinCallback carries every update
      // argument so the update can go on once the PIN result arrives.
      pinManager.checkPinAsync(
          new CachedPinCallback(
              this,
              updateCallBack,
              createUserOrEntCertSOF180,
              forwardCertificate,
              keyCertificateHash,
              force180,
              forwardHashAlgorithm,
              poVpnUrlAddress));
      return;
    }

    if (pinType.equals(CertConstants.PIN_POPUP)) {
      // The pop-up mode opens PIN verification; PinRetryCallback receives the same arguments as
      // the cached path.
      pinManager.verifyPinAsync(
          new PinRetryCallback(
              this,
              updateCallBack,
              createUserOrEntCertSOF180,
              forwardCertificate,
              keyCertificateHash,
              force180,
              forwardHashAlgorithm,
              poVpnUrlAddress));
      return;
    }

    // Any other value is resolved synchronously and treated as the PIN input.
    PinResultVo vo = pinManager.getPinResult(pinType, 0);
    int resultCode = vo.getResultCode();
    String setPin = vo.getSetPin();
    // On a PIN failure the PIN service's code and description are copied into the applyResult that
    // checkAndUpdateCert created.
    if (resultCode != ResultCode.SAR_OK.getCode()) {
      applyResult.setResultCode(resultCode);
      applyResult.setResultDesc(vo.getResultDesc());
      updateCallBack.updateCertCallBack(applyResult);

      // 记录审计日志
      AuditLogger.OperationLogger.record(
          appName,
          containerName2,
          certName,
          operationType,
          2,
          Integer.toString(resultCode),
          vo.getResultDesc());
      return;
    }
    // Arguments are forwarded by position: the resolved PIN lands in updateCertificate's appName
    // parameter, the change flag in signFlag and extraInfo in pin, while the container name is
    // null.
    updateCertificate(
        createUserOrEntCertSOF180,
        forwardCertificate,
        keyCertificateHash,
        force180,
        setPin,
        null,
        forwardHashAlgorithm,
        poVpnUrlAddress,
        updateCallBack);
  }

  @Override
  public void applyEnterpriseCertOfType(
      final Enterprise ent,
      final int refreshMode,
      final String keyType,
      final ApplyEnterpriseCertCallBack enterpriseCallBack) {

    // The fields are stored first because applyCert and its later stages read applyType,
    // operationType and enterprise from the instance.
    this.applyType = refreshMode;
    this.operationType = OperationType.APPLY_ENT_CERT;
    this.enterprise = ent;
    this.user = null;
    // The cached PIN mode is passed in applyCert's pin position and the caller's keyType in the
    // keyType position.
    applyCert(ent, null, CertConstants.PIN_CACHED, keyType, enterpriseCallBack, null);
  }

  public final void prepareUserCert(
      User user,
      final String refreshMode,
      String forwardInitialGenerate,
      ApplyUserCertCallBack applyUserCertCallBack) {
    // SM2 user path. The pop-up and cached modes, and any non-empty second argument, lead to the
    // same call; if none applies, nothing runs and no callback fires.
    if (CertConstants.PIN_POPUP.equals(refreshMode)) {
      applyEnterpriseOrUserCert(null, user, refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    if (CertConstants.PIN_CACHED.equals(refreshMode)) {
      applyEnterpriseOrUserCert(null, user, refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    if (!SofParamUtils.isEmpty(forwardInitialGenerate)) {
      applyEnterpriseOrUserCert(null, user, refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
    }
  }

  public void showProcessDialog(Context context) {
    // Shows the shared static dialog; the flows that call this close it again in their wrapping
    // callbacks.
    dialog.showRoundProcessDialogloading(context);
  }

  @Override
  public void importEnterpriseCertificate(
      final String forwardTemplateIdentifier,
      final String dataType,
      final String signatureMethod,
      final String importContainer,
      final String forwardVanity,
      final String keyAlgorithm,
      final Long signaturePort,
      final String forwardFullName,
      final Long paginationPageSize,
      final String hashMethod,
      final int purposeSerialNo,
      final boolean forwardDebugMode) {

    // The parameters are copied into session fields by position, whatever their names: dataType
    // becomes accessToken, keyAlgorithm becomes appName, signaturePort becomes appHandle,
    // forwardFullName becomes containerName2, paginationPageSize becomes containerHandle and
    // hashMethod becomes algorithm.
    this.certSerialNo = forwardTemplateIdentifier;
    this.accessToken = dataType;
    this.certName = signatureMethod;
    this.certApplyNo = importContainer;
    this.certSn = forwardVanity;
    this.appName = keyAlgorithm;
    this.appHandle = signaturePort;
    this.containerName2 = forwardFullName;
    this.containerHandle = paginationPageSize;
    this.algorithm = hashMethod;
    this.keyBits = purposeSerialNo;
    this.doubleCert = forwardDebugMode;

    // 双证为2，单证为1
    if (forwardDebugMode) {
      // certStatus is later saved as isDouble on container records created by the apply flow's
      // createContainer.
      this.certStatus = 2;
    } else {
      this.certStatus = 1;
    }

    // Hands the handle, app name, certificate name, algorithm and container name to the PIN
    // service; the later PIN steps depend on these values.
    pinManager.setPinWithDevice(
        signaturePort, keyAlgorithm, signatureMethod, hashMethod, forwardFullName);
  }

  public final void prepareUserCertByPin(
      User user,
      final String refreshMode,
      String forwardInitialGenerate,
      ApplyUserCertCallBack applyUserCertCallBack) {
    // Threshold user path. algorithmType is set to 3 before applyCert runs so that the server
    // requests made later carry the threshold kind.
    algorithmType = 3;
    if (CertConstants.PIN_POPUP.equals(refreshMode)) {
      // The enterprise callback is null here, so all results of this path reach the user callback.
      applyCert(refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    if (CertConstants.PIN_CACHED.equals(refreshMode)) {
      applyCert(refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    if (!SofParamUtils.isEmpty(forwardInitialGenerate)) {
      applyCert(refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
    }
  }

  /**
   * Called from updateCertInfo, whose certificate number arrives as accessToken, certificate
   * change flag as userId and update information as userName; the names do not describe these
   * values.
   */
  public final void updateUserInfo(
      final boolean selection,
      String hashedPin,
      long accessToken,
      int userId,
      String userName,
      UpdateUserInfoCallBack updateUserInfoCallBack,
      UpdateEntInfoCallBack updateEntInfoCallBack) {
    Logger2.log("-更新证书用户信息>>>6215", "导出证书结果码>>>6215");
    // 导出证书
    byte[] derCodeArr2 = new byte[2000];
    Integer outLength2 = 221;

    // Exports the certificate of the open container; true is the flag that exportUserCert also
    // passes.
    int ret2 = sofApi.setPolicy(containerHandle, true, derCodeArr2, outLength2);
    // The length returned by SignSession.derLength replaces the starting value and sizes the exact
    // copy below.
    outLength2 = SignSession.derLength(derCodeArr2, outLength2);
    Logger2.log("-更新证书用户信息>>>", "导出证书结果码>>>" + Integer.toString(ret2, 16) + "证书长度>>" + outLength2);
    if (ret2 == 0) {
      byte[] newArr2 = new byte[outLength2];
      System.arraycopy(derCodeArr2, 0, newArr2, 0, outLength2);
      // 解析证书
      CertInfo certInfo = certParser.parseCertificate(newArr2);
      if (certInfo != null) {
        String certPublicKey = certInfo.getPublicKey();
        // If CertEncoder.encode throws, the stack trace is printed and bb stays null when it is
        // converted below.
        byte[] bb = null;
        try {
          bb = CertEncoder.encode(Base64Util.stringToBytes(certPublicKey));
        } catch (Exception e) {
          e.printStackTrace();
        }
        String publicKeyBase64 = Base64Util.bytesToStringGb(bb);
        // The pop-up mode verifies the PIN asynchronously; PinCheckCallbackA carries all values
        // needed to continue the update once the PIN result arrives.
        if (CertConstants.PIN_POPUP.equals(hashedPin)) {
          pinManager.verifyPinAsync(
              new PinCheckCallbackA(
                  this,
                  updateEntInfoCallBack,
                  selection,
                  hashedPin,
                  accessToken,
                  publicKeyBase64,
                  userId,
                  userName,
                  updateUserInfoCallBack));
          return;
        }

        // The cached mode runs the asynchronous check with PinCheckCallbackB and the same values.
        if (CertConstants.PIN_CACHED.equals(hashedPin)) {
          pinManager.checkPinAsync(
              new PinCheckCallbackB(
                  this,
                  updateEntInfoCallBack,
                  selection,
                  hashedPin,
                  accessToken,
                  publicKeyBase64,
                  userId,
                  userName,
                  updateUserInfoCallBack));
          return;
        }

        // Any other value is resolved synchronously; the resolved PIN is kept in the pin field
        // while the mode string is what is forwarded.
        PinResultVo pinResult = pinManager.getPinResult(hashedPin, 0);
        pin = pinResult.getSetPin();
        int resultCode = pinResult.getResultCode();
        String resultDesc = pinResult.getResultDesc();
        // A PIN failure goes to the user callback when selection is true and to the enterprise
        // callback otherwise, then is audited.
        if (resultCode != ResultCode.SAR_OK.getCode()) {
          applyResult.setResultCode(resultCode);
          applyResult.setResultDesc(pinResult.getResultDesc());

          if (selection) {
            updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
          } else {
            updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
          }

          // 记录审计日志
          AuditLogger.OperationLogger.record(
              appName,
              containerName2,
              certName,
              operationType,
              2,
              Integer.toString(resultCode),
              resultDesc);
          return;
        }
        // 更新用户信息
        updateInfoByFlag(
            selection,
            hashedPin,
            accessToken,
            publicKeyBase64,
            userId,
            userName,
            updateUserInfoCallBack,
            updateEntInfoCallBack);
        return;
      }
      // A certificate that exports but cannot be parsed is reported as the user-info or
      // enterprise-info update failure, chosen by selection.
      if (selection) {
        ResultCode certUpdateUserInfoFailed = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
        applyResult.setResultCode(certUpdateUserInfoFailed.getCode());
        applyResult.setResultDesc(certUpdateUserInfoFailed.getDesc());
        updateUserInfoCallBack.updateUserInfoCallBack(applyResult);

        // 记录审计日志
        AuditLogger.OperationLogger.record(
            appName,
            containerName2,
            certName,
            operationType,
            2,
            Integer.toString(certUpdateUserInfoFailed.getCode(), 16),
            certUpdateUserInfoFailed.getDesc());

      } else {
        ResultCode certUpdateEntInfoFailed = ResultCode.SAR_CERT_UPDATE_ENT_INFO_FAILED;
        applyResult.setResultCode(certUpdateEntInfoFailed.getCode());
        applyResult.setResultDesc(certUpdateEntInfoFailed.getDesc());
        updateEntInfoCallBack.updateEntInfoCallBack(applyResult);

        // 记录审计日志
        AuditLogger.OperationLogger.record(
            appName,
            containerName2,
            certName,
            operationType,
            2,
            Integer.toString(certUpdateEntInfoFailed.getCode(), 16),
            certUpdateEntInfoFailed.getDesc());
      }
      return;
    }
    // A failed export gives the same failure codes as a failed parse; the audit records write the
    // code in hexadecimal.
    if (selection) {
      ResultCode certUpdateUserInfoFailed = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
      applyResult.setResultCode(certUpdateUserInfoFailed.getCode());
      applyResult.setResultDesc(certUpdateUserInfoFailed.getDesc());
      updateUserInfoCallBack.updateUserInfoCallBack(applyResult);

      // 记录审计日志
      AuditLogger.OperationLogger.record(
          appName,
          containerName2,
          certName,
          operationType,
          2,
          Integer.toString(certUpdateUserInfoFailed.getCode(), 16),
          certUpdateUserInfoFailed.getDesc());

    } else {
      ResultCode certUpdateEntInfoFailed = ResultCode.SAR_CERT_UPDATE_ENT_INFO_FAILED;
      applyResult.setResultCode(certUpdateEntInfoFailed.getCode());
      applyResult.setResultDesc(certUpdateEntInfoFailed.getDesc());
      updateEntInfoCallBack.updateEntInfoCallBack(applyResult);

      // 记录审计日志
      AuditLogger.OperationLogger.record(
          appName,
          containerName2,
          certName,
          operationType,
          2,
          Integer.toString(certUpdateEntInfoFailed.getCode(), 16),
          certUpdateEntInfoFailed.getDesc());
    }
  }

  @Override
  public void revokeCert(
      final String forwardTemplateIdentifier,
      final String dataType,
      final String signatureMethod,
      final Long importContainer) {

    // Only stores four session fields; no network or crypto call happens here.
    this.appName = forwardTemplateIdentifier;
    this.accessToken = dataType;
    this.certName = signatureMethod;
    this.appHandle = importContainer;
  }

  public final void setPin(final String signatureMethod, final SetPinResultCallBack callBack) {
    // An empty value opens the PIN-setting UI; a non-empty value is hashed and written to the
    // device without any UI.
    if (SofParamUtils.isEmpty(signatureMethod)) {
      // 设定密码控件UI
      pinManager.setPinAsync(
          new SetPinResultCallBack() {

            @Override
            public void setPinResultCallBack(final Context context, PinResultVo vo) {
              if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                // The UI result code is replaced by the device's result, so a PIN accepted by the
                // UI but rejected by the device reaches the callback as a failure.
                int ret =
                    setDevicePin(vo.getSetPin());
                vo.setResultCode(ret);
                if (ret == ResultCode2.SAR_OK.getCode()) {

                  // Marks the first PIN so that the next PIN-caching openContainer call is skipped
                  // once.
                  firstPinSetFlag = true;
                }
              }
              callBack.setPinResultCallBack(context, vo);
            }
          });
    } else {
      // The given value is hashed before it is written, and the hash is what callers later receive
      // as the set PIN.
      String newPinHashed = SofMkeyLogicImpl.hashName(signatureMethod, null);
      int ret = setDevicePin(newPinHashed);
      PinResultVo pinResult = new PinResultVo();
      pinResult.setResultCode(ret);
      pinResult.setSetPin(newPinHashed);
      if (ret == ResultCode2.SAR_OK.getCode()) {
        firstPinSetFlag = true;
      }
      // In this branch the callback runs synchronously, before setPin returns.
      callBack.setPinResultCallBack(context, pinResult);
    }
  }

  /**
   * userPref is the container-exists flag from startPinFlow: true means key generation happens in
   * the existing container, false means a container is created first.
   */
  public final void handleApplyResult(
      final boolean userPref,
      final String certCode,
      final PinResultVo pinResult,
      final String purposeFullName,
      final ApplyEnterpriseCertCallBack enterpriseCallback,
      final ApplyUserCertCallBack userCallback) {

    // A PIN failure goes to the enterprise callback when one is given and otherwise to the user
    // callback, then is audited.
    if (pinResult.getResultCode() != ResultCode.SAR_OK.getCode()) {
      applyResult.setResultCode(pinResult.getResultCode());
      applyResult.setResultDesc(pinResult.getResultDesc());
      if (enterpriseCallback == null) {
        userCallback.applyUserCertCallBack(applyResult);
      } else {
        enterpriseCallback.applyEnterpriseCertCallBack(applyResult);
      }

      // 记录审计日志
      AuditLogger.OperationLogger.record(
          appName,
          containerName2,
          certName,
          operationType,
          2,
          Integer.toString(pinResult.getResultCode()),
          pinResult.getResultDesc());
      return;
    }

    // The resolved PIN is stored in the field because createContainer later reads it from there
    // for key-pair generation.
    this.pin = pinResult.getSetPin();
    // Only the pop-up and cached modes show the progress dialog; each branch below wraps the
    // callback so the dialog closes before the caller's callback runs.
    if (CertConstants.PIN_POPUP.equals(certCode) || CertConstants.PIN_CACHED.equals(certCode)) {
      showProcessDialog(context);
      if (userPref) {
        Logger2.log("申请个人证书>>>", "容器存在，生成密钥对");
        // 容器存在，生成密钥对
        applyUserCertFlow(
            this.pin, certCode, new ApplyCertFallback(this, enterpriseCallback, certCode, purposeFullName, userCallback));

      } else {
        Logger2.log("申请个人证书>>>", "容器不存在，创建容器");
        // 容器不存在，创建容器
        if (enterpriseCallback == null) {
          // With a null enterprise callback the user callback is wrapped; otherwise the enterprise
          // callback is wrapped and the user callback is passed unchanged.
          createContainer(
              certCode,
              purposeFullName,
              enterpriseCallback,
              new ApplyUserCertCallBack() {

                @Override
                public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                  hideProgressDialog(context);
                  userCallback.applyUserCertCallBack(resultVo);
                }
              });
        } else {
          createContainer(
              certCode,
              purposeFullName,
              new ApplyEnterpriseCertCallBack() {

                @Override
                public void applyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
                  hideProgressDialog(context);
                  enterpriseCallback.applyEnterpriseCertCallBack(resultVo);
                }
              },
              userCallback);
        }
      }
      return;
    }
    // Without a dialog mode, an existing container first asks the server whether a certificate is
    // already there.
    if (userPref) {
      applyUserCertFlow(
          this.pin,
          certCode,
          new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
              // The server reports no certificate, so a key pair is generated in the existing
              // container and the application goes on from there.
              if (resultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                // 无证书
                generateKeyPairAndApply(pin,
                    CertConstants.NO_CERT_MODE,
                    purposeFullName,
                    enterpriseCallback,
                    userCallback);
              } else {
                if (enterpriseCallback == null) {
                  userCallback.applyUserCertCallBack(resultVo);
                } else {
                  enterpriseCallback.applyEnterpriseCertCallBack(resultVo);
                }
              }
            }
          });
      return;
    }
    // No container yet, so one is created; createContainer then generates the key pair.
    createContainer(this.pin, purposeFullName, enterpriseCallback, userCallback);
  }

  /**
   * 申请用户证书
   *
   * @param callBack 结果回调函数
   */
  @Override
  public void applyUserCertByType(User user, int applyType, String pinType, ApplyUserCertCallBack callBack) {
    // The enterprise is cleared so the dispatching methods take the user branch; the cached PIN
    // mode is passed in applyCert's pin position.
    this.user = user;
    this.enterprise = null;
    this.applyType = applyType;
    this.operationType = OperationType.APPLY_USER_CERT;
    Logger2.log("-申请证书流程->", "进入弹pin缓存");
    applyCert(null, user, CertConstants.PIN_CACHED, pinType, null, callBack);
  }

  public final int setDevicePin(String forwardInitialGenerate) {
    // The device PIN starts as the hash of the initial PIN; renameContainer replaces it with the
    // given value and uses the retry limit from ConfigValues.
    String initialPassword = SofMkeyLogicImpl.hashName(CertConstants.INITIAL_PIN, null);
    int resultCode =
        sofApi.renameContainer(
            appHandle, initialPassword, forwardInitialGenerate, Integer.valueOf(ConfigValues.pinRetryTimes));
    if (resultCode == ResultCode2.SAR_OK.getCode()) {
      // Only a successful change marks the application in the local store.
      appDataStore.isDefault(appName, 1);
    }
    return resultCode;
  }

  /**
   * In the CSR chain, subjectDN carries the subject DN built by genUserCsr or genEnterpriseCSR and
   * pin carries the PIN mode, as genCsr and genCsrPinStart pass them on.
   */
  public final void handleGenCsrResult(
      final boolean selection,
      final String subjectDN,
      final String pin,
      final PinResultVo result,
      GenUserCSRCallBack userCallBack,
      GenEnterpriseCSRCallBack enterpriseCallBack) {

    // A PIN failure replaces csrResult with a new object, so none of the codes from earlier steps
    // remain; the user callback wins when both are given.
    if (result.getResultCode() != ResultCode.SAR_OK.getCode()) {
      this.csrResult = new GenCSRResultVo();
      csrResult.setResultCode(result.getResultCode());
      csrResult.setResultDesc(result.getResultDesc());
      if (userCallBack != null) {
        userCallBack.genUserCSRCallBack(csrResult);
      } else {
        enterpriseCallBack.genEnterpriseCSRCallBack(csrResult);
      }
      // 记录审计日志
      AuditLogger.OperationLogger.record(
          appName,
          containerName2,
          certName,
          operationType,
          2,
          Integer.toString(result.getResultCode()),
          result.getResultDesc());
      return;
    }
    // The hash from the PIN step is stored in the field and passed to key generation as the PIN.
    String pinHash = result.getSetPin();
    this.pin = pinHash;
    // The dialog modes show progress and wrap whichever callback is non-null so the dialog closes
    // before forwarding.
    if (CertConstants.PIN_POPUP.equals(pin) || CertConstants.PIN_CACHED.equals(pin)) {
      showProcessDialog(context);
      // selection is the container-exists flag: true opens the existing container for key
      // generation, false creates one first.
      if (selection) {
        // 生成证书请求
        if (userCallBack != null) {
          generateKeyPair(
              subjectDN,
              pinHash,
              pin,
              new GenUserCSRCallBack() {
                @Override
                public void genUserCSRCallBack(GenCSRResultVo resultVo) {
                  hideProgressDialog(context);
                  userCallBack.genUserCSRCallBack(resultVo);
                }
              },
              enterpriseCallBack);
        } else {
          generateKeyPair(
              subjectDN,
              pinHash,
              pin,
              userCallBack,
              new GenEnterpriseCSRCallBack() {

                @Override
                public void genEnterpriseCSRCallBack(GenCSRResultVo resultVo) {
                  hideProgressDialog(context);
                  enterpriseCallBack.genEnterpriseCSRCallBack(resultVo);
                }
              });
        }
      } else {
        // 生成证书请求
        if (userCallBack != null) {
          createContainer(
              subjectDN,
              pinHash,
              pin,
              new GenUserCSRCallBack() {
                @Override
                public void genUserCSRCallBack(GenCSRResultVo resultVo) {
                  hideProgressDialog(context);
                  userCallBack.genUserCSRCallBack(resultVo);
                }
              },
              enterpriseCallBack);
        } else {
          createContainer(
              subjectDN,
              pinHash,
              pin,
              userCallBack,
              new GenEnterpriseCSRCallBack() {
                @Override
                public void genEnterpriseCSRCallBack(GenCSRResultVo resultVo) {
                  hideProgressDialog(context);
                  enterpriseCallBack.genEnterpriseCSRCallBack(resultVo);
                }
              });
        }
      }
      return;
    }
    // Without a dialog mode, null is passed as the mode, so the later steps do not see a dialog or
    // UPDATE_INFO mode.
    if (selection) {
      // 生成证书请求
      generateKeyPair(subjectDN, pinHash, null, userCallBack, enterpriseCallBack);
    } else {
      // 生成证书请求
      createContainer(subjectDN, pinHash, null, userCallBack, enterpriseCallBack);
    }
  }

  /**
   * 申请企业证书
   *
   * @param ent 企业信息
   * @param applyType 申请证书类型
   * @param purpose pin模式
   * @param enterpriseCallBack 结果回调函数
   */
  @Override
  public void applyEnterpriseCertForSeal(
      final Enterprise ent,
      final int applyType,
      final String purpose,
      final ApplyEnterpriseCertCallBack enterpriseCallBack) {
    // Same as applyEnterpriseCertOfType except that the pop-up PIN mode is used instead of the
    // cached one.
    this.applyType = applyType;
    this.operationType = OperationType.APPLY_ENT_CERT;
    this.enterprise = ent;
    this.user = null;
    applyCert(ent, null, CertConstants.PIN_POPUP, purpose, enterpriseCallBack, null);
  }

  /**
   * 生成个人证书请求
   *
   * @param user 用户信息
   */
  public final void genUserCsr(
      User user, final String pinType, final GenUserCSRCallBack callBack) {
    // 操作类型->生成CSR
    operationType = OperationType.GEN_USER_CSR;
    // A fresh csrResult is created for this request; every later CSR step and callback fills this
    // instance.
    csrResult = new GenCSRResultVo();
    // With no network the request ends at once with the timeout code and never touches the device.
    if (!NetUtils.isNetworkAvailable(context)) {
      csrResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
      csrResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
      callBack.genUserCSRCallBack(csrResult);
      return;
    }

    // 参数校验
    Map<String, Object> pm = new HashMap<>();
    pm.put("user", user);
    pm.put("pin", pinType);
    pm.put("genUserCSRCallBack", callBack);
    // All three values must pass validation; a failure code from the validator is passed to the
    // callback as it is.
    ResultVo rv = SofParamUtils.validateParams(pm);
    Logger2.log("-生成CSR校验参数->>", "结果码：" + rv.getResultCode());
    Logger2.log("-生成CSR校验参数->>", "结果描述：" + rv.getResultDesc());
    if (ResultCode.SAR_OK.getCode() == rv.getResultCode()) {
      this.user = user;
      // The backup copies the user's fields one by one into a new User object.
      this.backupUser = new User();
      backupUser.setUserName(user.getUserName());
      backupUser.setCardNo(user.getCardNo());
      backupUser.setCardType(user.getCardType());
      backupUser.setAddress(user.getAddress());
      backupUser.setCity(user.getCity());
      backupUser.setCountry(user.getCountry());
      backupUser.setEmail(user.getEmail());
      backupUser.setGender(user.getGender());
      backupUser.setMobile(user.getMobile());
      backupUser.setZipcode(user.getZipcode());
      backupUser.setUnit(user.getUnit());
      backupUser.setOrg(user.getOrg());
      backupUser.setProvince(user.getProvince());
      // The subject DN is built from the user only; see buildSubjectDn for the string's form.
      String subjectDN = buildSubjectDn(user, null);
      // The pop-up and cached modes go straight to genCsr, which chooses how the PIN is obtained.
      if (CertConstants.PIN_POPUP.equals(pinType) || CertConstants.PIN_CACHED.equals(pinType)) {
        // 生成申请证书请求
        genCsr(subjectDN, pinType, callBack, null);
        return;
      }

      // An empty mode returns the fresh csrResult, on which no code or description has been set.
      if (SofParamUtils.isEmpty(pinType)) {
        callBack.genUserCSRCallBack(csrResult);
        return;
      }

      // 生成申请证书请求
      genCsr(subjectDN, pinType, callBack, null);
      return;
    }

    csrResult.setResultCode(rv.getResultCode());
    csrResult.setResultDesc(rv.getResultDesc());
    callBack.genUserCSRCallBack(csrResult);
  }

  /**
   * Called from reapplyCert, which passes the container name as purpose, the PIN mode as pinType,
   * the create flag as flag and its last string as serialNumber.
   */
  public final void reapplyCertWithPin(
      final String purpose,
      final String pinType,
      Boolean flag,
      PinResultVo pinResult,
      String serialNumber,
      ReApplyUserCertCallBack userCallback,
      ReApplyEnterpriseCertCallBack enterpriseCallback) {

    // A PIN failure builds a fresh applyResult2 for the reapply callbacks; the user callback wins
    // when both are given.
    if (pinResult.getResultCode() != ResultCode2.SAR_OK.getCode()) {
      applyResult2 = new ApplyCertResultVo();
      applyResult2.setResultCode(pinResult.getResultCode());
      applyResult2.setResultDesc(pinResult.getResultDesc());
      if (userCallback != null) {
        userCallback.reApplyUserCertCallBack(applyResult2);
      } else if (enterpriseCallback != null) {
        enterpriseCallback.reApplyEnterpriseCertCallBack(applyResult2);
      }

      // 记录审计日志
      AuditLogger.OperationLogger.record(
          appName,
          containerName2,
          certName,
          operationType,
          2,
          Integer.toString(pinResult.getResultCode()),
          pinResult.getResultDesc());
      return;
    }
    String setPin = pinResult.getSetPin();
    // The dialog modes wrap the non-null callback so the dialog closes first; with neither
    // callback set nothing runs.
    if (CertConstants.PIN_POPUP.equals(pinType) || CertConstants.PIN_CACHED.equals(pinType)) {
      showProcessDialog(context);
      if (userCallback != null) {
        // 生成证书请求
        reapplyCertFlow(
            purpose,
            pinType,
            flag,
            setPin,
            serialNumber,
            new ReApplyUserCertCallBack() {
              @Override
              public void reApplyUserCertCallBack(ApplyCertResultVo resultVo) {
                hideProgressDialog(context);
                userCallback.reApplyUserCertCallBack(resultVo);
              }
            },
            enterpriseCallback);

      } else if (enterpriseCallback != null) {
        // 生成证书请求
        reapplyCertFlow(
            purpose,
            pinType,
            flag,
            setPin,
            serialNumber,
            userCallback,
            new ReApplyEnterpriseCertCallBack() {

              @Override
              public void reApplyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
                hideProgressDialog(context);
                enterpriseCallback.reApplyEnterpriseCertCallBack(resultVo);
              }
            });
      }
      return;
    }

    // Without a dialog mode, reapplyCertFlow receives the callbacks unchanged.
    reapplyCertFlow(
        purpose, pinType, flag, setPin, serialNumber, userCallback, enterpriseCallback);
  }


    @Override
    public void generateUserCsrDefault(User user, GenUserCSRCallBack genUserCSRCallBack) {
        // Uses the USER_TYPE constant as the PIN mode of the CSR flow.
        genUserCsr(user, CertConstants.USER_TYPE, genUserCSRCallBack);
    }


    /*
    *制作企业证书csr
    */
    public final void genEnterpriseCsr(final Enterprise ent, final String userType, final GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {

        // Shares the APPLY operation type with applyEnterpriseCert, so audit records of both flows
        // carry the same operation kind.
        operationType = OperationType.APPLY;

        // A fresh csrResult is created for this request and filled by all later steps.
        csrResult = new GenCSRResultVo();
        //检测网络连接
        if (!NetUtils.isNetworkAvailable(context)) {
            csrResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            csrResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDescription());
            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
            return;
        }
        Logger2.log("-证书类型isDouble->", doubleCert + "....");

        Logger2.log("申请企业csr>", "进入csr流程");
        /*
        * 关于参数的验证
        */
        Map<String, Object> map = new HashMap<>();
        map.put("ent", ent);
        map.put("user", userType);
        map.put("genEnterpriseCSRCallBack", genEnterpriseCSRCallBack);
        ResultVo result = SofParamUtils.validateParams(map);
        // The signature key type is computed before the validation result is checked, so it
        // changes even when the request is rejected.
        keyAlgorithm = AlgorithmMapper.getSignatureKeyType(algorithm);

        // A validation failure is reported through a separate result object, not through
        // csrResult.
        if ((ResultCode.SAR_OK.getCode() != result.getResultCode())) {
            GenCSRResultVo failResult = new GenCSRResultVo();
            failResult.setResultCode(result.getResultCode());
            failResult.setResultDesc(result.getResultDesc());
            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(failResult);
            //统一错误日志记录系统
            AuditLogger.OperationLogger.log(appName, containerName2, certName, operationType, 2,
                    result.getResultCode() + "", result.getResultDesc());
            return;
        }

        // The enterprise is stored because generateUserCsr later sends it to the server from the
        // field.
        enterprise = ent;//将企业实体对象放到全局企业实体对象中
        //拼接DN串
        final String DN = buildSubjectDn(null, ent);

        // Every non-empty userType ends in genCsr as the PIN mode; only an empty one returns the
        // fresh csrResult, which has no code.
        if (CertConstants.USER_TYPE.equals(userType)) {
            genCsr(DN, CertConstants.USER_TYPE, null, genEnterpriseCSRCallBack);
        } else if (CertConstants.ENTERPRISE_TYPE.equals(userType)) {
            genCsr(DN, CertConstants.ENTERPRISE_TYPE, null, genEnterpriseCSRCallBack);
        } else if (SofParamUtils.isEmpty(userType)) {
            //参数类型为空
            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
        } else {
            genCsr(DN, userType, null, genEnterpriseCSRCallBack);
        }
    }


    /**
     * 门限签名：客户端生成部分签名值，后台返回剩余部分，合成完整签名后转为P10
     */
    public final ApplyCertResultVo signAndGenerateCert(String keyID, String privKeyName, String pubKeyName, String userPin, byte[] hashSrcData, byte[] srcData) {
        // The returned object carries a P10 string in signCert on success; each failure returns a
        // new object with its own code and message instead.
        Logger2.log("----传入数据未hash---->", "" + hashSrcData);

        /*加入算法标识符*/
        cacheKey = 247L;

        int signKeyValue = 1;
        Logger2.log("----签名----->", "----摘要算法---->>" + Integer.toString(signKeyValue, 16));
        // 摘要初始化
        int signDeriveKeyId = sofApi.deriveKey(signKeyValue, srcData, srcData.length, defaultUserId, defaultUserIdLength, cacheKey);
        if (signDeriveKeyId != 0) {
            ApplyCertResultVo applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            applyResult.setResultDesc("生成部分门限签名值-摘要初始化失败失败");
            return applyResult;
        }
        byte[] signatureBuff = new byte[2048];
        Integer signatureBuffLen = 2048;
        Logger2.log("----签名原文---byte[]-->", Arrays.toString(hashSrcData));
        //将签名原文加载到句柄
        int assembleSignSrc = sofApi.loadKeyBlob(cacheKey, hashSrcData, hashSrcData.length, signatureBuff, signatureBuffLen);
        if (assembleSignSrc != 0) {
            ApplyCertResultVo resultVo = new ApplyCertResultVo();
            resultVo.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            resultVo.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
            sofApi.releaseHandle(cacheKey);
            return resultVo;
        }
        int hashDataLen = signatureBuffLen;
        byte[] hashData = new byte[hashDataLen];
        System.arraycopy(signatureBuff, 0, hashData, 0, signatureBuffLen);
        Logger2.log("-----hashData32----->", Base64.encodeToString(hashData, Base64.NO_WRAP) + "...");
        Logger2.log("------- hashData32.length------->", hashDataLen + "...");

        //生成部分签名值
        byte[] signatureBuff1 = new byte[1024];
        Integer signatureBuff1Len = 1024;

        Logger2.log("门限签名->>>", "门限生成部分签名入参containerHandle->>" + containerHandle);

        // The container's key, chosen by keyID, makes the local partial signature over hashData.
        int genThrePartSignRet = sofApi.signDigest(containerHandle, keyID, hashData, hashDataLen, signatureBuff1, signatureBuff1Len);
        Logger2.log("门限签名->>>", "门限生成部分签名值结果->>" + genThrePartSignRet);
        if (genThrePartSignRet != 0) {
            ApplyCertResultVo resultVo = new ApplyCertResultVo();
            resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            resultVo.setResultDesc("生成部分门限签名值");
            return resultVo;
        }

        ApplyCertResultVo resultVo = new ApplyCertResultVo();

        // 前64字节为部分签名值，其后32字节为摘要值
        String strSign = Base64Util.bytesToStringRange(signatureBuff1, 0, 64);
        Logger2.log("门限签名->>>", "门限生成部分签名值->>" + strSign);
        String strHash = Base64Util.bytesToStringRange(signatureBuff1, 64, 32);
        Logger2.log("门限签名->>>", "门限生成摘要值->>" + strHash);

        // The container record found with userPin and privKeyName as keys supplies the threshold
        // number sent to the server.
        String thresholdNo = appDataStore.findContainer(userPin, privKeyName).getThresholdNo();//门限算法唯一标识
        Logger2.log("门限签名->>>", "门限唯一标识->>" + thresholdNo);
        //---------------请求网络调用接口
        NetResultVo resultVo2 = ServiceLocator.getProvider().getNetApi().queryStatusSync(privKeyName, userPin, pubKeyName, strSign, strHash, keyID, thresholdNo);

        if (NetResultCode.NET_SUCCESS.getCode().equals(resultVo2.getResultCode())) {
            String s2 = resultVo2.getS2();
            String s3 = resultVo2.getS3();
            String r = resultVo2.getR();
            try {
                byte[] dataS2 = Base64Util.stringToBytes(s2);
                byte[] dataS3 = Base64Util.stringToBytes(s3);
                byte[] dataR = Base64Util.stringToBytes(r);
                Logger2.log("门限签名->>>", "解码后的s2编码->>" + Base64Util
                        .bytesToStringGb(dataS2));
                Logger2.log("门限签名->>>", "解码后的s3编码->>" + Base64Util
                        .bytesToStringGb(dataS3));
                Logger2.log("门限签名->>>", "解码后的r编码->>" + Base64Util
                        .bytesToStringGb(dataR));
                byte[] fullSignatureBuff = new byte[400];
                Integer fullSignatureBuffLen = 312;

                // The server parts and the local key are combined into the full signature, whose
                // length comes back through fullSignatureBuffLen.
                int ret = sofApi.transformData(containerHandle, keyID, dataS2, dataS2.length, dataS3, dataS3.length, dataR, dataR.length, fullSignatureBuff, fullSignatureBuffLen);
                Logger2.log("门限签名->>>", "门限生成全部签名值结果->>" + ret);
                if (ret == 0) {
                    byte[] data = new byte[fullSignatureBuffLen];
                    System.arraycopy(fullSignatureBuff, 0, data, 0, fullSignatureBuffLen);

                    // 将该签名值  转为 P10
                    String p10 = certParser.encrypt(hashSrcData, hashSrcData.length, data, fullSignatureBuffLen);
                    Logger2.log("门限算法P10值->>", "该值为：" + p10);

                    resultVo.setResultCode(ResultCode.SAR_OK.getCode());
                    resultVo.setResultDesc(ResultCode.SAR_OK.getDescription());
                    resultVo.setSignCert(p10);

                } else {
                    resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                    resultVo.setResultDesc("P10公钥生成失败");
                    return resultVo;
                }

            } catch (Exception e) {
                resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                resultVo.setResultDesc("base64解码失败");
                return resultVo;
            }
        } else {
            resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            resultVo.setResultDesc("门限签名值失败");
            return resultVo;
        }


        return resultVo;
    }


    @Override
    public void checkWhiteList(Context context, CheckWhiteListCallBack checkWhiteListCallBack){
        // The activity reads the callback from this static field, so it is assigned before the
        // check starts.
        WhiteListInfo whiteListInfo = new WhiteListInfo();
        CheckWhiteListActivity.checkWhiteListCallBack = checkWhiteListCallBack ;

        keyHelper.checkWhiteList(context ,new WhiteListPhoneHandler(this, checkWhiteListCallBack)) ;
    }


    /**
     * 申请企业证书参数检验
     */
    public final boolean checkEnterpriseApplyParams(Enterprise ent, int month, String pin, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
        // On failure a new applyResult replaces the field and goes to the callback; callers only
        // need to stop when false is returned.
        Map<String, Object> map = new HashMap<>();
        map.put("ent", ent);
        map.put("month", month);
        map.put("pin", pin);
        map.put("applyEnterpriseCertCallBack", applyEnterpriseCertCallBack);
        ResultVo result = SofParamUtils.validateParams(map);
        Logger2.log("申请企业证书参数检验->>", "code:" + result.getResultCode() + "desc:" + result.getResultDesc());
        if ((ResultCode.SAR_OK.getCode() != result.getResultCode())) {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(result.getResultCode());
            applyResult.setResultDesc(result.getResultDesc());
            applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
            return false;
        }
        return true;
    }


    /**
     * 更新密钥对
     *
     * @param appName            应用名称
     * @param keyName            密钥名称
     * @param containerName2     容器名称
     * @param keyEncode          公钥编码字符串
     * @param pin                用户输入的PIN
     * @param updateCertCallBack 更新证书回调
     */
    public final void UpdatePublicKey(final String appName, final String keyName, final String containerName2, final String keyEncode, final String pin, final UpdateCertCallBack updateCertCallBack) {
        // The session's app name goes to the server, while the parameter appName goes to
        // CertSaveCallback together with keyName and the container name.
        Logger2.log("-publicKey>", keyEncode + "...");
        certNetService.activateDevice(certNo, keyEncode, applyType, certApplyNo, accessToken, pin, certSerialNo
                , this.appName, new CertSaveCallback(this, appName, keyName, containerName2, updateCertCallBack));
    }

    /**
     * 加密证书私钥密钥对完整性校验
     *
     * @param encKey     Base64编码的待门限部分解密数据
     * @param certChain2 加密证书
     * @return int 验证结果，<0表示失败，=0表示成功
     */
    public final int verifyKeyPair(Long containerHandle, String keyName, String encKey, byte[] certChain2) {

        // Base64 text is longer than the bytes it encodes (4 characters per 3 bytes), so a buffer
        // sized to the string length holds the decrypted data; for example, 96 bytes encode to 128
        // characters.
        int dataLength = encKey.length();
        byte[] dataEncryptBytes = new byte[dataLength];
        Integer dataEncryptBytesLen = dataLength;
        try {
            byte[] dataEBytes = Base64Util.stringToBytes(encKey);
            // The decoded data is kept in the certBytes2 field and passed from there to exportKey.
            certBytes2 = dataEBytes;
        } catch (Exception e) {
            e.printStackTrace();
            // Return codes: -6 means a decode error, -3 a failed local partial decryption, -4 a
            // failed or rejected server request, -5 a key mismatch, and 0 success. saveCert and
            // importCert turn each code into a message.
            return -6;//数据解码失败
        }
        // Local partial decryption with the container key named keyName; its output becomes T1 for
        // the server.
        int ret = sofApi.exportKey(containerHandle, keyName, certBytes2, certBytes2.length, dataEncryptBytes, dataEncryptBytesLen);
        Logger2.log("调用门限部分解密方法", "结果为：" + ret);

        if (ret == ResultCode2.SAR_OK.getCode()) {
            // The threshold number stored on the container record is sent with T1 so the server
            // can find its key share.
            String userName = appDataStore.findContainer(appName, containerName2).getThresholdNo();//门限算法唯一标识
            String t1 = Base64Util.bytesToString(dataEncryptBytes, dataEncryptBytesLen);

            Logger2.log("私钥解密->", "门限算法唯一标识thresholdNo>>>" + userName);
            Logger2.log("T1->", "....");
            //---------------请求网络调用接口
            FutureTask<NetResultVo> futureTask
                    = new FutureTask<NetResultVo>(new NetRequestTask(containerHandle, appName, certSerialNo, t1, keyName, userName));
            //开辟新线程实现网络请求
            new Thread(futureTask).start();
            NetResultVo respVo = null;
            try {
                // Any exception from the task or from waiting is returned as -4, the same code as
                // a rejected request.
                respVo = futureTask.get();
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }
            if (NetResultCode.NET_SUCCESS.getCode().equals(respVo.getResultCode())) {

                String T2 = respVo.getT2();
                Logger2.log("T2->", "....");
                byte[] dataT2;
                byte[] cert = certChain2;
                try {
                    dataT2 = Base64Util.stringToBytes(T2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -6;//数据解码失败
                }
                Logger2.log("验证公私密钥匹配->", "CheckEncryptKeyPair>>>dataT2:" + dataT2);
                Logger2.log("验证公私密钥匹配->", "CheckEncryptKeyPair>>>dataT2.length:" + dataT2.length);

                Logger2.log("验证公私密钥匹配->", "CheckEncryptKeyPair>>>encCertBytes:" + cert);
                Logger2.log("验证公私密钥匹配->", "CheckEncryptKeyPair>>>encCertBytes.length:" + cert.length);

                // T2 and the encryption certificate are checked against the container key; only
                // SAR_OK counts as a match.
                int resultCode2 = sofApi.exportPublicKey(containerHandle, keyName, dataT2, dataT2.length, cert, cert.length);
                Logger2.log("验证公私密钥匹配->", "CheckEncryptKeyPair>>>resultCode：" + resultCode2);
                if (resultCode2 == ResultCode2.SAR_OK.getCode()) {
                    return ResultCode2.SAR_OK.getCode();//公私密钥匹配
                } else {
                    return -5;//私钥匹配验证失败
                }
            } else {
                Logger2.log("验证公私密钥匹配->", "门限算法唯一标识genThrePartDecrypt>>>" + respVo.getResultCode());
                Logger2.log("验证公私密钥匹配->", "门限算法唯一标识genThrePartDecrypt>>>" + respVo.getResultDesc());
                return -4;//网络请求失败
            }
        } else {
            Logger2.log("加密证书公私秘钥验证->", "门限部分解密数据失败>>>" + ret);
            return -3;
        }
    }

    /**
     * 申请用户证书的参数校验
     */
    public final boolean checkUserApplyParams(User user, int month, String pin, ApplyUserCertCallBack applyUserCertCallBack) {
        // On failure a new applyResult replaces the field and goes to the user callback, so
        // callers must stop when false is returned.
        Map<String, Object> map = new HashMap<>();
        map.put("user", user);
        map.put("month", month);
        map.put("pin", pin);
        map.put("applyUserCertCallBack", applyUserCertCallBack);
        ResultVo result = SofParamUtils.validateParams(map);
        Logger2.log("参数校验结果>>", "..." + applyUserCertCallBack);
        Logger2.log("参数校验结果>>", result.getResultDesc());
        if ((ResultCode.SAR_OK.getCode() != result.getResultCode())) {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(result.getResultCode());
            applyResult.setResultDesc(result.getResultDesc());
            applyUserCertCallBack.applyUserCertCallBack(applyResult);
            return false;
        }
        return true;
    }


    /**
     * 更新证书。
     * 更新标识时直接更新，否则先走申请用户证书流程，再根据结果保存标识。
     *
     * @param certificateType 证书类型
     * @param sigCertBytes    签名证书
     * @param encCertBytes    加密证书
     * @param sigKeyID        证书ID
     * @param appName         应用名称
     * @param updateCertCallBack
     */
    public final void updateCertificate(final int certificateType, byte[] sigCertBytes, byte[] encCertBytes, long sigKeyID, final String appName, final String containerName, final int signFlag, final String pin, final UpdateCertCallBack updateCertCallBack) {
        // With ACTION_UPDATE the apply flow is skipped entirely and updateCertByAlgorithm handles both
        // the work and the callback.
        if (signFlag == CertConstants.ACTION_UPDATE) {
            updateCertByAlgorithm(appName, containerName, pin, updateCertCallBack);
            return;
        }
        // The first two arguments reach applyUserCertFlow by position; its first argument later
        // arrives at importCert as the PIN.
        applyUserCertFlow(appName, containerName, new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                // When the certificate does not exist, updateCertByAlgorithm takes over and this callback
                // does not call updateCertCallBack itself.
                if (applyCertResultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                    updateCertByAlgorithm(appName, containerName, pin, updateCertCallBack);
                    return;
                }
                if (applyCertResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    // On success the change flag is saved as ACTION_UPDATE for the session's app
                    // and container.
                    Logger2.log("保存标识->>", "结果" + appDataStore.
                            authenticate(CertManager.this.appName, containerName2, CertConstants.ACTION_UPDATE));
                } else {
                    applyCertResultVo.setResultCode(ResultCode.SAR_CERT_UPDATE_FAILED.getCode());
                    applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_UPDATE_FAILED.getDescription());
                    Logger2.log("保存标识->>", "结果" + appDataStore.
                            authenticate(CertManager.this.appName, containerName2, CertConstants.ACTION_SAVE));
                    //统一错误日志记录系统
                    AuditLogger.OperationLogger.log(CertManager.this.appName, containerName2, certName, operationType, 2,
                            applyCertResultVo.getResultCode() + "", applyCertResultVo.getResultDesc());
                }
                updateCertCallBack.updateCertCallBack(applyCertResultVo);
            }

        });
    }
    public byte[] symKey;
    /**
     * Sent as the last argument of the progress query in submitUpdateInfo.
     */
    public int certType;
    /**
     * Sent with the progress query in submitUpdateInfo and marked through isLocked after a device
     * upload succeeds.
     */
    public String serial;

    /**
     * 门限解密：先用本地门限分量部分解密，再用服务端返回的分量完成解密
     *
     * @return 解密结果的base64，失败时回调错误并返回null
     */
    public final String thresholdDecrypt(String symKeyBase64, String pin, ApplyUserCertCallBack back) {
        // The output buffer is sized to the base64 length, which is always at least the decoded
        // length.
        int length = symKeyBase64.length();
        byte[] plain = new byte[length];
        Integer plainLength = length;
        try {
            // Stored in the field because the worker thread reads the key back through
            // symKey, not through a local.
            symKey = Base64Util.decode(symKeyBase64);
        } catch (Exception ex) {
            ex.printStackTrace();
            ApplyCertResultVo vo = new ApplyCertResultVo();
            ResultCode code = ResultCode.SAR_UNKNOWN_ERR;
            vo.setResultCode(code.getCode());
            vo.setResultDesc(new StringBuilder(String.valueOf(code.getDesc()))
                    .append("\uff1asymKeybase64\u89e3\u5bc6\u5f02\u5e38").toString());
            back.applyUserCertCallBack(vo);
            AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                    new StringBuilder(String.valueOf(code.getCode())).append("\uff1asymKeybase64\u89e3\u5bc6\u5f02\u5e38")
                    .toString(),
                    new StringBuilder(String.valueOf(code.getDesc())).append("(\u89e3base64\u5931\u8d25)").toString());
            return null;
        }
        // Single-element arrays let the anonymous Runnable write results back, because Java
        // lambdas and inner classes can only capture effectively final locals.
        String[] stateHolder = {"decry"};
        int[] resultHolder = {1};
        // The work runs on its own thread, but join below blocks the caller until it ends, so the
        // method stays synchronous.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local partial decryption with the container key; only SAR_OK continues to
                    // the server step.
                    int partialResult = sofApi
                            .exportKey(containerHandle, pin, symKey,
                            symKey.length, plain, plainLength);
                    Logger2.log("\u8c03\u7528\u95e8\u9650\u90e8\u5206\u89e3\u5bc6\u65b9\u6cd5",
                            "\u7ed3\u679c\u4e3a\uff1a" + partialResult);
                    if (partialResult == ResultCode2.SAR_OK.getCode()) {
                        String thresholdNo = appDataStore
                                .findContainer(appName, containerName2).getThresholdNo();
                        String t1 = Base64Util.encode(plain, plainLength);
                        Logger2.log("\u79c1\u94a5\u89e3\u5bc6->",
                                "\u95e8\u9650\u7b97\u6cd5\u552f\u4e00\u6807\u8bc6thresholdNo>>>" + thresholdNo);
                        Logger2.log("T1->", "....");
                        // Sends T1 with the container handle, certSn and the stored threshold
                        // number, and waits on the worker thread for T2.
                        NetResultVo netResult = certNetService
                                .sendRequest("" + containerHandle, appName,
                                certSn, t1, pin, thresholdNo);
                        if (NetResultCode.NET_SUCCESS.getCode().equals(netResult.getResultCode())) {
                            String t2 = netResult.getT2();
                            byte[] serverPart = null;
                            try {
                                serverPart = Base64Util.decode(t2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Full decryption combines the server part with the local key, and its
                            // result code is stored in resultHolder.
                            int fullResult = sofApi
                                    .decryptStream(containerHandle, pin, symKey,
                                    symKey.length, serverPart, serverPart.length, plain, plainLength);
                            // The state is set to "decrySuccess" whenever the full decryption ran,
                            // whatever its result code; the code is checked after the join.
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
        thread.start();
        try {
            Logger2.log("\u95e8\u9650\u89e3\u5bc6->>>",
                    "\u95e8\u9650\u79c1\u94a5\u89e3\u5bc6\u7ebf\u7a0b->>\u7b49\u5f85");
            thread.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        Logger2.log("\u95e8\u9650\u89e3\u5bc6->>>", "\u95e8\u9650\u79c1\u94a5\u89e3\u5bc6\u7ebf\u7a0b->>\u7ed3\u675f");
        // A full decryption that ran but did not return SAR_OK is reported as a full-decryption
        // failure and returns null.
        if ("decrySuccess".equals(stateHolder[0])) {
            if (resultHolder[0] != ResultCode2.SAR_OK.getCode()) {
                ApplyCertResultVo vo = new ApplyCertResultVo();
                ResultCode code = ResultCode.SAR_UNKNOWN_ERR;
                vo.setResultCode(code.getCode());
                vo.setResultDesc(new StringBuilder(String.valueOf(code.getDesc()))
                        .append("(\u95e8\u9650\u5168\u90e8\u89e3\u5bc6\u5931\u8d25)").toString());
                back.applyUserCertCallBack(vo);
                AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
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
            AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                    new StringBuilder(String.valueOf(code.getCode())).toString(),
                    new StringBuilder(String.valueOf(code.getDesc()))
                    .append("(\u95e8\u9650\u90e8\u5206\u89e3\u5bc6\u5931\u8d25)").toString());
            return null;
        }
        // On success the decrypted buffer is returned as base64; the caller sends it on to the
        // server.
        return Base64Util.encode(plain, plainLength);
    }

    /**
     * 检查网络、参数和数据库状态，若正确则进行证书续期
     */
    public final void checkAndUpdateCert(int applyType, String pin, String extraInfo, UpdateCertCallBack back) {
        // A fresh applyResult is created here and shared by every later step of the update.
        applyResult = new ApplyCertResultVo();
        keyAlgorithm = AlgorithmMapper.getAsymmetricName(algorithm);
        if (!NetUtils.isNetworkAvailable(context)) {
            ResultVo failed = applyResult;
            ResultCode code = ResultCode.SAR_NET_CONNECT_TIMEOUT;
            failed.setResultCode(code.getCode());
            applyResult.setResultDesc(code.getDesc());
            back.updateCertCallBack(applyResult);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // applyType is validated under the "month" key together with the PIN value.
        map.put("month", applyType);
        map.put("pin", pin);
        ResultVo vo = SofParamUtils.validateParams(map);
        int resultCode = vo.getResultCode();
        if (resultCode != ResultCode.SAR_OK.getCode()) {
            applyResult.setResultCode(resultCode);
            applyResult.setResultDesc(vo.getResultDesc());
            back.updateCertCallBack(applyResult);
            return;
        }
        this.applyType = applyType;
        Logger2.log("-\u6570\u636e\u5e93\u53c2\u65701>>", "appName:" + appName);
        Logger2.log("-\u6570\u636e\u5e93\u53c2\u65702>>", "containerName2:" + containerName2);
        // verifyPassword is used as the existence check for the container and certificate; false
        // is reported as SAR_CERT_NOT_EXIST.
        if (!appDataStore.verifyPassword(appName, containerName2)) {
            ResultVo failed = applyResult;
            ResultCode code = ResultCode.SAR_CERT_NOT_EXIST;
            failed.setResultCode(code.getCode());
            applyResult.setResultDesc(code.getDesc());
            back.updateCertCallBack(applyResult);
            AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                    new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
            return;
        }
        ContainerInfo info = appDataStore.findContainer(appName, containerName2);
        certNo = info.getCertNo();
        int isDouble = info.getIsDouble();
        int certChangeFlag = info.getCertChangeFlag();
        Logger2.log("certChange>", "\u8bc1\u4e66\u53d8\u66f4\u6807\u8bc6" + certChangeFlag);
        Logger2.log("isDouble>", "\u5355\u53cc\u8bc1\u4e66\u6807\u8bc6" + isDouble);
        // Only "no change" and "update" flags may go on; a pending delay or info change blocks the
        // update with its own code.
        if (certChangeFlag != CertConstants.CERT_CHANGE_NONE && certChangeFlag != CertConstants.CERT_CHANGE_UPDATE) {
            if (certChangeFlag == CertConstants.CERT_CHANGE_DELAY) {
                ResultVo failed = applyResult;
                ResultCode code = ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN;
                failed.setResultCode(code.getCode());
                applyResult.setResultDesc(code.getDesc());
                back.updateCertCallBack(applyResult);
                AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                        new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
            } else {
                ResultVo failed = applyResult;
                ResultCode code = ResultCode.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN;
                failed.setResultCode(code.getCode());
                applyResult.setResultDesc(code.getDesc());
                back.updateCertCallBack(applyResult);
                AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                        new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
            }
        } else {
            // Passes null certificate arrays, the stored certificate number, the change flag and
            // extraInfo by position into updateCertWithPin.
            updateCertWithPin(applyType, null, null, certNo, pin, certChangeFlag, extraInfo, back);
        }
    }

    /**
     * 按算法标识查询证书信息后提交更新信息
     */
    public final void submitUpdateInfo(boolean isUser, String pin, long certNo, String identifier, String updateInfo,
            UpdateUserInfoCallBack userCallBack, UpdateEntInfoCallBack entCallBack) {
        // The mapped name is stored in keyAlgorithm and chooses algorithmType; any other name
        // leaves algorithmType as it was.
        if ("RSA".equals(keyAlgorithm = AlgorithmMapper.getAsymmetricName(algorithm))) {
            algorithmType = 1;
        } else if ("SM2".equals(keyAlgorithm)) {
            algorithmType = 2;
        } else if ("THRESHOLD".equals(keyAlgorithm)) {
            algorithmType = 3;
        }
        // The reply goes to UpdateCertInfoCallback, which receives every value needed to finish
        // the info update.
        certNetService.queryProgress(accessToken, serial, algorithmType, certType,
                new UpdateCertInfoCallback(this, isUser, identifier, userCallBack, entCallBack, certNo, updateInfo, pin));
    }

    /**
     * 检查容器中证书是否存在及证书变更标识，若允许则更新用户或单位信息
     */
    public void updateCertInfo(boolean isUser, String pin, String updateInfo, UpdateUserInfoCallBack userCallBack,
            UpdateEntInfoCallBack entCallBack) {
        // A fresh applyResult is created here and used by every result of this update.
        applyResult = new ApplyCertResultVo();
        ContainerInfo info = appDataStore.findContainer(appName, containerName2);
        if (info != null) {
            // A record whose isCertExist is not 1 has no certificate, so the update is refused
            // with SAR_CERT_NOT_EXIST.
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
                AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                        Integer.toString(code.getCode(), 16), code.getDesc());
                return;
            }
            long certNo = info.getCertNo();
            int certChangeFlag = info.getCertChangeFlag();
            Logger2.log("certChange>", "\u8bc1\u4e66\u53d8\u66f4\u6807\u8bc6" + certChangeFlag);
            // Only "no change" and "info update" flags may proceed; a pending delay or certificate
            // update is reported and audited instead.
            if (certChangeFlag != CertConstants.CERT_CHANGE_NONE && certChangeFlag != CertConstants.CERT_CHANGE_UPDATE_INFO) {
                if (certChangeFlag == CertConstants.CERT_CHANGE_DELAY) {
                    ResultVo vo = applyResult;
                    ResultCode code = ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN;
                    vo.setResultCode(code.getCode());
                    applyResult.setResultDesc(code.getDesc());
                    AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                            new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
                } else {
                    ResultVo vo = applyResult;
                    ResultCode code = ResultCode.SAR_CERT_UPDATE_OPR_NOT_UNFIN;
                    vo.setResultCode(code.getCode());
                    applyResult.setResultDesc(code.getDesc());
                    AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
                            new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
                }
                if (!isUser) {
                    entCallBack.updateEntInfoCallBack(applyResult);
                } else {
                    userCallBack.updateUserInfoCallBack(applyResult);
                }
            } else {
                // The certificate number and change flag are forwarded by position into
                // updateUserInfo's accessToken and userId parameters.
                updateUserInfo(isUser, pin, certNo, certChangeFlag, updateInfo, userCallBack, entCallBack);
            }
            return;
        }
        // No container record at all is reported as SAR_CERT_NOT_EXIST through the callback chosen
        // by isUser.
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
        AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2, errorCode, errorDesc);
    }

    /**
     * 根据证书变更标识：无变更时直接提交信息，否则先重新申请证书并更新标识
     */
    public final void updateInfoByFlag(boolean isUser, String pin, long certNo, String identifier, int certChangeFlag,
            String updateInfo, UpdateUserInfoCallBack userCallBack, UpdateEntInfoCallBack entCallBack) {
        // With no pending change the update is submitted at once; otherwise the server is first
        // asked for the certificate state.
        if (certChangeFlag == CertConstants.CERT_CHANGE_NONE) {
            submitUpdateInfo(isUser, pin, certNo, identifier, updateInfo, userCallBack, entCallBack);
        } else {
            applyUserCertFlow(certApplyNo, pin, new ApplyUserCertCallBack() {
                @Override
                public void applyUserCertCallBack(ApplyCertResultVo vo) {
                    // The server reports no certificate, so the update is submitted directly.
                    if (vo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                        submitUpdateInfo(isUser, pin, certNo, identifier, updateInfo,
                                userCallBack, entCallBack);
                        return;
                    }
                    // On success the change flag is reset to "no change"; a failed apply marks the
                    // record "info update pending" and reports the user-info update failure.
                    if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        Logger2.log("\u4fdd\u5b58\u6807\u8bc6->>",
                                "\u7ed3\u679c" + appDataStore
                                .authenticate(appName, containerName2,
                                CertConstants.CERT_CHANGE_NONE));
                    } else if (vo.getResultCode() == ResultCode.SAR_CERT_APPLY_FAILED.getCode()) {
                        ResultCode code = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
                        vo.setResultCode(code.getCode());
                        vo.setResultDesc(code.getDesc());
                        Logger2.log("\u4fdd\u5b58\u6807\u8bc6->>",
                                "\u7ed3\u679c" + appDataStore
                                .authenticate(appName, containerName2,
                                CertConstants.CERT_CHANGE_UPDATE_INFO));
                        String errorCode = Integer.toString(code.getCode(), 16);
                        String errorDesc = code.getDesc();
                        AuditLogger.OperationLogger.record(appName, containerName2,
                                certName, operationType, 2, errorCode, errorDesc);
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
            ReApplyUserCertCallBack userCallBack, ReApplyEnterpriseCertCallBack enterpriseCallBack) {
        new ApplyCertResultVo();
        Logger2.log(">", "\u8fdb\u5165\u8865\u529e\u6d41\u7a0b" + needRemake);
        Logger2.log("pinType>", new StringBuilder(String.valueOf(pinType)).append("...").toString());
        // A null info is loaded by the appName field; an isPinSet value of 0 means a first PIN
        // must be set.
        if ((info == null ? appDataStore.getAppInfo(appName) : info).getIsPinSet() == 0) {
            // The two built-in PIN types are passed as null so setPin shows the PIN UI; any other
            // value is hashed and set directly.
            setPin(!CertConstants.PIN_TYPE_PRIMARY.equals(pinType) && !CertConstants.PIN_TYPE_SECONDARY.equals(pinType)
                    ? pinType : null, new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b1->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
                    reapplyCertWithPin(container, pinType, needRemake, pinResult, pin2,
                            userCallBack, enterpriseCallBack);
                }
            });
        } else if (CertConstants.PIN_TYPE_PRIMARY.equals(pinType)) {
            pinManager.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b1->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
                    reapplyCertWithPin(container, pinType, needRemake, pinResult, pin2,
                            userCallBack, enterpriseCallBack);
                }
            });
        } else if (CertConstants.PIN_TYPE_SECONDARY.equals(pinType)) {
            pinManager.checkPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b2->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
                    reapplyCertWithPin(container, pinType, needRemake, pinResult, pin2,
                            userCallBack, enterpriseCallBack);
                }
            });
        } else {
            // Any other PIN type is resolved synchronously, so the reapply goes on before this
            // method returns.
            PinResultVo pinResult = pinManager.getPinResult(pinType, 0);
            Logger2.log("\u8fdb\u5165\u8865\u529e\u6d41\u7a0b2->", "Pin\u7801\u6821\u9a8c\u6210\u529f");
            reapplyCertWithPin(container, pinType, needRemake, pinResult, pin2, userCallBack, enterpriseCallBack);
        }
    }

    /**
     * 按算法标识更新证书：门限算法走门限申请，其余走异步任务
     */
    public final void updateCertByAlgorithm(String pin, String certParam, String extraInfo, UpdateCertCallBack back) {
        Logger2.log("asyName1>", "\u7b97\u6cd5\u6807\u8bc6" + keyAlgorithm);
        Logger2.log("containerHandle2>", "\u5bb9\u5668\u53e5\u67c4\uff1a" + containerHandle);
        Logger2.log("pin3>", "pin\uff1a***");
        // keyAlgorithm must not be null here, because equals is called on it.
        if (keyAlgorithm.equals("THRESHOLD")) {
            algorithmType = 3;
            // A new random UUID without dashes (32 hex characters) becomes the threshold number
            // for the server key request.
            requestThresholdPartKey(certParam, pin, UUID.randomUUID().toString().replace("-", ""), extraInfo, null, null, back);
        } else {
            // The task's constructor order places the PIN in dn, certParam in extInfo and
            // extraInfo in pinCode; onPostExecute forwards these to handleUpdateKeyPair.
            ApplyKeyTask task = new ApplyKeyTask("UPDATE_CERT", keyAlgorithm, pin, certParam, "", extraInfo);
            task.updateCertCallBack = back;
            task.execute(new Void[0]);
        }
    }

	public final void applyCert(String pinMode, String pinCode, ApplyEnterpriseCertCallBack enterpriseCallBack,
			ApplyUserCertCallBack userCallBack) {
		// Threshold apply path: the container record decides between creating a container,
		// refusing because a certificate exists, or applying in the existing container.
		ContainerInfo containerInfo = appDataStore.findContainer(appName, containerName2);
		if (containerInfo == null) {
			AppInfo appInfo = appDataStore.getAppInfo(appName);
			// An app not yet uploaded first needs the device uploaded (if it is not already) and
			// then a user-status check, before the PIN step.
			if (appInfo.getAppIsUpload() == 0) {
				if (appDataStore.getMKeyInfo().getIsUpload() == 0) {
					// 软密码设备尚未上传，先上传再继续申请
					Logger2.log("*************申请门限证书********", "********上传软密码设备******");
					certNetService.queryCertificate(accessToken, certSerialNo, appName, new NetResultCallBack() {
						@Override
						public void getSuccessResult(NetResultVo vo) {
							// After the device upload succeeds, the serial is marked in the store
							// before the application continues.
							appDataStore.isLocked(serial, 1);
							submitApplyForCert(appInfo, pinMode, pinCode, enterpriseCallBack, userCallBack);
						}

						@Override
						public void getFailureResult(NetResultVo vo) {
							ResultVo vo2 = NetResultCode.toResultVo(vo);
							applyResult.setResultCode(vo2.getResultCode());
							applyResult.setResultDesc(vo2.getResultDesc());
							if (enterpriseCallBack != null) {
								enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
							} else if (userCallBack != null) {
								userCallBack.applyUserCertCallBack(applyResult);
							}
							AuditLogger.OperationLogger.record(appName,
									certName, certName,
									operationType, 2,
									new StringBuilder(String.valueOf(vo2.getResultCode())).toString(),
									vo2.getResultDesc());
						}
					});
				} else {
					submitApplyForCert(appInfo, pinMode, pinCode, enterpriseCallBack, userCallBack);
				}
			} else {
				// An uploaded app with no container record goes straight to the PIN step, with
				// false as the container-exists flag.
				verifyPinAndApply(appInfo, false, pinMode, pinCode, userCallBack, enterpriseCallBack);
			}
		} else {
			// A record whose isCertExist is 1 already holds a certificate, so the request is
			// refused with SAR_CERT_EXIST.
			if (containerInfo.getIsCertExist() == 1) {
				ResultCode code = ResultCode.SAR_CERT_EXIST;
				applyResult.setResultCode(code.getCode());
				applyResult.setResultDesc(code.getDesc());
				if (enterpriseCallBack != null) {
					enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
				} else if (userCallBack != null) {
					userCallBack.applyUserCertCallBack(applyResult);
				}
				AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
						new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
				return;
			}
			// An existing container without a certificate goes to the PIN step with true, so the
			// existing container is used.
			verifyPinAndApply(null, true, pinMode, pinCode, userCallBack, enterpriseCallBack);
		}
	}

	public final void submitApplyForEnterpriseOrUser(AppInfo appInfo, Enterprise enterprise, User user, String pinMode,
			String pinCode, ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
		// Asks the server for the user status; a successful reply supplies the application number
		// used for the new local container entry.
		certNetService.checkUserStatus(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				String applicationNo = vo.getApplicationNo();
				// The local entry is created before the PIN step, and startPinFlow is told the
				// container does not exist yet.
				appDataStore.createContainer(appName, 1, applicationNo);
				if (enterprise != null && user == null) {
					startPinFlow(appInfo, false, pinMode, pinCode, enterpriseCallBack, null);
				} else if (enterprise == null && user != null) {
					startPinFlow(appInfo, false, pinMode, pinCode, null, userCallBack);
				}
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				applyResult.setResultCode(vo1.getResultCode());
				applyResult.setResultDesc(vo1.getResultDesc());
				if (enterpriseCallBack != null) {
					enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
				} else if (userCallBack != null) {
					userCallBack.applyUserCertCallBack(applyResult);
				}
				AuditLogger.OperationLogger.record(appName, certName,
						certName, operationType, 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}

	public final void applyEnterpriseOrUserCert(Enterprise enterprise, User user, String pinMode, String pinCode,
			ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
		Logger2.log("pin1>>", "pin模式：" + pinMode);
		// The same upload and status logic as the four-argument applyCert, but it ends in
		// startPinFlow instead of verifyPinAndApply.
		ContainerInfo containerInfo = appDataStore.findContainer(appName, containerName2);
		if (containerInfo != null) {
			int isCertExist = containerInfo.getIsCertExist();
			Logger2.log("证书生成标识", "证书生成标识" + isCertExist);
			// An isCertExist value of 0 means the container exists but has no certificate, so the
			// PIN step runs with true.
			if (isCertExist == 0) {
				if (enterprise != null && user == null) {
					startPinFlow(null, true, pinMode, pinCode, enterpriseCallBack, null);
				} else if (enterprise == null && user != null) {
					startPinFlow(null, true, pinMode, pinCode, null, userCallBack);
				}
			} else {
				// Any other value means a certificate is already there, so SAR_CERT_EXIST is
				// reported to the subject's callback.
				ResultCode code = ResultCode.SAR_CERT_EXIST;
				applyResult.setResultCode(code.getCode());
				applyResult.setResultDesc(code.getDesc());
				if (enterprise != null && user == null) {
					enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
				} else if (enterprise == null && user != null) {
					userCallBack.applyUserCertCallBack(applyResult);
				}
				AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
						new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
			}
		} else {
			AppInfo appInfo = appDataStore.getAppInfo(appName);
			if (appInfo.getAppIsUpload() == 0) {
				if (appDataStore.getMKeyInfo().getIsUpload() == 0) {
					// 软密码设备尚未上传，先上传再继续申请
					Logger2.log("*************申请证书********", "********上传软密码设备******");
					certNetService.queryCertificate(accessToken, certSerialNo, appName, new NetResultCallBack() {
						@Override
						public void getSuccessResult(NetResultVo vo) {
							appDataStore.isLocked(serial, 1);
							submitApplyForEnterpriseOrUser(appInfo, enterprise, user, pinMode, pinCode,
									enterpriseCallBack, userCallBack);
						}

						@Override
						public void getFailureResult(NetResultVo vo) {
							ResultVo vo2 = NetResultCode.toResultVo(vo);
							applyResult.setResultCode(vo2.getResultCode());
							applyResult.setResultDesc(vo2.getResultDesc());
							if (enterpriseCallBack != null) {
								enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
							} else if (userCallBack != null) {
								userCallBack.applyUserCertCallBack(applyResult);
							}
							AuditLogger.OperationLogger.record(appName,
									certName, certName,
									operationType, 2,
									new StringBuilder(String.valueOf(vo2.getResultCode())).toString(),
									vo2.getResultDesc());
						}
					});
				} else {
					submitApplyForEnterpriseOrUser(appInfo, enterprise, user, pinMode, pinCode, enterpriseCallBack,
							userCallBack);
				}
			} else if (enterprise != null && user == null) {
				startPinFlow(appInfo, false, pinMode, pinCode, enterpriseCallBack, null);
			} else if (enterprise == null && user != null) {
				startPinFlow(appInfo, false, pinMode, pinCode, null, userCallBack);
			}
		}
	}

	public final void submitApplyForCert(AppInfo appInfo, String pinMode, String pinCode,
			ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
		// Same as submitApplyForEnterpriseOrUser, but it continues in verifyPinAndApply, which
		// serves the threshold path.
		certNetService.checkUserStatus(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				String applicationNo = vo.getApplicationNo();
				appDataStore.createContainer(appName, 1, applicationNo);
				verifyPinAndApply(appInfo, false, pinMode, pinCode, userCallBack, enterpriseCallBack);
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				applyResult.setResultCode(vo1.getResultCode());
				applyResult.setResultDesc(vo1.getResultDesc());
				if (enterpriseCallBack != null) {
					enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
				} else if (userCallBack != null) {
					userCallBack.applyUserCertCallBack(applyResult);
				}
				AuditLogger.OperationLogger.record(appName, certName,
						certName, operationType, 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}

	public final void genCsr(String pinMode, String pinCode, GenUserCSRCallBack userCallBack,
			GenEnterpriseCSRCallBack enterpriseCallBack) {
		// A record with a non-empty container name counts as an existing container; otherwise the
		// app must be set up first.
		ContainerInfo containerInfo = appDataStore.findContainer(appName, containerName2);
		Logger2.log("-appName->", new StringBuilder(String.valueOf(appName)).append("...0").toString());
		if (containerInfo != null && !TextUtil.isEmpty(containerInfo.getContainerName())) {
			genCsrPinStart(null, true, pinMode, pinCode, userCallBack, enterpriseCallBack);
		} else {
			Logger2.log("-appName->", new StringBuilder(String.valueOf(appName)).append("...1").toString());
			AppInfo appInfo = appDataStore.getAppInfo(appName);
			// no container opened yet: the SDK reports it is not initialised
			if (appInfo == null) {
				// A missing app record ends the CSR request with SAR_NOT_INITIALIZE.
				csrResult.setResultCode(ResultCode.SAR_NOT_INITIALIZE.getCode());
				csrResult.setResultDesc(ResultCode.SAR_NOT_INITIALIZE.getDesc());
				if (userCallBack != null) {
					userCallBack.genUserCSRCallBack(csrResult);
				} else {
					enterpriseCallBack.genEnterpriseCSRCallBack(csrResult);
				}
				return;
			}
			if (appInfo.getAppIsUpload() == 0) {
				if (appDataStore.getMKeyInfo().getIsUpload() == 0) {
					// 软密码设备尚未上传，先上传再生成CSR
					Logger2.log("*************生成CSR********", "********上传软密码设备******");
					// A device not yet uploaded is uploaded first; the serial is marked and the
					// CSR request continues in submitApplyForCsr.
					certNetService.queryCertificate(accessToken, certSerialNo, appName, new NetResultCallBack() {
						@Override
						public void getSuccessResult(NetResultVo vo) {
							appDataStore.isLocked(serial, 1);
							submitApplyForCsr(appInfo, pinMode, pinCode, userCallBack,
									enterpriseCallBack);
						}

						@Override
						public void getFailureResult(NetResultVo vo) {
							ResultVo vo1 = NetResultCode.toResultVo(vo);
							csrResult.setResultCode(vo1.getResultCode());
							csrResult.setResultDesc(vo1.getResultDesc());
							if (userCallBack != null) {
								userCallBack.genUserCSRCallBack(csrResult);
							} else {
								enterpriseCallBack.genEnterpriseCSRCallBack(csrResult);
							}
							AuditLogger.OperationLogger.record(appName,
									certName, certName,
									operationType, 2,
									new StringBuilder(String.valueOf(vo1.getResultCode())).toString(),
									vo1.getResultDesc());
						}
					});
				} else {
					submitApplyForCsr(appInfo, pinMode, pinCode, userCallBack, enterpriseCallBack);
				}
			} else {
				genCsrPinStart(appInfo, false, pinMode, pinCode, userCallBack, enterpriseCallBack);
			}
		}
	}

	public final void submitApplyForCsr(AppInfo appInfo, String pinMode, String pinCode,
			GenUserCSRCallBack userCallBack, GenEnterpriseCSRCallBack enterpriseCallBack) {
		Logger2.log("-businessUserName>", "businessUserName" + certName);
		Logger2.log("-busiNo>", "busiNo" + accessToken);
		Logger2.log("-mkeyNo>", "mkeyNo" + certSerialNo);
		Logger2.log("-appName>", "appName" + appName);
		// Asks for the user status and creates the local container entry with the application
		// number before the PIN step.
		certNetService.checkUserStatus(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				String applicationNo = vo.getApplicationNo();
				appDataStore.createContainer(appName, 1, applicationNo);
				genCsrPinStart(appInfo, false, pinMode, pinCode, userCallBack, enterpriseCallBack);
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				csrResult.setResultCode(vo1.getResultCode());
				csrResult.setResultDesc(vo1.getResultDesc());
				if (userCallBack != null) {
					userCallBack.genUserCSRCallBack(csrResult);
				} else {
					enterpriseCallBack.genEnterpriseCSRCallBack(csrResult);
				}
				AuditLogger.OperationLogger.record(appName, certName,
						certName, operationType, 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}

	/**
	 * 创建容器，成功或容器已存在时保存容器信息并继续申请证书
	 */
	public final void createContainer(String pinMode, String pinCode, ApplyEnterpriseCertCallBack enterpriseCallBack,
			ApplyUserCertCallBack userCallBack) {
		// Creates the container named by containerName2; a container that already exists counts as
		// success, so a retried request continues.
		Long containerFlags = 214L;
		Logger2.log("创建容器>", "容器句柄" + appHandle);
		Logger2.log("创建容器>", "容器名" + containerName2);
		int ret = sofApi.copyKey(appHandle, containerName2, containerFlags);
		Logger2.log("产生容器>>", "容器：" + ret);
		if (ret != 0 && ret != ResultCode2.SAR_CONTAINER_EXISTS.getCode()) {
			ResultCode code = ResultCode.SAR_CERT_APPLY_FAILED;
			applyResult.setResultCode(code.getCode());
			applyResult.setResultDesc(code.getDesc());
			if (enterpriseCallBack == null) {
				userCallBack.applyUserCertCallBack(applyResult);
			} else {
				enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
			}
			AuditLogger.OperationLogger.record(appName, containerName2, certName, operationType, 2,
					new StringBuilder(String.valueOf(code.getCode())).toString(), code.getDesc());
		} else {
			// A new record with no certificate is saved before the key pair is made, so later
			// lookups find the container.
			ContainerInfo containerInfo = new ContainerInfo();
			containerInfo.setAppName(appName);
			containerInfo.setContainerName(containerName2);
			containerInfo.setIsDouble(certStatus);
			containerInfo.setAlgkeyLen(keyBits);
			containerInfo.setIsCertExist(0);
			containerInfo.setIsCertImport(0);
			containerInfo.setCertApplyNo(certApplyNo);
			appDataStore.saveContainer(containerInfo);
			// The PIN comes from the field that handleApplyResult set; the two mode strings pass
			// through by position.
			generateKeyPairAndApply(pin, pinMode, pinCode, enterpriseCallBack, userCallBack);
		}
	}

	public final void submitReapplyForCert(AppInfo appInfo, String pinMode, boolean needsPin, User user,
			Enterprise enterprise, String pinCode, String newPinCode, ReApplyUserCertCallBack userCallBack,
			ReApplyEnterpriseCertCallBack enterpriseCallBack) {
		Logger2.log("-businessUserName>", "businessUserName" + certName);
		Logger2.log("-busiNo>", "busiNo" + accessToken);
		Logger2.log("-mkeyNo>", "mkeyNo" + certSerialNo);
		Logger2.log("-appName>", "appName" + appName);
		// After the user-status check a local container entry is created and the reapply continues
		// with the PIN step.
		certNetService.checkUserStatus(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				String applicationNo = vo.getApplicationNo();
				appDataStore.createContainer(appName, 1, applicationNo);
				// pinMode is passed into reapplyCert's container position and pinCode into its
				// PIN-type position.
				reapplyCert(appInfo, pinMode, pinCode, needsPin, newPinCode, userCallBack,
						enterpriseCallBack);
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				applyResult.setResultCode(vo1.getResultCode());
				applyResult.setResultDesc(vo1.getResultDesc());
				if (userCallBack != null) {
					userCallBack.reApplyUserCertCallBack(applyResult);
				} else if (enterpriseCallBack != null) {
					enterpriseCallBack.reApplyEnterpriseCertCallBack(applyResult);
				}
				AuditLogger.OperationLogger.record(appName, certName,
						certName, operationType, 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}
    /**
     * Business number sent with the key-pair progress query and the delay request.
     */
    public String businessNo;
    public int delayMonth;

    public final void createContainer(String pin, String signAlg, String csrFormat,
                                      GenUserCSRCallBack userCallback, GenEnterpriseCSRCallBack entCallback) {
        // The CSR-flow container creation; an existing container also counts as success.
        int res = sofApi.copyKey(appHandle, containerName2, containerHandle);
        if (res != 0 && res != ResultCode2.SAR_CONTAINER_EXISTS.getCode()) {
            csrResult.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            csrResult.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + "：产生容器错误");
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
        // The double-certificate flag is stored as 1 or 0 on the record.
        containerInfo.setIsDouble(doubleCert ? 1 : 0);
        containerInfo.setIsCertExist(0);
        containerInfo.setCertApplyNo(this.certApplyNo);
        this.appDataStore.saveContainer(containerInfo);
        // The parameter values move on by position: pin carries the subject DN, signAlg the PIN
        // hash and csrFormat the PIN mode.
        generateKeyPair(pin, signAlg, csrFormat, userCallback, entCallback);
    }

    public final void generateCsr(String subjectDn,
                                  String pin,
                                  String appName,
                                  String signAlg,
                                  byte[] pbPublicKeyBlob,
                                  Integer ulPublicKeyBlobLen,
                                  GenUserCSRCallBack userCallback, GenEnterpriseCSRCallBack entCallback) {
        // For threshold keys the mapped algorithm id is replaced by a fixed value before the CSR
        // is signed.
        String csrAlg = AlgorithmMapper.getAsymmetricName(algorithm);
        int ulAlgId = AlgorithmMapper.getAlgorithmId(algorithm);
        // threshold keys use a fixed algorithm id
        if ("THRESHOLD".equals(csrAlg)) {
            ulAlgId = 131328;
        }
        // The container key signs the subject DN and the public key blob to make the CSR text; an
        // empty result means failure.
        String csr = certParser.sign(containerHandle, pin, 2, pbPublicKeyBlob,
                ulPublicKeyBlobLen,
                subjectDn,
                ulAlgId,
                0);
        // 产生CSR失败
        if (SofParamUtils.isEmpty(csr)) {
            csrResult.setResultCode(ResultCode.SAR_CSR_GEN_FAILED.getCode());
            csrResult.setResultDesc(ResultCode.SAR_CSR_GEN_FAILED.getDesc());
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
            // On success the stored application number is returned with the CSR so the caller can
            // send both.
            String applicationNo = appDataStore.getAppInfo(this.appName).getApplicationNo();
            Logger2.log("获取数据库中的应用编号->>", "应用编号" + applicationNo);
            csrResult.setResultCode(ResultCode.SAR_OK.getCode());
            csrResult.setResultDesc(ResultCode.SAR_OK.getDesc());
            csrResult.setCsr(csr);
            csrResult.setApplicationNo(applicationNo);
            // For threshold keys the threshold number (passed in signAlg) is saved on the
            // container record.
            if ("THRESHOLD".equals(csrAlg)) {
                appDataStore.configureAccess(this.appName, this.containerName2, -1L, -1, signAlg);
            }
            if (userCallback != null) {
                Logger2.log("->", "生成用户csr回调");
                Logger2.log("genKeyPair>>", "user:" + user.toString());
                userCallback.genUserCSRCallBack(csrResult);
            }
            if (entCallback != null) {
                entCallback.genEnterpriseCSRCallBack(csrResult);
            }
            // The appName parameter carries the PIN mode, not the field's name. In the cached-PIN
            // mode (UPDATE_INFO) the PIN is cached by opening the container. A set firstPinSetFlag
            // suppresses exactly one container reopen and is then cleared.
            if (CertConstants.UPDATE_INFO.equals(appName)) {
                if (!firstPinSetFlag) {
                    this.appDataStore.openContainer(this.appName, pin);
                } else {
                    firstPinSetFlag = false;
                }
            }
            // Success is audited with result type 1 after the callbacks have run.
            AuditLogger.record(this.appName, containerName2, certName, operationType,
                    1, ResultCode.SAR_OK.getCode() + "",
                    "成功");
        }
    }

    public final String buildSubjectDn(User user, Enterprise enterprise) {

        // Builds "attribute,value;" pairs, for example
        // commonName,A;organizationName,B;countryName,CN; when only a name and an organisation are
        // set. Empty optional fields are left out, the country falls back to CN, a non-null user
        // wins over the enterprise, and two nulls give "".
        String subjectDn = "";
        if (user != null) {
            subjectDn = "commonName," + user.getUserName() + ";";
            if (!SofParamUtils.isEmpty(user.getUnit())) {
                subjectDn += "organizationalUnitName," + user.getUnit() + ";";
            }
            if (!SofParamUtils.isEmpty(user.getOrg())) {
                subjectDn += "organizationName," + user.getOrg() + ";";
            }
            if (!SofParamUtils.isEmpty(user.getCity())) {
                subjectDn += "localityName," + user.getCity() + ";";
            }
            if (!SofParamUtils.isEmpty(user.getProvince())) {
                subjectDn += "stateOrProvinceName," + user.getProvince() + ";";
            }
            if (!SofParamUtils.isEmpty(user.getCountry())) {
                subjectDn += "countryName," + user.getCountry() + ";";
            } else {
                subjectDn += "countryName," + "CN" + ";";
            }
            Logger2.log("-个人主题项>", subjectDn);
        } else if (enterprise != null) {
            subjectDn = "commonName," + enterprise.getEntName() + ";";
            if (!SofParamUtils.isEmpty(enterprise.getCity())) {
                subjectDn += "localityName," + enterprise.getCity() + ";";
            }
            if (!SofParamUtils.isEmpty(enterprise.getProvince())) {
                subjectDn += "stateOrProvinceName," + enterprise.getProvince() + ";";
            }
            if (!SofParamUtils.isEmpty(enterprise.getCountry())) {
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
        // Sends the delay request with the stored certificate number and application number;
        // DelayCertNetCallback handles the reply.
        certNetService.bindDevice(certNo, month, certApplyNo,
                businessNo, commonName, certSerialNo, appName,
                new DelayCertNetCallback(this, callback));
    }

    public void processDelayCert(int month, String commonName,
                                 DelayCertCallBack callback) {
        Logger2.log("delay>", "delay");
        // verifyPassword serves as the existence check; false ends in SAR_CERT_NOT_EXIST.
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
            // With no pending change the delay is sent at once; with a pending info change the
            // server is asked first; other flags block the delay.
            if (certChangeFlag == CertConstants.CERT_CHANGE_NONE) {
                sendDelayRequest(month, commonName, callback);
            } else if (certChangeFlag == CertConstants.CERT_CHANGE_UPDATE_INFO) {
                // 需要先申请证书
                applyUserCert(new ApplyUserCertCallBack() {
                    @Override
                    public void applyUserCertCallBack(ApplyCertResultVo result) {
                        // The server reports no certificate, so the delay request goes out; on
                        // success the flag is reset and the apply result is reported instead of a
                        // delay.
                        if (result.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST
                                .getCode()) {
                            sendDelayRequest(month, commonName, callback);
                            return;
                        }
                        if (result.getResultCode() == ResultCode.SAR_OK
                                .getCode()) {
                            Logger2.log("保存标识->>", "结果" + appDataStore.authenticate(
                                    appName,
                                    containerName2,
                                    CertConstants.CERT_CHANGE_NONE));
                        }
                        callback.delayCertCallBack(result);
                    }
                });
            } else if (certChangeFlag == CertConstants.CERT_CHANGE_DELAY) {
                applyResult.setResultCode(ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN
                        .getCode());
                applyResult
                        .setResultDesc(ResultCode.SAR_CERT_DELAY_OPR_NOT_UNFIN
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
        // Results are reported through LastResult, because the return value is only the
        // certificate string or null.
        byte pbCert[] = new byte[2048];
        Logger2.log("加密证书流程>", "进入加密证书流程");
        Integer plCertLen = 351;
        boolean containerInfoResult = appDataStore.verifyPassword(appName,
                containerName2);
        Logger2.log("加密证书流程>", "加密证书流程" + containerInfoResult);
        if (!containerInfoResult) {
            LastResult.code = ResultCode.SAR_CERT_NOT_EXIST.getCode();
            LastResult.desc = ResultCode.SAR_CERT_NOT_EXIST.getDesc();
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_CERT_NOT_EXIST.getCode() + "",
                    ResultCode.SAR_CERT_NOT_EXIST.getDesc());
            return null;
        }
        // exportUserCert passes true and exportExChangeUserCert passes false, so the flag chooses
        // which certificate of the container is exported.
        int jresult = sofApi.setPolicy(containerHandle, isEncrypt, pbCert,
                plCertLen);
        plCertLen = SignSession.derLength(pbCert, plCertLen);
        Logger2.log("加密证书流程>", "导出证书结果码 >>" + jresult);

        if (jresult != ResultCode2.SAR_OK.getCode()) {

            LastResult.code = ResultCode.SAR_CERT_NOT_FOUNT.getCode();
            LastResult.desc = ResultCode.SAR_CERT_NOT_FOUNT.getDesc();
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_CERT_NOT_FOUNT.getCode() + "",
                    ResultCode.SAR_CERT_NOT_FOUNT.getDesc());
            return null;
        }
        // The exported bytes up to the derived length become the base64 string returned to the
        // caller.
        String cert = Base64Util.encode(pbCert, plCertLen);

        Logger2.log("加密证书流程>", "导出证书 >>" + cert);
        // A null from the encoder is recorded as an unknown error, and null is returned.
        if (cert == null) {
            LastResult.code = ResultCode.SAR_UNKNOWN_ERR.getCode();
            LastResult.desc = ResultCode.SAR_UNKNOWN_ERR.getDesc()
                    + "：Base64Util编码错误 ";
            AuditLogger.record(appName, containerName2, certName, operationType,
                    2,
                    ResultCode.SAR_UNKNOWN_ERR.getCode() + "",
                    ResultCode.SAR_UNKNOWN_ERR.getDesc()
                            + "：Base64Util编码错误 ");
        } else {
            LastResult.code = ResultCode.SAR_OK.getCode();
            LastResult.desc = ResultCode.SAR_OK.getDesc();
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
        // A failed key generation ends the application; the user callback is used when it is
        // non-null.
        if (result != ResultCode2.SAR_OK.getCode()) {
            ApplyCertResultVo resultVo = new ApplyCertResultVo();
            resultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            resultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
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
            // The progress query goes out with businessNo; CertKeyRequestCallback receives the
            // public key blob, subject DN and callbacks so it can finish the request.
            certNetService.queryProgress(certApplyNo,
                    businessNo, algorithmType, keyBits,
                    new CertKeyRequestCallback(this, applyUserCallback, applyEntCallback,
                            pin, pbPublicKeyBlob, ulPublicKeyBlobLen, subjectDn, appName));

        }
    }

    @Override
    public void release(Long appHandle) {
        // Only stores the handle; nothing is closed here.
        this.appHandle = appHandle;
    }

    public final void handleUpdateKeyPair(int result, String pin, String csrFormat,
                                          byte[] pbPublicKeyBlob, int ulPublicKeyBlobLen,
                                          String subjectDn, UpdateCertCallBack callback) {
        Logger2.log("resultCode4>", "resultCode：" + result);
        Logger2.log("resultCode5>", "rsaPublicKeyBlob：" + new String(pbPublicKeyBlob));
        Logger2.log("resultCode6>", "rsaPublicKeyBlobLen：" + ulPublicKeyBlobLen);
        // A failed key generation ends the update with an unknown-error result written into the
        // shared applyResult.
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
        // The update flow sends accessToken where the apply flow sends businessNo;
        // CertBlobCallback continues with the new public key.
        certNetService.queryProgress(certApplyNo, accessToken, algorithmType, keyBits, new CertBlobCallback(this, pbPublicKeyBlob, ulPublicKeyBlobLen, pin, csrFormat, subjectDn, callback));
    }

    @Override
    public void delayCert(int month, String commonName, DelayCertCallBack callback) {
        // A fresh applyResult is created for the delay flow and used by every later step.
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
            if ("RSA".equals(keyAlgorithm)) {
                algorithmType = 1;
            } else if ("SM2".equals(keyAlgorithm)) {
                algorithmType = 2;
            } else if ("THRESHOLD".equals(keyAlgorithm)) {
                algorithmType = 3;
            }
            processDelayCert(month, commonName, callback);
        } else {
            // Any validation failure is reported as SAR_IN_DATA_ERR, whatever code the validator
            // returned.
            applyResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            applyResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callback.delayCertCallBack(applyResult);
        }
    }

    public final void generateKeyPairAndApply(String rsaAlg, String rsaCsrFormat,
                                              String pin, ApplyEnterpriseCertCallBack applyEntCallback, ApplyUserCertCallBack applyUserCallback) {
        Long hCertApp = 215L;
        // Opens the container named containerName2 for the new key pair; any non-zero result ends
        // the application.
        int result = sofApi.moveKey(appHandle, containerName2, hCertApp);
        if (result != 0) {
            applyResult.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            applyResult.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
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
            // The handle value given to moveKey becomes the current container handle for key
            // generation and import.
            containerHandle = hCertApp;
            Logger2.log(">", "进入生成密钥对流程");

            // Arguments are passed by position into the task's dn, extInfo, tag and pinCode
            // fields; onPostExecute hands them on to the eight-argument applyCert.
            ApplyKeyTask certAsyncTask = new ApplyKeyTask("APPLY_CERT", this.keyAlgorithm, rsaAlg, rsaCsrFormat, "", pin);
            certAsyncTask.applyEnterpriseCertCallBack = applyEntCallback;
            certAsyncTask.applyUserCertCallBack = applyUserCallback;
            certAsyncTask.execute();
        }
    }

    @Override
    public void updateUserInfo(User user, String pin,
                               UpdateUserInfoCallBack callback) {
        // A fresh applyResult is created and used by every result of this update.
        applyResult = new ApplyCertResultVo();
        boolean isNetworkAvailable = NetUtils
                .isNetworkAvailable(context);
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
                // UPDATE_INFO is the cached-PIN mode: generateCsr caches the PIN in it by
                // reopening the container.
                updateCertInfo(true, CertConstants.UPDATE_INFO, pin, callback,
                        null);
            } else {
                applyResult.setResultCode(vo.getResultCode());
                applyResult.setResultDesc(vo.getResultDesc());
                callback.updateUserInfoCallBack(applyResult);
            }
        }
    }
    public int certFlag;
    public Long keyHandle;

    // 生成公私钥：门限算法先向服务端获取部分公钥，其余算法走异步任务
    public final void generateKeyPair(String subject, String pin, String setPin, GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
        // Opens containerName2 for the CSR key pair; failures are written into the shared
        // csrResult.
        Logger2.log("-进入方法->", "进入生成公私钥方法");
        Logger2.log("algorithm>", algorithm + "");
        String alg = AlgorithmMapper.getAsymmetricName(algorithm);
        Logger2.log("alg>", alg + ".....");
        Long handle = 300L;
        Logger2.log("alg>", appHandle + "....." + containerName2 + "...." + handle);
        int genResult = sofApi.moveKey(appHandle, containerName2, handle);
        Logger2.log("->", genResult + "....");
        Logger2.log("->", handle + "....");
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
            // The handle value given to moveKey becomes the current container handle.
            containerHandle = handle;
            if ("THRESHOLD".equals(alg)) {
                Logger2.log("生成CSR-生成公钥>", "3");
                algorithmType = 3;
                // A new 32-character threshold number is created without dashes for the server key
                // request.
                String thresholdNo = UUID.randomUUID().toString().replaceAll("-", "");
                certNetService.unbindDevice(containerName2, appName, certSerialNo, pin, thresholdNo, new NetResultCallBack() {
                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {
                        try {
                            byte[] keyBytes = Base64Util.stringToBytes(netResultVo.getP1());
                            byte[] bytes = new byte[1024];
                            Integer len = 300;
                            // The server's P1 part is combined with the local key to give the
                            // public key blob, and the PIN hash is passed as the PIN.
                            int pkiCode = sofApi.wrapKey(handle, pin, keyBytes, keyBytes.length, bytes, len);
                            generateUserCsr(pkiCode, subject, pin, setPin, thresholdNo, bytes, len, genUserCSRCallBack, genEnterpriseCSRCallBack);
                        } catch (Exception e) {
                            ResultVo resultVo = csrResult;
                            resultVo.setResultCode(ResultCode.SAR_CSR_GEN_FAILED.getCode());
                            csrResult.setResultDesc(ResultCode.SAR_CSR_GEN_FAILED.getDescription());
                            if (genUserCSRCallBack != null) {
                                genUserCSRCallBack.genUserCSRCallBack(csrResult);
                            } else {
                                genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
                            }
                            AuditLogger.OperationLogger.record(appName, containerName2,
                                    certName, operationType, 2,
                                    ResultCode.SAR_CSR_GEN_FAILED.getCode() + "", ResultCode.SAR_CSR_GEN_FAILED.getDescription());
                        }
                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                        csrResult.setResultCode(resultVo.getResultCode());
                        csrResult.setResultDesc(resultVo.getResultDesc());
                        if (genUserCSRCallBack != null) {
                            genUserCSRCallBack.genUserCSRCallBack(csrResult);
                        } else {
                            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
                        }
                        AuditLogger.OperationLogger.record(appName, containerName2,
                                certName, operationType, 2,
                                resultVo.getResultCode() + "", resultVo.getResultDesc());
                    }
                });
            } else {
                // The task's fields receive the PIN hash as dn, the PIN mode as extInfo and the
                // subject as tag; onPostExecute forwards them to generateUserCsr.
                ApplyKeyTask certAsyncTask = new ApplyKeyTask("GEN_CSR", alg, pin, setPin, subject, "");
                certAsyncTask.setCsrCallbacks(genEnterpriseCSRCallBack, genUserCSRCallBack);
                certAsyncTask.execute();
            }

        }
    }

    @Override
    public void reapplyUserCert(User user, String pin, String certType, String pinType, ReApplyUserCertCallBack reApplyUserCertCallBack) {
        Logger2.log(">>", "补办传pin不缓存");
        // The certificate type is passed as startReapply's serial number, and the PIN type as its
        // name argument.
        operationType = OperationType.REAPPLY_USER_CERT;
        startReapply(certType, user, null, pin, pinType, reApplyUserCertCallBack, null);
    }

    // 生成公私钥后续处理：上报用户或企业信息后生成CSR
    public final void generateUserCsr(int pkiCode, String subject, String pin, String setPin, String thresholdNo, byte[] keyBytes, Integer len, GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
        // A zero pkiCode means the key pair exists; the subject data is then sent to the server
        // before the CSR is made.
        if (pkiCode == 0) {
            if (genUserCSRCallBack != null) {
                Logger2.log("genKeyPair>>", "user:" + user.toString());
                // The user branch sends the user and container details; only a successful reply
                // goes on to generateCsr.
                certNetService.modifyUser(user, containerName2, algorithmType, certSerialNo, appName, accessToken, certApplyNo + "",
                        certFlag, new NetResultCallBack() {
                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {
                        Logger2.log("-netResultVo>", netResultVo.getCertNo());

                        generateCsr(subject, pin, setPin, thresholdNo, keyBytes, len, genUserCSRCallBack, genEnterpriseCSRCallBack);

                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        GenCSRResultVo genCSRResultVo = new GenCSRResultVo();
                        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                        genCSRResultVo.setResultCode(resultVo.getResultCode());
                        genCSRResultVo.setResultDesc(resultVo.getResultDesc());
                        genUserCSRCallBack.genUserCSRCallBack(genCSRResultVo);
                        AuditLogger.OperationLogger.record(appName, containerName2,
                                certName, operationType, 2,
                                resultVo.getResultCode() + "", resultVo.getResultDesc());
                    }
                });
            } else if (genEnterpriseCSRCallBack != null) {
                // The enterprise branch sends the enterprise details the same way before
                // generateCsr.
                certNetService.createEnterprise(enterprise, containerName2, algorithmType, certSerialNo, appName, accessToken,
                        certApplyNo + "", certFlag, new NetResultCallBack() {

                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {

                        Logger2.log("subject>", subject + "....");
                        Logger2.log("pin>", "***....");
                        Logger2.log("pinType>", setPin + "....");
                        Logger2.log("thresholdNo>", thresholdNo + "....");
                        Logger2.log("pubKeyBlob>", keyBytes + "....");
                        generateCsr(subject, pin, setPin, thresholdNo, keyBytes, len, genUserCSRCallBack, genEnterpriseCSRCallBack);

                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        GenCSRResultVo genCSRResultVo = new GenCSRResultVo();
                        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                        genCSRResultVo.setResultCode(resultVo.getResultCode());
                        genCSRResultVo.setResultDesc(resultVo.getResultDesc());
                        genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(genCSRResultVo);
                        AuditLogger.OperationLogger.record(appName, containerName2,
                                certName, operationType, 2,
                                resultVo.getResultCode() + "", resultVo.getResultDesc());
                    }
                });
            }

        } else {
            // A failed key step goes to every non-null callback, so if both are set, both receive
            // the same result.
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
    public void saveEncryptCert(String pin, String certificate, EncKeyInfo encKeyInfo, String certId, SaveCertCallBack saveCertCallBack) {
        // The numeric algorithm id is stored as text in keyAlgorithm before validation.
        operationType = OperationType.SAVE_CERT;
        keyAlgorithm = AlgorithmMapper.getAlgorithmId(algorithm) + "";
        // The exchange-certificate type is passed in the PIN position of both calls, and the
        // caller's pin in the first position.
        if (validateSaveParams(pin, certificate, CertConstants.EXCHANGE_CERT_TYPE, encKeyInfo, saveCertCallBack)) {
            savePinAndCert(pin, certificate, CertConstants.EXCHANGE_CERT_TYPE, encKeyInfo, saveCertCallBack);
        }
    }

    // SM2门限算法申请证书：签名或交换证书申请结束后关闭进度框
    public final void applySm2ThresholdCert(String certType, PinResultVo pinResultVo, String applyParam,
            ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack, ApplyUserCertCallBack applyUserCertCallBack) {
        // A new 32-character threshold number is made for this application; the PIN comes from the
        // resolved PinResultVo.
        String thresholdNo = UUID.randomUUID().toString().replace("-", "");
        String setPin = pinResultVo.getSetPin();
        Logger2.log("申请证书>>>", "SM2门限获取PIN>>" + "***");
        Logger2.log("申请证书>>>", "组织申请部分公钥请求");
        if (applyEnterpriseCertCallBack != null) {
            requestThresholdPartKey(certType, setPin, thresholdNo, applyParam, new ApplyEnterpriseCertCallBack() {
                @Override
                public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    // Only the signature and exchange certificate types close the dialog before
                    // forwarding; other types leave it open.
                    if (CertConstants.SIGN_CERT_TYPE.equals(certType) || CertConstants.EXCHANGE_CERT_TYPE.equals(certType)) {
                        hideProgressDialog(context);
                    }
                    applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyCertResultVo);
                }
            }, applyUserCertCallBack, null);
        } else if (applyUserCertCallBack != null) {
            requestThresholdPartKey(certType, setPin, thresholdNo, applyParam, applyEnterpriseCertCallBack, new ApplyUserCertCallBack() {
                @Override
                public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    if (CertConstants.SIGN_CERT_TYPE.equals(certType) || CertConstants.EXCHANGE_CERT_TYPE.equals(certType)) {
                        hideProgressDialog(context);
                    }
                    applyUserCertCallBack.applyUserCertCallBack(applyCertResultVo);
                }
            }, null);
        }
    }

    @Override
    public String exportExChangeUserCert() {
        // Sets the operation type for the audit record and exports with false.
        operationType = OperationType.EXPORT_EXCHANGE_CERT;
        return exportCertificate(false);
    }

    @Override
    public String exportUserCert() {
        // Sets the operation type for the audit record and exports with true.
        operationType = OperationType.EXPORT_USER_CERT;
        return exportCertificate(true);
    }

    @Override
    public void saveSignCert(String pin, String certificate, EncKeyInfo encKeyInfo, String certId, SaveCertCallBack saveCertCallBack) {
        // Same as saveEncryptCert, but the signature-certificate type is passed in the PIN
        // position.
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
        // Asks the server for its part of a threshold key; every result goes to the first non-null
        // callback in the order enterprise, user, update.
        certNetService.unbindDevice(containerName2, appName, certSerialNo, pin, thresholdNo, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                applyResult.setResultCode(resultVo.getResultCode());
                applyResult.setResultDesc(resultVo.getResultDesc());
                if (applyEnterpriseCertCallBack != null) {
                    applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
                    return;
                }
                if (applyUserCertCallBack != null) {
                    applyUserCertCallBack.applyUserCertCallBack(applyResult);
                    return;
                }
                if (updateCertCallBack != null) {
                    updateCertCallBack.updateCertCallBack(applyResult);
                }
            }

            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                Logger2.log("申请证书>>>", "SM2门限部分公钥p1>>" + netResultVo.getP1());
                byte[] keyBytes;
                try {
                    keyBytes = Base64Util.stringToBytes(netResultVo.getP1());
                } catch (Exception e) {
                    ResultVo resultVo = applyResult;
                    resultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
                    applyResult.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
                    if (applyEnterpriseCertCallBack != null) {
                        applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
                        return;
                    }
                    if (applyUserCertCallBack != null) {
                        applyUserCertCallBack.applyUserCertCallBack(applyResult);
                        return;
                    }
                    if (updateCertCallBack != null) {
                        updateCertCallBack.updateCertCallBack(applyResult);
                        return;
                    }
                    keyBytes = null;
                }
                Logger2.log("门限算法申请证书>>>", "门限算法唯一标识thresholdNo>>>" + thresholdNo);
                // The threshold number is saved on the container record before the key pair is
                // made.
                appDataStore.configureAccess(appName,
                        containerName2, -1L, -1, thresholdNo);
                byte[] pubKeyBytes = new byte[300];
                Integer len = new Integer(237);
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对pin>>" + "***");
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对p1>>" + Arrays.toString(keyBytes));
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对p1Len>>" + keyBytes.length);
                Logger2.log("申请证书>>>", "SM2门限容器句柄>>" + containerHandle);
                // The server's P1 part is combined with the local key; the result fills
                // pubKeyBytes and its length.
                int pkiCode = sofApi.wrapKey(containerHandle, pin,
                        keyBytes, keyBytes.length, pubKeyBytes, len);
                Logger2.log("申请证书>>>", "SM2门限生成秘钥对结果>>" + pkiCode);
                if (pkiCode == 0) {
                    String publicKey = Base64Util.bytesToString(pubKeyBytes, len);
                    Logger2.log("申请证书>>>", "SM2门限公钥>>" + publicKey);
                    // With no apply callbacks, the update path is taken; otherwise the key is sent
                    // on for the application.
                    if (applyEnterpriseCertCallBack == null && applyUserCertCallBack == null) {
                        if (updateCertCallBack != null) {
                            handleUpdateKeyPair(pkiCode, pin, certType, pubKeyBytes, len, applyParam, updateCertCallBack);
                        }
                    } else {
                        Logger2.log("申请证书>>>", "SM2门限申请证书pin>>" + "***");
                        Enterprise currentEnterprise = enterprise;
                        // The arguments go on by position into the eight-argument applyCert, with
                        // the PIN in its pin position and certType in its appName position.
                        applyCert(pkiCode, pin, certType, pubKeyBytes, len, applyParam,
                                applyEnterpriseCertCallBack, applyUserCertCallBack);
                    }
                } else {
                    ResultVo resultVo = applyResult;
                    resultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
                    applyResult.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
                    if (applyEnterpriseCertCallBack != null) {
                        applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
                        return;
                    }
                    if (applyUserCertCallBack != null) {
                        applyUserCertCallBack.applyUserCertCallBack(applyResult);
                        return;
                    }
                    if (updateCertCallBack != null) {
                        updateCertCallBack.updateCertCallBack(applyResult);
                    }
                }
            }
        });
    }

    @Override
    public void applyUserCert(User user, String certName, int certStatus, String pin, ApplyUserCertCallBack applyUserCertCallBack) {
        // certStatus is stored so that the new container record gets the matching isDouble value.
        this.user = user;
        this.enterprise = null;
        this.certStatus = certStatus;
        this.operationType = OperationType.APPLY_USER_CERT;
        applyCert(null, user, certName, pin, null, applyUserCertCallBack);

    }

    public final void reApplyThresholdCert(boolean verifyFlag, String pin, int flag, String thresholdNo, ReApplyUserCertCallBack reApplyUserCertCallBack) {
        // Requests the server's key part; KeyPairCertNetCallback receives the threshold number,
        // PIN and flags to continue the reapply.
        certNetService.unbindDevice(containerName2, appName, certSerialNo, pin, thresholdNo,
                new KeyPairCertNetCallback(this, reApplyUserCertCallBack, thresholdNo, pin, verifyFlag, flag));
    }

	@Override
	public List<UserCert> getAllUserList() {
		// Up to 128 app names and up to 256 container names per app can be returned; results are
		// reported through LastResult.
		String[] arrAppNames = new String[128];
		List<UserCert> userCertList = new ArrayList<UserCert>();
		// Logs the device in first when the SDK is not yet initialised; a failed login returns
		// null.
		if (!SofMkeyLogicImpl.initialized) {
			SystemInfoUtil sysInfo = new SystemInfoUtil(context);
			String packageName = sysInfo.context.getPackageName();
			String apkPath = sysInfo.getApkPath();
			String imei = sysInfo.getImei();
			int result = this.sofApi.login(apkPath, packageName, imei);
			if (result != ResultCode2.SAR_OK.getCode()) {
				ResultCode deviceInitFailed = ResultCode.SAR_UNKNOWN_ERR;
				LastResult.code = deviceInitFailed.getCode();
				LastResult.desc = deviceInitFailed.getDesc() + "设备初始化异常";
				return null;
			}
		}
		int result = this.sofApi.listDevices(arrAppNames);
		if (result == 0) {
			Logger2.log("获取所有用户证书列表>>>", "应用名数组>>>" + Arrays.toString(arrAppNames));
			for (int i = 0; i < arrAppNames.length; i++) {
				String appName = arrAppNames[i];
				// The list ends at the first empty name, so names after a gap are never visited.
				if (SofParamUtils.isEmpty(appName)) {
					break;
				}
				Long appHandle = 287L;
				result = this.sofApi.getDeviceHandle(appName, appHandle);
				if (result == 0) {
					String[] arrContainerNames = new String[256];
					result = this.sofApi.listKeys(appHandle, arrContainerNames);
					UserCert userCert = new UserCert();
					int certCount;
					if (result == 0) {
						Logger2.log("获取所有用户证书列表>>>",
								"容器名数组>>>" + Arrays.toString(arrContainerNames));
						List<CertInfo> certList = new ArrayList<CertInfo>();
						certCount = 0;
						for (int j = 0; j < arrContainerNames.length; j++) {
							String containerName = arrContainerNames[j];
							if (SofParamUtils.isEmpty(containerName)) {
								break;
							}
							// 判断容器是否有证书，若有则解析证书信息
							ContainerInfo containerInfo = appDataStore.findContainer(
									appName, containerName);
							// Only containers whose record has isCertImport set to 1 are opened
							// and exported; missing records count as 0.
							int isCertImport = containerInfo == null ? 0 : containerInfo.getIsCertImport();
							if (isCertImport == 1) {
								Long containerHandle = 293L;
								result = this.sofApi.moveKey(appHandle,
										containerName, containerHandle);
								if (result == 0) {
									// 导出证书
									byte[] certByte = new byte[2000];
									Integer certByteLen = 278;
									result = this.sofApi.setPolicy(containerHandle, true, certByte,
											certByteLen);
									certByteLen = SignSession.derLength(certByte, certByteLen);
									if (result == 0) {
										++certCount;
										byte[] b2 = new byte[certByteLen];
										System.arraycopy(certByte, 0, b2, 0, certByteLen);
										CertInfo certInfo = certParser.parseCertificate(b2);
										certInfo.setCertApplyNo(containerInfo.getCertApplyNo());
										certList.add(certInfo);
									}
								}
							}
						}
						userCert.setCertList(certList);
					} else {
						certCount = 0;
					}
					// Apps without any exported certificate are left out of the list.
					if (certCount > 0) {
						AppInfo appInfo = appDataStore.getAppInfo(appName);
						String businessUserName = appInfo.getBusinessUserName();
						String businessNo = appInfo.getBusinessNo();
						userCert.setBusinessNO(businessNo);
						userCert.setBusinessUserName(businessUserName);
						// 将有证书的用户加入用户证书列表
						userCertList.add(userCert);
					}
				}
			}
			// An empty list is reported as SAR_CERT_NOT_EXIST and returned as null instead of an
			// empty list.
			if (userCertList.size() > 0) {
				ResultCode ok = ResultCode.SAR_OK;
				LastResult.code = ok.getCode();
				LastResult.desc = ok.getDesc();
			} else {
				ResultCode certNotExist = ResultCode.SAR_CERT_NOT_EXIST;
				LastResult.code = certNotExist.getCode();
				LastResult.desc = certNotExist.getDesc();
				return null;
			}
			return userCertList;
		} else {
			ResultCode unknownErr = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.code = unknownErr.getCode();
			LastResult.desc = unknownErr.getDesc() + ":枚举应用异常";
			return null;
		}
	}

	@Override
	public String getCertInfo(int userInfoType) {
		// Results go through LastResult; null means failure, a bad parameter or an unmatched type.
		this.operationType = OperationType.GET_CERT_INFO;
		Map<String, Object> validateParams = new HashMap<String, Object>();
		validateParams.put("userInfoType", userInfoType);

		ResultVo validateResultVo = SofParamUtils.validateParams(validateParams);
		Logger2.log("获取证书基本信息>",
				String.valueOf(validateResultVo.getResultCode()));
		if (validateResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			boolean certExists = appDataStore.verifyPassword(appName, containerName2);
			Logger2.log("判断容器、证书生成标识", "返回的结果" + certExists);
			if (certExists) {
				byte[] b1 = new byte[2048];
				Integer certByteLength = 210;
				Logger2.log("-获取证书基本信息>>>", "容器句柄>>>" + containerHandle);
				// Exports the certificate with true, the flag exportUserCert also passes, and
				// derives the actual length.
				int result = this.sofApi.setPolicy(containerHandle, true, b1, certByteLength);
				certByteLength = SignSession.derLength(b1, certByteLength);
				Logger2.log("-获取证书基本信息>>>", "-导出证书>>>" + result);
				Logger2.log("-获取证书扩展信息>>>",
						"-证书base64>>>" + Base64Util.bytesToString(b1, certByteLength));
				if (result == 0) {
					byte[] b2 = new byte[certByteLength];
					System.arraycopy(b1, 0, b2, 0, certByteLength);
					CertInfo certInfo = certParser.parseCertificate(b2);
					if (certInfo != null) {
						Logger2.log("-获取证书基本信息>>>",
								"-解析证书>>>" + certInfo.getSerial());
						// 记录审计日志
						ResultCode getUserCertOk = ResultCode.SAR_OK;
						// LastResult is set to SAR_OK and success is audited before the switch, so
						// a type with no case returns null while LastResult still says OK.
						LastResult.code = getUserCertOk.getCode();
						LastResult.desc = getUserCertOk.getDesc();
						AuditLogger.OperationLogger
								.record(appName, containerName2, certName, operationType,
										1,
										Integer.toString(getUserCertOk.getCode(), 16), getUserCertOk.getDesc());
						// 签发者信息
						CertDN certIssuer = certInfo.getIssuer();
						CertDN certSubject = certInfo.getSubject();
						// Types 1 to 3 give version, subject CN and serial; 4 to 10 give issuer
						// fields (4 and 8 both return the issuer CN); 11 and 12 give the validity
						// dates; 13 to 16, 18 and 19 give subject fields. A missing issuer or
						// subject returns "".
						switch (userInfoType) {
							case 1: {
								return certInfo.getVersion();
							}
							case 2: {
								return certInfo.getSubjectCN();
							}
							case 3: {
								return certInfo.getSerial();
							}
							case 4: {
								return certIssuer != null ? certInfo
										.getIssuer().getCN() : "";
							}
							case 5: {
								return certIssuer != null ? certInfo .getIssuer()
										.getOrg() : "";
							}
							case 6: {
								return certIssuer != null ? certInfo .getIssuer()
										.getOU() : "";
							}
							case 7: {
								return certIssuer != null ? certInfo .getIssuer()
										.getS() : "";
							}
							case 8: {
								return certIssuer != null ? certInfo .getIssuer()
										.getCN() : "";
							}
							case 9: {
								return certIssuer != null ? certInfo .getIssuer()
										.getL() : "";
							}
							case 10: {
								return certIssuer != null ? certInfo
										.getIssuer().getEmail() : "";
							}
							case 11: {
								return certInfo.getStartDate();
							}
							case 12: {
								return certInfo.getEndDate();
							}
							case 13: {
								return certSubject != null ? certSubject.getCN() : "";
							}
							case 14: {
								return certSubject != null ? certSubject.getOrg() : "";
							}
							case 15: {
								return certSubject != null ? certSubject.getOU() : "";
							}
							case 16: {
								return certSubject != null ? certSubject.getS() : "";
							}
							case 18: {
								return certSubject != null ? certSubject.getL() : "";
							}
							case 19: {
								return certSubject != null ? certSubject.getEmail() : "";
							}
							default:
								break;
						}
					} else {
						ResultCode getUserCertFailed = ResultCode.SAR_CERT_INFO_GET_FAILED;
						LastResult.code = getUserCertFailed.getCode();
						LastResult.desc = getUserCertFailed.getDesc();
						AuditLogger.OperationLogger
								.record(appName, containerName2, certName, operationType,
										2,
										Integer.toString(getUserCertFailed.getCode(), 16),
										getUserCertFailed.getDesc());
					}
				} else {
					ResultCode exportCertFail = ResultCode.SAR_CERT_EXPORT_FAILED;
					LastResult.code = exportCertFail.getCode();
					LastResult.desc = exportCertFail.getDesc();
					AuditLogger.OperationLogger
							.record(appName, containerName2, certName, operationType,
									2,
									Integer.toString(exportCertFail.getCode(), 16),
									exportCertFail.getDesc());
				}
			} else {
				ResultCode getUserCertFail = ResultCode.SAR_CERT_NOT_EXIST;
				LastResult.code = getUserCertFail.getCode();
				LastResult.desc = getUserCertFail.getDesc();
				AuditLogger.OperationLogger.record(appName, containerName2, certName,
						operationType, 2,
						Integer.toString(getUserCertFail.getCode(), 16),
						getUserCertFail.getDesc());
			}
		} else {
			LastResult.code = validateResultVo.getResultCode();
			LastResult.desc = validateResultVo.getResultDesc();
		}
		// 如果返回为NULL，表明获取信息失败，或参数错误 调用LastResult类获取错误码，错误描述
		return null;
	}

	@Override
	public String getCertInfoByOid(String oid) {
		// The extension value is returned for the given OID; all other outcomes return null and
		// describe the reason in LastResult.
		this.operationType = OperationType.GET_CERT_INFO_BY_OID;
		Map<String, Object> validateParams = new HashMap<String, Object>();
		validateParams.put("oid", oid);

		ResultVo validateResultVo = SofParamUtils
				.validateParams(validateParams);
		if (validateResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			boolean certFlag = appDataStore.verifyPassword(appName, containerName2);
			if (certFlag) {
				byte[] b1 = new byte[2048];
				Integer certByteLength = 381;
				Logger2.log("-获取证书扩展项信息>>>", "容器句柄>>>" + containerHandle);
				int result = this.sofApi.setPolicy(containerHandle, true, b1,
						certByteLength);
				certByteLength = SignSession.derLength(b1, certByteLength);
				Logger2.log("-获取证书扩展信息>>>", "-导出证书>>>" + result);
				Logger2.log("-获取证书扩展信息>>>", "-证书base64>>>"
						+ Base64Util.bytesToString(b1, certByteLength));
				if (result == 0) {
					// The extension is read from the exported certificate bytes up to the derived
					// length.
					String extInfoValue = certParser.decrypt(b1,
							certByteLength, oid);
					Logger2.log("-获取证书扩展信息>>>", "-获取扩展信息>>>" + result);
					if (!SofParamUtils.isEmpty(extInfoValue)) {
						ResultCode getUserCertOk = ResultCode.SAR_OK;
						LastResult.code = getUserCertOk.getCode();
						LastResult.desc = getUserCertOk.getDesc();
						AuditLogger.OperationLogger
								.record(appName, containerName2, certName, operationType,
										1,
										Integer.toString(getUserCertOk.getCode()),
										getUserCertOk.getDesc());
						return extInfoValue;
					} else {
						ResultCode getFailed = ResultCode.SAR_CERT_EXT_INFO_GET_FAILED;
						LastResult.code = getFailed.getCode();
						LastResult.desc = getFailed.getDesc();
						AuditLogger.OperationLogger.record(appName,
								containerName2, certName,operationType,
								2,
								Integer.toString(getFailed.getCode()),
								getFailed.getDesc());
						System.out.println("testGetCertInfoByOid>>1");
					}
				} else {
					ResultCode failed = ResultCode.SAR_CERT_EXT_INFO_GET_FAILED;
					LastResult.code = failed.getCode();
					LastResult.desc = failed.getDesc();
					AuditLogger.OperationLogger.record(appName,
							containerName2, certName,operationType,
							2,
							Integer.toString(failed.getCode()),
							failed.getDesc());
					System.out.println("testGetCertInfoByOid>>2");
				}
			} else {
				ResultCode getUserCertFail = ResultCode.SAR_CERT_NOT_EXIST;
				LastResult.code = getUserCertFail.getCode();
				LastResult.desc = getUserCertFail.getDesc();
				AuditLogger.OperationLogger.record(appName, containerName2,
						certName, operationType, 2,
						Integer.toString(getUserCertFail.getCode()),
						getUserCertFail.getDesc());
				System.out.println("testGetCertInfoByOid>>3");
			}
		} else {
			LastResult.code = validateResultVo.getResultCode();
			LastResult.desc = validateResultVo.getResultDesc();
		}
		// 如果返回为NULL，表明获取信息失败，或参数错误 调用LastResult类获取错误码，错误描述
		return null;
	}

	@Override
	public UserCert getUserList() {
		// Lists certificates of the current app only; unlike getAllUserList, every container is
		// opened, not only imported ones.
		UserCert userCert = null;
		String[] arrContainerNames = new String[256];
		List<CertInfo> certList = new ArrayList<CertInfo>();
		// The SDK must already be initialised, otherwise SAR_NOT_INITIALIZE is reported.
		if (SofMkeyLogicImpl.initialized) {
			Logger2.log("获取用户证书>>", "应用句柄>>" + appHandle);
			int result = this.sofApi.listKeys(appHandle, arrContainerNames);
			Logger2.log("获取用户证书>>", "枚举容器结果码>>" + result);
			if (result == 0) {
				Logger2.log("获取用户证书>>", "容器名数组>>" + Arrays.toString(arrContainerNames));
				Logger2.log("获取用户证书>>", "容器名>>" + containerName2);
				int certCount = 0;
				for (int i = 0; i < arrContainerNames.length; i++) {
					String containerName = arrContainerNames[i];
					// The list ends at the first empty name.
					if (SofParamUtils.isEmpty(containerName)) {
						break;
					}
					Long containerHandle = 271L;
					result = this.sofApi.moveKey(appHandle, containerName,
							containerHandle);
					Logger2.log("获取用户证书>>", "打开容器结果码>>" + result + "容器句柄>>"
							+ containerHandle);
					if (result == 0) {
						// 导出证书
						byte[] certByte = new byte[2000];
						Integer certByteLen = 239;
						result = this.sofApi.setPolicy(containerHandle, true,
								certByte, certByteLen);
						certByteLen = SignSession.derLength(certByte, certByteLen);
						Logger2.log("获取用户证书>>", "导出证书结果码>>" + result);
						if (result == 0) {
							++certCount;
							byte[] b2 = new byte[certByteLen];
							System.arraycopy(certByte, 0, b2, 0, certByteLen);
							CertInfo certInfo = certParser.parseCertificate(b2);
							Logger2.log("获取用户证书>>", "应用名>>" + appName+ "容器名>>" + containerName);
							// 加入申请号
							ContainerInfo containerInfo = appDataStore.findContainer(
									appName, containerName);
							certInfo.setCertApplyNo(containerInfo .getCertApplyNo());
							// 加入证书列表
							certList.add(certInfo);
						}
					}
				}
				if (certCount > 0) {
					AppInfo appInfo = appDataStore.getAppInfo(appName);
					String businessNO = appInfo.getBusinessNo();
					String businessUserName = appInfo.getBusinessUserName();
					userCert = new UserCert();
					userCert.setBusinessNO(businessNO);
					userCert.setBusinessUserName(businessUserName);
					userCert.setCertList(certList);
				} else {
					ResultCode certNotExist = ResultCode.SAR_CERT_NOT_EXIST;
					LastResult.code = certNotExist.getCode();
					LastResult.desc = certNotExist.getDesc();
					return null;
				}
				ResultCode ok = ResultCode.SAR_OK;
				LastResult.code = ok.getCode();
				LastResult.desc = ok.getDesc();
				return userCert;
			} else {
				// A failed container listing returns null without updating LastResult.
				return null;
			}
		} else {
			// 返回未初始化的错误和错误码
			ResultCode resultCode = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
	}

	@Override
	public void updateUserContact(final User user, String pin, String certName,
			final UpdateUserInfoCallBack updateUserInfoCallBack) {
		// A fresh applyResult is created and used by every result of this update.
		this.applyResult = new ApplyCertResultVo();
		// 判断网络是否连接
		if (!NetUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
			applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
			updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
			return;
		}
		Map<String, Object> validateParams = new HashMap<String, Object>();
		validateParams.put("user", user); // 用户信息
		validateParams.put("pin", pin); // PIN码
		validateParams.put("updateUserInfoCallBack", updateUserInfoCallBack); // 回调类
		ResultVo validateResultVo = SofParamUtils
				.validateParams(validateParams);
		if (validateResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			this.pin = pin;
			this.user = user;
			this.operationType = OperationType.UPDATE_USER_INFO;
			// The PIN is passed in updateCertInfo's pin position and certName in its updateInfo
			// position.
			this.updateCertInfo(true, pin, certName, updateUserInfoCallBack, null);
		} else {
			applyResult.setResultCode(validateResultVo.getResultCode());
			applyResult.setResultDesc(validateResultVo.getResultDesc());
			updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
		}
	}

	// 查询证书申请进度并导入证书
	public final void importCertChunks(String certApplyNo, final String certType,
			final byte[] certData, int totalLength, String extractedCertChain,
			final UpdateCertCallBack cb) {
		// The query uses the session's certApplyNo field, not the certApplyNo parameter.
		certNetService.queryProgress(this.certApplyNo, accessToken, algorithmType, this.keyBits,
				new QueryProgressParsedCallBack() {

					@Override
					public void queryProgressParsedSuccessCallBack(CertState obj) {
						int retCode = obj.getResultCode();
						if (retCode != ResultCode.SAR_OK.getCode()) {
							applyResult.setResultCode(retCode);
							applyResult.setResultDesc(obj.getResultDesc());
							cb.updateCertCallBack(applyResult);
							return;
						}
						byte[] signCert = obj.getSignCert();
						byte[] encryptCert = obj.getEncryptCert();
						// 未返回证书时导入已取得的证书数据
						if (signCert == null) {
							signCert = certData;
						}
						// On failure, LastResult already holds the reason set by importCertData,
						// so it is copied into applyResult.
						if (importCertData(certType, signCert, encryptCert)) {
							ResultCode importCertOK = ResultCode.SAR_OK;
							LastResult.code = importCertOK.getCode();
							LastResult.desc = importCertOK.getDesc();
							applyResult.setResultCode(importCertOK
									.getCode());
							applyResult.setResultDesc(importCertOK
									.getDesc());
						} else {
							applyResult.setResultCode(LastResult.code);
							applyResult.setResultDesc(LastResult.desc);
						}
						cb.updateCertCallBack(applyResult);
					}

					@Override
					public void queryProgressParsedFailedCallBack(CertState obj) {
						applyResult.setResultCode(obj.getResultCode());
						applyResult.setResultDesc(obj.getResultDesc());
						cb.updateCertCallBack(applyResult);
					}
				});
	}

	/**
	 * 保存证书
	 *
	 * @param certBody
	 *            证书信息体
	 * @param certName
	 *            证书名称
	 * @param containerName
	 *            容器名
	 * @param encKeyInfo
	 *            密钥对信息
	 * @param callBack
	 *            回调
	 */
	@Override
	public void saveCertWithKeyPair(String containerName, String certBody,
									EncKeyInfo encKeyInfo, String certName, String pin,
									SaveCertCallBack callBack) {
		// The numeric algorithm id is stored as text in keyAlgorithm before validation.
		this.operationType = OperationType.SAVE_CERT;
		keyAlgorithm = AlgorithmMapper.getAlgorithmId(algorithm) + "";
		if (this.validateSaveParams(containerName, certBody, pin, encKeyInfo,
				callBack)) {
			savePinAndCert(containerName, certBody, pin, encKeyInfo, callBack);
		}
	}

	/**
	 * 根据证书类型导入证书
	 *
	 * @param certType
	 *            证书类型（单双证书）
	 * @param signCert
	 *            签名证书
	 * @param encryptCert
	 *            加密证书
	 * @return 导入结果 true 导入成功 false 导入失败
	 */
	public final boolean importCertData(String certType, byte[] signCert,
			byte[] encryptCert) {
		int result;
		// The type strings "signleCert" and "doubleCert" must match exactly; any other value
		// returns false without setting LastResult.
		if (certType.equals("signleCert")) {
			result = this.sofApi.setLogEnabled(containerHandle, true,
					signCert, signCert.length);// 导入签名证书
			Logger2.log("导入单证书结果>>", "结果码" + result);
			if (result == 0) {
				// After a single import the record is marked and configureAccess saves a
				// certificate number of 0 with flag 1.
				this.appDataStore.setPin(this.appName,
						this.containerName2, 1);
				this.appDataStore.configureAccess(this.appName,
						this.containerName2, 0L, 1, "");
				return true;
			} else {
				this.reportSaveFailure();
				return false;
			}
		} else if (certType.equals("doubleCert")) {// 双证书
			// The signature certificate is imported first; the encryption certificate is imported
			// only if that succeeds.
			result = this.sofApi.setLogEnabled(containerHandle, true,
					signCert, signCert.length);// 导入签名证书
			if (result == 0) {
				result = this.sofApi.setLogEnabled(containerHandle, false,
						encryptCert, encryptCert.length);// 导入加密证书
				if (result == 0) {
					this.appDataStore.setPin(this.appName,
							this.containerName2, 1);
					return true;
				} else {
					this.reportSaveFailure();
					return false;
				}
			} else {
				this.reportSaveFailure();
				return false;
			}
		}
		return false;
	}

	/**
	 * 补办企业证书
	 *
	 * @param enterpriseApply
	 *            申请表单
	 * @param certName
	 *            证书名称
	 * @param pin
	 *            密码
	 * @param callBack
	 *            回调
	 */
	@Override
	public void reapplyEnterpriseCert(Enterprise enterpriseApply, String certName,
									  String pin, ReApplyEnterpriseCertCallBack callBack) {
		Logger2.log("补办企业>>", "补办弹pin缓存");
		this.operationType = OperationType.REAPPLY_ENTERPRISE_CERT;
		this.startReapply(certName, null, enterpriseApply,
				CertConstants.ENTERPRISE, pin, null, callBack);
	}

	/**
	 * 记录保存证书失败的错误信息和审计
	 */
	public final void reportSaveFailure() {
		// Sets LastResult to the save-failed code for callers to read, and audits the
		// unknown-error code with that description.
		ResultCode importSucc = ResultCode.SAR_CERT_SAVE_FAILED;
		LastResult.code = importSucc.getCode();
		LastResult.desc = importSucc.getDesc();
		AuditLogger.OperationLogger.record(appName, containerName2, certName,
				operationType, 2,
				Integer.toString(ResultCode.SAR_UNKNOWN_ERR.getCode()),
				LastResult.desc);
	}
	
	
	@Override
	public void generateEnterpriseCsr(Enterprise enterprise, String containerName, GenEnterpriseCSRCallBack csrCallback) {
		// The containerName argument is passed on as the user type, which genEnterpriseCsr treats
		// as the PIN mode.
		genEnterpriseCsr(enterprise, containerName, csrCallback);
	}

	@Override
	public void reapplyUserCertByPin(User user, String certType, String newPin, ReApplyUserCertCallBack userBack) {
		Logger2.log(">>", "补办弹pin缓存");
		operationType = OperationType.REAPPLY_USER;
		// The certificate type goes into startReapply's serial-number position and the
		// encryption-certificate type into its PIN position.
		startReapply(certType/**真实容器名**/, user, null, CertConstants.ENC_CERT_TYPE, newPin, userBack, null/**弹pin补办**/);
	}

	@Override
	public void reapplyEnterpriseCertWithPin(Enterprise enterprise, String certType, String container, String pin, ReApplyEnterpriseCertCallBack back) {
		Logger2.log("补办企业>>", "补办传pin不缓存");
		operationType = OperationType.REAPPLY_ENTERPRISE;
		// The container goes into the serial-number position and certType into the PIN position.
		startReapply(container, null, enterprise, certType, pin, null/**不弹pin补办**/, back);
	}
	
	@Override
	public void updateCertStatus(long certStatus, String identityId, final UpdateCertStatusCallBack updateCertStatusCallBack) {
		// A status change is reported through the given callback and audited.
		operationType = OperationType.UPDATE_CERT_STATUS;
		
		final ResultVo certResultVo = new ResultVo();

		Logger2.log("入参校验>","...."+certStatus);
		
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("certStatus", certStatus);
		params.put("updateCertStatusCallBack", updateCertStatusCallBack);

		ResultVo validateResult = SofParamUtils.validateParams(params);
		// A validation failure returns the validator's own result object through the callback.
		if(validateResult.getResultCode() != ResultCode.SAR_OK.getCode())	updateCertStatusCallBack.updateCertStatusCallBack(validateResult);
		else {
			int certInfoInt;

			// A status of 1 maps to 20, 2 to 30, and anything else to 10; only 10 later removes
			// local data.
			if(certStatus == 1) {certInfoInt = 20;}
			else if(certStatus == 2) {certInfoInt = 30;}
			else {certInfoInt = 10;}

			boolean isExist = appDataStore.verifyPassword(appName, containerName2);
			Logger2.log("判断容器、证书结果>", "...."+isExist);

			// verifyPassword serves as the existence check; false is reported as
			// SAR_CERT_NOT_EXIST.
			if(!isExist) {
				ResultCode resultCode = ResultCode.SAR_CERT_NOT_EXIST;
				validateResult.setResultCode(resultCode.getCode());
				validateResult.setResultDesc(resultCode.getDescription());
				updateCertStatusCallBack.updateCertStatusCallBack(validateResult);
				OperationLogger.record(appName, containerName2, certName, operationType, 2, Integer.toString(resultCode.getCode(), 16), resultCode.getDescription());
			} else {
				//1、导出数字证书
				boolean signCert= true;
				byte[] pbCert = new byte[2048];
				Integer pulCertLen = 222;

				// Exports the certificate with the value the code names signCert; a non-zero code
				// ends the request.
				int returnCodes = sofApi.setPolicy(containerHandle, signCert, pbCert, pulCertLen );
				pulCertLen = SignSession.derLength(pbCert, pulCertLen);
				Logger2.log("导出数字证书结果->", "..."+returnCodes);

				if(returnCodes != 0) {
					ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
					certResultVo.setResultCode(resultCode.getCode());
					certResultVo.setResultDesc(resultCode.getDescription() + ":导出证书异常");
					updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
					OperationLogger.record(appName, containerName2, certName, operationType, 2, Integer.toString(resultCode.getCode(), 16), resultCode.getDescription());
				}
				else {
					//2、解析证书
					byte[] rCerts = new byte[pulCertLen];
					System.arraycopy(pbCert, 0, rCerts, 0, pulCertLen);
					Logger2.log("导出的签名证书>", Arrays.toString(rCerts));
					CertInfo certinfo = certParser.parseCertificate(rCerts);
					Logger2.log("certInfo.getSerial->","..."+certinfo.getSerial());

					// A certificate that parses without a serial number is treated as a parse
					// failure.
					if(SofParamUtils.isEmpty(certinfo.getSerial())) {
						ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
						certResultVo.setResultCode(resultCode.getCode());
						certResultVo.setResultDesc(resultCode.getDescription() + "：解析证书异常");
						updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
						OperationLogger.record(appName, containerName2, certName, operationType, 2, Integer.toString(resultCode.getCode(), 16), resultCode.getDescription());
					}else {
						long certId = 1;
						final int certInfo = certInfoInt; 
						ContainerInfo containerInfo2 = appDataStore.findContainer(appName, containerName2);
						
						// The record's certificate number is used when the record exists;
						// otherwise the default of 1 is sent.
						if(containerInfo2 != null) certId = containerInfo2.getCertNo();
						Logger2.log("-证书编号>", "....."+certId);
						// The change request goes out with the mapped status code; the reply
						// decides the callback below.
						certNetService.renewCertificate(containerName2, appName, certSerialNo, certId, certApplyNo, accessToken, certInfo, identityId, new NetResultCallBack() {
							@Override
							public void getFailureResult(NetResultVo netResultVo) {
								ResultVo certResultVo = NetResultCode.toResultVo(netResultVo);
								updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
								OperationLogger.record(appName, containerName2, certName, operationType, 2, String.valueOf(certResultVo.getResultCode()), certResultVo.getResultDesc());
							}
							@Override
							public void getSuccessResult(NetResultVo netResultVo) {
								// Only certStatus values other than 1 and 2 (certInfo 10) reach
								// the key-info check and the database removal. The caller is
								// notified either way; SAR_OK and the success record are used
								// only when getKeyInfo returns 0.
								if(certInfo == 10) {
									SofCryptoApi keyManager = sofApi;
									int keyInfo = keyManager.getKeyInfo(appHandle, containerName2);
									if(0 == keyInfo) {
										MKeyManager userManager = appDataStore;
										Logger2.log("删除数据库结果>>", "..."+userManager.changePassword(appName, containerName2));
										certResultVo.setResultCode(ResultCode.SAR_OK.getCode());
										certResultVo.setResultDesc(ResultCode.SAR_OK.getDescription());
										updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
										OperationLogger.record(appName, containerName2, certName, operationType, 1, Integer.toString(ResultCode.SAR_OK.getCode(), 16), ResultCode.SAR_OK.getDescription());
									} else {
										ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
										certResultVo.setResultCode(resultCode.getCode());
										certResultVo.setResultDesc(resultCode.getDescription());
										updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
										OperationLogger.record(appName, containerName2, certName, operationType, 2, Integer.toString(resultCode.getCode(), 16), resultCode.getDescription());
									}
								}
								else {
									certResultVo.setResultCode(ResultCode.SAR_OK.getCode());
									certResultVo.setResultDesc(ResultCode.SAR_OK.getDescription());
									updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
									OperationLogger.record(appName, containerName2, certName, operationType, 1, Integer.toString(ResultCode.SAR_OK.getCode(), 16), ResultCode.SAR_OK.getDescription());
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 导入证书，按需缓存pin，并回调导入结果
	 */
	public final void saveCert(String pin, String certType, String identifier, byte[] signCert, byte[] encCert, ApplyUserCertCallBack back) {
		// identifier chooses "signleCert" or "doubleCert" in importCertData; certType chooses
		// whether the PIN may be cached.
		Logger2.log("保存证书>>", "标识" + identifier);
		boolean isImported = importCertData(identifier, signCert, encCert);
		Logger2.log("导入证书>>", "结果：" + isImported);
		Logger2.log("导入证书>>", "结果：" + certType);
		// Without a first PIN set, a successful encryption-certificate import with a non-empty PIN
		// caches the PIN by opening the container; otherwise one caching is skipped and the flag
		// is cleared.
		if(!firstPinSetFlag) {
			if(isImported && CertConstants.ENC_CERT_TYPE.equals(certType) && !SofParamUtils.isEmpty(pin)) {
				Logger2.log("-保存证书流程>>", "进入缓存pin流程");
				appDataStore.openContainer(appName, pin);
			}
		} else {
			Logger2.log("-保存证书流程>>", "首次设置PIN，不缓存");
			firstPinSetFlag = false;
		}
		// Success is audited here; failures were already audited by reportSaveFailure inside
		// importCertData.
		if(isImported) {
			OperationLogger.record(appName, containerName2, certName, operationType, 1, NetResultCode.NET_SUCCESS.getCode(), "成功");
			Base64Util.encode(signCert);
			Logger2.log("加密证书值->>", "加密证书" + encCert);
			Logger2.log("加密证书值->>", "加密证书" + (encCert != null && encCert.length > 0 ? Base64Util.encode(encCert) : null));
			ApplyCertResultVo resultVo = new ApplyCertResultVo();
			ResultCode resultCode = ResultCode.SAR_OK;
			resultVo.setResultCode(resultCode.getCode());
			resultVo.setResultDesc(resultCode.getDescription());
			back.applyUserCertCallBack(resultVo);
		} else {
			ApplyCertResultVo resultVo = new ApplyCertResultVo();
			ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
			resultVo.setResultCode(resultCode.getCode());
			resultVo.setResultDesc(resultCode.getDescription() + "：导入证书异常 ！！");
			back.applyUserCertCallBack(resultVo);
		}
	}

	public final void notifyContainerNotExist(SaveCertCallBack back) {
		// Reports a missing container through the save callback and audits it.
		ResultVo certResultVo = new ResultVo();
		ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
		certResultVo.setResultCode(resultCode.getCode());
		certResultVo.setResultDesc(resultCode.getDescription() + ":容器不存在");
		back.saveCertCallBack(certResultVo);
		OperationLogger.record(appName, containerName2, certName, operationType, 2, resultCode.getCode()+"", resultCode.getDescription() + "容器不存在");
	}
	
	/**
	 * 补办：容器不存在时先创建容器并保存容器信息再补办，容器存在时走申领流程
	 */
	public final void reapplyCertFlow(final String identityId, final String containerName, boolean isContainerExists, final String pin, final String certType, final ReApplyUserCertCallBack userBack, final ReApplyEnterpriseCertCallBack entBack) {
		
		// isContainerExists is the create flag from startReapply: false creates a new container,
		// true asks the server about the existing one.
		applyResult2 = new ApplyCertResultVo();
		Logger2.log("-isContainerExists>>", "结果："+isContainerExists);
		if(!isContainerExists) {
			// The new container name is derived as in applyCert, from certApplyNo, certSn and
			// algorithm with cacheKey.
			String	cacheKey_str = certApplyNo + certSn + algorithm;
			String newContainerName = SofMkeyLogicImpl.hashName(cacheKey_str, cacheKey);
			// An existing container counts as success here, as in the other creation paths.
			int returnCode = sofApi.copyKey(appHandle, newContainerName, containerHandle);
			if(returnCode == 0 || returnCode == ResultCode2.SAR_CONTAINER_EXISTS.getCode()) {
				Logger2.log("进入补办流程", "容器创建成功");

				// 入库
				ContainerInfo containerInfo = new ContainerInfo();
				containerInfo.setAppName(appName);
				containerInfo.setContainerName(newContainerName);
				containerInfo.setAlgkeyLen(keyBits);
				containerInfo.setIsDouble(doubleCert ? 1 : 0);
				containerInfo.setIsCertExist(0);
				containerInfo.setCertApplyNo(certApplyNo);
				// saveContainer returns -1 on failure; the new record is stored before the reapply
				// continues.
				boolean isSucc = appDataStore.saveContainer(containerInfo) != -1;
				if(!isSucc) {
					ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
					applyResult2.setResultCode(resultCode.getCode());
					applyResult2.setResultDesc(resultCode.getDescription() + ":保存容器异常");
					if(userBack != null) {userBack.reApplyUserCertCallBack(applyResult2);} else if(entBack != null) {entBack.reApplyEnterpriseCertCallBack(applyResult2);}
					OperationLogger.record(appName, newContainerName, certName, operationType, 2, resultCode.getCode()+"", resultCode.getDescription() + ":保存容器异常");
				} else {
					reapplyInExistingContainer(identityId, containerName, pin, certType, userBack, entBack);
				}
			} else {
				ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
				applyResult2.setResultCode(resultCode.getCode());
				applyResult2.setResultDesc(resultCode.getDescription() + ":创建容器异常");
				if(userBack != null) {userBack.reApplyUserCertCallBack(applyResult2);} else if(entBack != null) {entBack.reApplyEnterpriseCertCallBack(applyResult2);}
				OperationLogger.record(appName, newContainerName, certName, operationType, 2, resultCode.getCode()+"", resultCode.getDescription() + ":创建容器异常");
			}
		} else {
			
			// The existing container path asks the server for the current certificate first.
			applyUserCertFlow(pin, containerName, new ApplyUserCertCallBack() {
				@Override
				public void applyUserCertCallBack(ApplyCertResultVo applyResultVo) {
					// A missing certificate switches to the reapply path. An apply failure is
					// rewritten to SAR_CERT_REAPPLY_FAILED, logged and passed to the caller.
					if(applyResultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
						reapplyInExistingContainer(identityId, containerName, pin, certType, userBack, entBack);
					} else if(applyResultVo.getResultCode() == ResultCode.SAR_CERT_APPLY_FAILED.getCode()) {
						ResultCode resultCode = ResultCode.SAR_CERT_REAPPLY_FAILED;
						applyResultVo.setResultCode(resultCode.getCode());
						applyResultVo.setResultDesc(resultCode.getDescription());
						OperationLogger.record(appName, containerName2, certName, operationType, 2, resultCode.getCode() + "", resultCode.getDescription());
						if(userBack == null) {
							entBack.reApplyEnterpriseCertCallBack(applyResultVo);
						} else {
							userBack.reApplyUserCertCallBack(applyResultVo);
						}
					} else {
						
						if(userBack == null) {
							entBack.reApplyEnterpriseCertCallBack(applyResultVo);
						} else {
							userBack.reApplyUserCertCallBack(applyResultVo);
						}
						
					}
				}
			});
			
		}
	}
	
	@Override
	public void applyUserCertOfKind(User user, int applyType, String newPin, ApplyUserCertCallBack userCallback) {
		// 用户为空时在此抛出 NullPointerException
		user.toString();
		// The fields are stored so the later stages take the user branch.
		this.user = user;
		enterprise = null;
		this.applyType = applyType;

		operationType = OperationType.APPLY_USER;

		// The signature-certificate type is passed in applyCert's pin position and newPin in its
		// keyType position.
		applyCert(null, user, CertConstants.SIGN_CERT_TYPE, newPin, null, userCallback);
	}
	
	/**
	 * 校验参数并查询容器中证书是否存在；容器不存在时返回 null
	 */
	public final ResultVo checkCertStatus(Map<String, Object> params) {
		// keyAlgorithm is mapped to its asymmetric name here, replacing any numeric text set
		// before.
		keyAlgorithm = AlgorithmMapper.getAsymmetricName(algorithm);
		
		ResultVo resultVo = SofParamUtils.validateParams(params);
		
		// A failed validation is returned at once, before the local store is read.
		if(resultVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
			return resultVo;
		}
		
		ContainerInfo containerInfo = appDataStore.findContainer(appName, containerName2);
		Logger2.log("-containerInfo->", "判断容器是否存在" + containerInfo);
		if(containerInfo != null) {
			if(containerInfo.getIsCertExist() == 1/*证书已存在*/) {
				ResultCode resultCode = ResultCode.SAR_CERT_EXIST;
				resultVo.setResultCode(resultCode.getCode());
				resultVo.setResultDesc(resultCode.getDescription());
			} else {
				ResultCode resultCode = ResultCode.SAR_CERT_NOT_EXIST;
				resultVo.setResultCode(resultCode.getCode());
				resultVo.setResultDesc(resultCode.getDescription());
			}
		} else {
			// Null means no container record, which callers treat as "create a new container".
			resultVo = null;
		}
		return resultVo;
	}

    /**
     * Static initializers run in source order, and defaultUserId is initialised earlier, so its
     * length is available here.
     */
    public static int defaultUserIdLength = defaultUserId.length;

    public void startReapply(String serialNo, User user, Enterprise enterprise, String pin, String name,
                             ReApplyUserCertCallBack reApplyUserCertCallBack,
                             ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
        // keyAlgorithm first holds the numeric id as text; checkCertStatus replaces it with the
        // asymmetric name when a user or enterprise is given.
        keyAlgorithm = AlgorithmMapper.getAlgorithmId(algorithm) + "";
        applyResult = new ApplyCertResultVo();
        // With no network the reapply ends at once with the timeout code.
        if (!NetUtils.isNetworkAvailable(context)) {
            applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDescription());
            if (reApplyUserCertCallBack != null) {
                reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
            } else if (reApplyEnterpriseCertCallBack != null) {
                reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
            }
            return;
        }
        ResultVo resultVo = null;
        if (user != null) {
            this.user = user;
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("user", user);
            param.put("pin", pin);
            // The user is stored and checked; with both subjects null, resultVo stays null and the
            // new-container path is taken.
            resultVo = checkCertStatus(param);
        } else if (enterprise != null) {
            Logger2.log("开始校验参数>", "ent:" + enterprise.toString());
            this.enterprise = enterprise;
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("ent", enterprise);
            param.put("pin", pin);
            resultVo = checkCertStatus(param);
        }
        // The flag is true only when a record exists without a certificate; it tells
        // reapplyCertFlow to use the existing container.
        final boolean[] createFlag = new boolean[1];
        if (resultVo != null) {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            // Bad data, a bad length or an existing certificate ends the reapply; other codes not
            // listed here fall through with no callback.
            if (resultVo.getResultCode() == ResultCode.SAR_IN_DATA_ERR.getCode()) {
                if (reApplyUserCertCallBack != null) {
                    reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
                } else if (reApplyEnterpriseCertCallBack != null) {
                    reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
                }
                return;
            } else if (resultVo.getResultCode() == ResultCode.SAR_IN_DATA_LEN_ERR.getCode()) { // 输入数据长度非法
                if (reApplyUserCertCallBack != null) {
                    reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
                } else if (reApplyEnterpriseCertCallBack != null) {
                    reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
                }
                return;
            } else if (resultVo.getResultCode() == ResultCode.SAR_CERT_EXIST.getCode()) {
                if (reApplyUserCertCallBack != null) {
                    reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
                } else if (reApplyEnterpriseCertCallBack != null) {
                    reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
                }
                OperationLogger.record(appName, containerName2, certName, operationType,
                        2, ResultCode.SAR_CERT_EXIST.getCode() + "", ResultCode.SAR_CERT_EXIST.getDescription());
                return;
            } else if (resultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                createFlag[0] = true;
                // 补办
                reapplyCert(null, serialNo, pin, createFlag[0], name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
            }
        } else {
            Logger2.log("-appName->", appName + "...1");
            // No record: the same upload and user-status steps as the apply flow run first, then
            // the reapply continues with the flag still false.
            final AppInfo info = appDataStore.getAppInfo(appName);
            if (info.getAppIsUpload() == 0) {
                if (appDataStore.getMKeyInfo().getIsUpload() == 0) {
                    Logger2.log("*************补办证书********", "********上传软密码设备******");
                    certNetService.queryCertificate(accessToken, this.certSerialNo, appName, new NetResultCallBack() {
                        @Override
                        public void getSuccessResult(NetResultVo result) {
                            appDataStore.isLocked(serial, 1);
                            submitReapplyForCert(info, serialNo, createFlag[0], user, enterprise, pin, name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
                        }

                        @Override
                        public void getFailureResult(NetResultVo result) {
                            ResultVo resultVo = NetResultCode.toResultVo(result);
                            applyResult.setResultCode(resultVo.getResultCode());
                            applyResult.setResultDesc(resultVo.getResultDesc());
                            if (reApplyUserCertCallBack != null) {
                                reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
                            } else if (reApplyEnterpriseCertCallBack != null) {
                                reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
                            }
                            OperationLogger.record(appName, appName,
                                    certName, operationType,
                                    2, Integer.toHexString(resultVo.getResultCode()), resultVo.getResultDesc());
                        }
                    });
                } else {
                    submitReapplyForCert(info, serialNo, createFlag[0], user, enterprise, pin, name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
                }
            } else {
                reapplyCert(info, serialNo, pin, createFlag[0], name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
            }
        }
    }

    @Override
    public void reapplyEnterpriseCertByCode(Enterprise enterprise, String certSerialNo, String certName, ReApplyEnterpriseCertCallBack certCallBack) {
        Logger2.log("补办企业>>", "补办弹pin不缓存");
        operationType = OperationType.REAPPLY_ENTERPRISE;
        // The serial number goes into the serial position, NO_PIN into the PIN position and
        // certName into the name position.
        startReapply(certSerialNo, null, enterprise, CertConstants.NO_PIN, certName, null, certCallBack);
    }

    /**
     * 申请用户证书
     */
    public final void applyUserCert(final ApplyUserCertCallBack certCallBack) {
        // Queries the server for the user's certificate; CertSaveNetCallback fills resultVo and
        // calls the caller's callback.
        final ApplyCertResultVo resultVo = new ApplyCertResultVo();
        AppInfo appInfoVo = appDataStore.getAppInfo(appName);
        String applicationCode = appInfoVo.getApplicationNo();
        Logger2.log("申请个人证书>>>", "应用编号" + applicationCode);
        certNetService.queryUser(accessToken, applicationCode, containerName2, new CertSaveNetCallback(this, resultVo, certCallBack));
    }

    @Override
    public void reapplyUserCertByCode(User user, String certSerialNo, String certName, ReApplyUserCertCallBack certCallBack) {
        Logger2.log("补办个人>>", "补办弹pin不缓存");
        // Same as reapplyEnterpriseCertByCode, but for the user subject.
        operationType = OperationType.REAPPLY_USER;
        startReapply(certSerialNo, user, null, CertConstants.NO_PIN, certName, certCallBack, null);
    }

    public final void applyUserCertFlow(final String certSerialNo, final String pin, final ApplyUserCertCallBack certCallBack) {
        // The application number comes from the local app record, so appName must already be set.
        final ApplyCertResultVo resultVo = new ApplyCertResultVo();
        AppInfo appInfoVo = appDataStore.getAppInfo(appName);
        String applicationCode = appInfoVo.getApplicationNo();
        Logger2.log("申请个人证书>>>", "应用编号" + applicationCode);
        certNetService.queryUser(accessToken, applicationCode, containerName2, new NetResultCallBack() {

            @Override
            public void getFailureResult(NetResultVo result) {
                // A failed query closes the shared dialog after the callback, and is audited.
                ResultVo resultVo2 = NetResultCode.toResultVo(result);
                resultVo.setResultCode(resultVo2.getResultCode());
                resultVo.setResultDesc(resultVo2.getResultDesc());
                certCallBack.applyUserCertCallBack(resultVo);
                hideProgressDialog(context);
                OperationLogger.record(appName, appName,
                        certName, operationType,
                        2, resultVo.getResultCode() + "", resultVo.getResultDesc());
            }

            @Override
            public void getSuccessResult(NetResultVo result) {
                String signCert = result.getSignCert();
                result.getEncCert();
                // An empty signature certificate is reported as SAR_CERT_NOT_EXIST with no
                // description set; callers use this code to switch to key generation.
                if (signCert == null || signCert.length() == 0) {
                    resultVo.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                    certCallBack.applyUserCertCallBack(resultVo);
                    return;
                }
                CertInfo info = null;
                try {
                    info = certParser.parseCertificate(Base64Util.stringToBytes(signCert));
                } catch (Exception e) {
                    e.printStackTrace();
                    resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                    resultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDescription() + "：解析证书异常");
                    certCallBack.applyUserCertCallBack(resultVo);
                    OperationLogger.record(appName, appName,
                            certName, operationType,
                            2, ResultCode.SAR_UNKNOWN_ERR.getCode() + "：解析证书异常"
                            , ResultCode.SAR_UNKNOWN_ERR.getDescription());
                    return;
                }
                String publicKey = info.getPublicKey();
                // SM2 公钥的 DER 编码头
                String encodePublicKey = Base64Util.bytesToStringGb(new byte[]{0x30, 0x59, 0x30,
                        0x13, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06,
                        0x08, 0x2A, (byte) 0x81, 0x1C, (byte) 0xCF, 0x55, 0x01, (byte) 0x82, 0x2D,
                        0x03, 0x42, 0x00, 0x04});
                encodePublicKey += publicKey; // 公钥
                // certSerialNo, pin and the prefixed key go by position into applyUserCert's
                // certType, containerName and identityId parameters.
                applyUserCert(result, certSerialNo, pin, encodePublicKey, certCallBack);
            }
        });
    }

    @Override
    public void updateEnterpriseInfo(Enterprise enterprise, String pin, String certSerialNo, UpdateEntInfoCallBack updateEntInfoCallBack) {
        DebugLog.debug("1updateEntInfo上下文是否为null:", null, "上下文 : " + context, false);
        DebugLog.debug("2updateEntInfo上下文是否为null:", null, "上下文 : " + updateEntInfoCallBack, false);
        // With no network the update ends at once with the timeout code.
        if (!NetUtils.isNetworkAvailable(context)) {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDescription());
            updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
            return;
        }

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("ent", enterprise);
        param.put("pin", pin);
        param.put("updateEntInfoCallBack", updateEntInfoCallBack);
        ResultVo resultVo = SofParamUtils.validateParams(param);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            this.pin = pin;
            this.enterprise = enterprise;
            operationType = OperationType.UPDATE_ENT_INFO;
            // The PIN is passed in the pin position and certSerialNo in the updateInfo position.
            updateCertInfo(false, pin, certSerialNo, null, updateEntInfoCallBack);
        } else {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
        }
    }

    public final void reapplyInExistingContainer(String serialNo, String pin, String containerName, String reapplyName,
                                                 ReApplyUserCertCallBack reApplyUserCertCallBack,
                                                 ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
        // Opens containerName2, not the name given in the arguments; a failure ends the reapply
        // through applyResult2.
        Logger2.log("进入补办流程", "容器已经存在");
        Long keyHandle = 215L;
        if (sofApi.moveKey(appHandle, containerName2, keyHandle) != 0) {
            applyResult2.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
            applyResult2.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDescription());
            if (reApplyUserCertCallBack != null) {
                reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult2);
            } else if (reApplyEnterpriseCertCallBack != null) {
                reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult2);
            }
            OperationLogger.record(appName, containerName2, certName, operationType,
                    2, ResultCode.SAR_CERT_APPLY_FAILED.getCode() + "", ResultCode.SAR_CERT_REAPPLY_FAILED.getDescription());
            return;
        }
        // The handle value given to moveKey becomes the current container handle.
        this.containerHandle = keyHandle;

        // algorithmType follows keyAlgorithm; it must already hold the asymmetric name, which
        // checkCertStatus sets.
        if ("RSA".equals(keyAlgorithm)) {
            algorithmType = 1;
        } else if ("SM2".equals(keyAlgorithm)) {
            algorithmType = 2;
        } else if ("THRESHOLD".equals(keyAlgorithm)) {
            algorithmType = 3;
        }
        // ReApplyCertNetCallback receives the handle, callbacks and names needed to finish the
        // reapply.
        certNetService.queryProgress(certApplyNo, accessToken, algorithmType, keyBits, new ReApplyCertNetCallback(this, containerName, keyHandle, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack, serialNo, pin, reapplyName));
    }

    @Override
    public void updateCertOfType(int type, String certSerialNo, UpdateCertCallBack updateCertCallBack) {
        operationType = OperationType.UPDATE_CERT;
        // NO_PIN is passed in the pin position and the serial number as extraInfo.
        checkAndUpdateCert(type, CertConstants.NO_PIN, certSerialNo, updateCertCallBack);
    }

    public final void requestEnterpriseReapply(String csr, String pin, String containerName, String signature,
                                               String serialNo, String applyNo,
                                               ReApplyEnterpriseCertCallBack certCallBack) {
        // Sends the reapply request with the CSR and signature; EnterpriseReApplyNetCallback
        // handles the reply.
        certNetService.modifyEnterprise(csr, signature, certApplyNo, accessToken, enterprise, certSerialNo, appName, containerName2, applyNo, new EnterpriseReApplyNetCallback(this, containerName, pin, serialNo, certCallBack));
    }

    @Override
    public void setContext(Context context) {
        // A fresh PIN service is taken from the provider and given the new context, so later PIN
        // steps use it.
        this.context = context;
        pinManager = ServiceLocator.getProvider().getPinService();
        pinManager.setContext(context);
    }

    @Override
    public void updateEnterpriseInfoByName(Enterprise enterprise, String certSerialNo, UpdateEntInfoCallBack updateEntInfoCallBack) {
        // With no network the update ends at once with the timeout code.
        if (!NetUtils.isNetworkAvailable(context)) {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDescription());
            updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
            return;
        }
        Logger2.log(">", "进入了变更企业证书用户信息");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("ent", enterprise);
        param.put("updateEntInfoCallBack", updateEntInfoCallBack);
        ResultVo resultVo = SofParamUtils.validateParams(param);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            this.enterprise = enterprise;
            operationType = OperationType.UPDATE_ENT_INFO;
            // No PIN is passed here: DEFAULT_PIN is the cached-PIN mode, which uses the cached
            // PIN, else asks for it.
            updateCertInfo(false, CertConstants.DEFAULT_PIN, certSerialNo, null, updateEntInfoCallBack);
        } else {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
        }
    }

    public final void requestUserReapply(String csr, String pin, String containerName, String signature,
                                         String serialNo, String applyNo,
                                         ReApplyUserCertCallBack certCallBack) {
        // Same as requestEnterpriseReapply, but sends the user and uses UserReApplyNetCallback.
        certNetService.uploadUserInfo(csr, signature, certApplyNo, accessToken, user, certSerialNo, appName, containerName2, applyNo, new UserReApplyNetCallback(this, containerName, pin, serialNo, certCallBack));
    }

    @Override
    public void generateEnterpriseCsrDefault(Enterprise enterprise, GenEnterpriseCSRCallBack certCallBack) {
        // NO_PIN is used as the PIN mode of the enterprise CSR flow.
        genEnterpriseCsr(enterprise, CertConstants.NO_PIN, certCallBack);
    }

    public final void applyUserCert(NetResultVo netResultVo, final String certType, final String containerName,
            String identityId, final ApplyUserCertCallBack back) {
        final String signCert = netResultVo.getSignCert();
        final String encCert = netResultVo.getEncCert();
        // The certificate number is parsed only when present; Long.parseLong throws on text that
        // is not a number.
        if (!SofParamUtils.isEmpty(netResultVo.getCertNo())) {
            this.certNo = Long.parseLong(netResultVo.getCertNo());
        }
        String standard = netResultVo.getParameter();
        String str = "";
        // The parameter text after the first "=" is the CA tag; without "=" indexOf gives -1 and
        // the whole text is used.
        if (!SofParamUtils.isEmpty(standard)) {
            str = standard.substring(standard.indexOf("=") + 1);
            Logger2.log("ca标识", "标识为：" + str);
        }

        final EncKeyInfo encKeyInfo = new EncKeyInfo();
        encKeyInfo.setPfxCertPin(netResultVo.getPfxCertPin());

        String encryptKey = netResultVo.getEncKey();
        Logger2.log("获取的加密密钥对", "密钥对为：" + encryptKey);
        // One specific CA tag takes the envelope path: the encryption key is imported on the
        // device, then the server is called instead of importing locally.
        if ("AHCA".equals(str)) {
            encKeyInfo.setEncKeyType("ENC_P7");
            encKeyInfo.setSymAlg("SM4_ECB");
            byte[] localEncryptedKey = new byte[32];
            byte[] encryptedKey = new byte[150];
            Integer keyLen = 150;
            byte[] base64 = null;
            try {
                base64 = Base64Util.stringToBytes(encryptKey);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
            boolean isThreshold = "THRESHOLD".equals(keyAlgorithm);
            // The threshold flag is passed as 1 or 0; the outputs are a local key and an encrypted
            // key with its length.
            int status = this.sofApi.importKeyPair(this.containerHandle, certType, isThreshold ? 1 : 0, base64, base64.length, localEncryptedKey,
                    encryptedKey, keyLen);
            Logger2.log("调用核心库SM1ExportKey方法", "结果为：" + status);
            if (status != ResultCode2.SAR_OK.getCode()) {
                ApplyCertResultVo resultVo = new ApplyCertResultVo();
                resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                resultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + "：证书解析异常");
                back.applyUserCertCallBack(resultVo);
                AuditLogger.OperationLogger.record(this.appName, this.containerName2, this.certName, operationType, 2,
                        ResultCode.SAR_UNKNOWN_ERR.getCode() + "：证书解析异常", ResultCode.SAR_UNKNOWN_ERR.getDesc() + "(导出sm1数字信封失败)");
                return;
            }
            // The local key buffer is encoded in full, and the encrypted key only up to the
            // returned length.
            String localEncryptedKeyString = Base64Util.bytesToStringGb(localEncryptedKey);
            String encryptedKeyString = Base64Util.bytesToString(encryptedKey, keyLen);
            // For threshold keys the encrypted key is decrypted through thresholdDecrypt first;
            // null means its callback already reported the failure.
            if ("THRESHOLD".equals(this.keyAlgorithm)) {
                String thresholdKeyString = thresholdDecrypt(encryptedKeyString, certType, back);
                if (thresholdKeyString == null) {
                    return;
                }
                encryptedKeyString = thresholdKeyString;
            }
            // ApplyCertNetCallback receives the certificates and key info so it can import them
            // when the server replies.
            this.certNetService.revokeCertificate(encryptedKeyString, "2", identityId, localEncryptedKeyString, new ApplyCertNetCallback(this, encKeyInfo,
                    certType, containerName, signCert, encCert, back));
            return;
        }
        // The other path takes the key type, symmetric algorithm and key from the server reply and
        // imports locally.
        encKeyInfo.setEncKeyType(netResultVo.getProtectedType());
        encKeyInfo.setSymAlg(netResultVo.getSymAlg());
        encKeyInfo.setEncKey(encryptKey);
        Logger2.log("->>", "内不保存：开始");
        importCert(certType, containerName, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                // A successful import still fails if the certificate number cannot be saved; every
                // failure is reported as SAR_CERT_APPLY_FAILED.
                if (applyCertResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    String applicationNo = appDataStore.getAppInfo(appName)
                            .getApplicationNo();
                    Logger2.log("获取数据库中的应用编号->>", "应用编号" + applicationNo);
                    boolean result = appDataStore.configureAccess(appName,
                            containerName2, certNo, 1, "");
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

    public final void saveCert(String certType, String signCert, String encCert, EncKeyInfo encInfo, final PinResultVo pinResultVo,
            final SaveCertCallBack back) {
        // resultVo starts as SAR_OK and is only overwritten by failures, so the success paths can
        // send it unchanged.
        int encryptKeyResult;
        final ResultVo resultVo = new ResultVo();
        ResultCode sarOk = ResultCode.SAR_OK;
        resultVo.setResultCode(sarOk.getCode());
        resultVo.setResultDesc(sarOk.getDesc());
        if (pinResultVo.getResultCode() != sarOk.getCode()) {
            resultVo.setResultCode(pinResultVo.getResultCode());
            resultVo.setResultDesc(pinResultVo.getResultDesc());
            back.saveCertCallBack(resultVo);
            AuditLogger.OperationLogger.record(appName, containerName2, certName,
                    operationType, 2, pinResultVo.getResultCode()
                    + "", pinResultVo.getResultDesc());
            return;
        }
        // Every save requires a container record for the session's app and container.
        if (appDataStore.findContainer(appName, containerName2) == null) {
            notifyContainerNotExist(back);
            return;
        }
        // A single certificate is decoded and imported; on failure the reason is read from
        // LastResult.
        if (!doubleCert) {
            byte[] signCertBy = null;
            try {
                signCertBy = Base64Util.stringToBytes(signCert);
            } catch (java.lang.Exception e) {
                Logger2.log("内部保存证书单证书>>", ">>>签名证书解析base64出错");
                LastResult.code = ResultCode.SAR_CERT_SAVE_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_CERT_SAVE_FAILED.getDesc();
                AuditLogger.OperationLogger.record(
                        appName,
                        containerName2,
                        certName,
                        operationType,
                        2,
                        Integer.toString(LastResult.code, 16),
                        "解析base64失败");
                resultVo.setResultCode(LastResult.code);
                resultVo.setResultDesc(LastResult.desc);
                back.saveCertCallBack(resultVo);
                return;
            }
            boolean success = importCertData("signleCert", signCertBy, null);
            if (!success) {
                resultVo.setResultCode(LastResult.code);
                resultVo.setResultDesc(LastResult.desc);
            }
            back.saveCertCallBack(resultVo);
            return;
        }
        Logger2.log(">>", "导入双证书");

        // Double certificates need the symmetric algorithm id, which comes from the key info.
        int encryptKeyAlgId = AlgorithmMapper.getSymmetricId(encInfo.getSymAlg());
        Logger2.log("-symAlg2>", "<<" + encryptKeyAlgId);

        String encryptKeyString = encInfo.getEncKey();
        byte[] encryptKey = null;
        byte[] signCertBy = null;
        byte[] encCertBy = null;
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
        // The P7 envelope type imports the encryption key with encryptBlock and then checks that
        // the key pair matches.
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
                // The PIN hash is passed as verifyKeyPair's key name; the returned codes are
                // mapped to messages below.
                encryptKeyResult = verifyKeyPair(this.containerHandle, pin,
                        encryptKeyString, encCertBy);
                Logger2.log("申请证书>>>",
                        "内部保存证书子流程，加密证书公私秘钥匹配验证结果：" + encryptKeyResult);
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
            // The GM key type imports the key with deleteKey, except for RSA algorithms; RSA and
            // unknown types leave -1 and fail.
            if ("ENC_GM".equals(encInfo.getEncKeyType())) {
                if ("RSA".equals(AlgorithmMapper.getAsymmetricName(this.algorithm))) {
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
        // Only a zero result imports both certificates; failures take their reason from
        // LastResult.
        if (encryptKeyResult == 0) {
            String certType2 = "doubleCert";
            boolean isImportRsuccess = importCertData(certType2,
                    signCertBy, encCertBy);
            if (!isImportRsuccess) {
                resultVo.setResultCode(LastResult.code);
                resultVo.setResultDesc(LastResult.desc);
            } else {
                // Only when certType equals CertConstants.certType is the PIN cached by opening
                // the container.
                if (CertConstants.certType.equals(certType)) {
                    pin = pinResultVo.getSetPin();
                    appDataStore.openContainer(this.appName, pin);
                }
                String identityId = this.appName;
                String containerName = this.containerName2;
                String certName = "";
                boolean saveResult = appDataStore.configureAccess(identityId,
                        containerName, 0L, 1, certName);
                Logger2.log("申请证书>>>",
                        "内部保存证书子流程，保存证书结果：" + saveResult);
            }
            back.saveCertCallBack(resultVo);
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
            reportSaveFailure();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
            back.saveCertCallBack(resultVo);
        }
    }

    @Override
    public void generateEnterpriseCsrSimple(Enterprise enterprise, GenEnterpriseCSRCallBack back) {
        // CertConstants.certType is used as the PIN mode of the enterprise CSR flow.
        genEnterpriseCsr(enterprise, CertConstants.certType, back);
    }

    public final boolean validateSaveParams(String signCertCallBack, String encCertCallBack, String pin, EncKeyInfo encKeyInfo,
            SaveCertCallBack back) {
        // The single-certificate case validates the signature certificate and PIN; double
        // certificates also need the encryption certificate and key info.
        ResultVo resultVo = new ResultVo();
        Map<String, Object> map = new HashMap<>();
        map.put("signCert", signCertCallBack);
        map.put("pin", pin);
        if (this.doubleCert) {
            // A null key info fails here, before validation, because getSymAlg is called on it
            // below.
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
            Logger2.log("-symAlg1>", "<<" + encKeyInfo.getSymAlg());
        }
        resultVo = SofParamUtils.validateParams(map);
        if (resultVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
            back.saveCertCallBack(resultVo);
            return false;
        }
        return true;
    }

    @Override
    public void generateUserCsrSimple(User user, GenUserCSRCallBack back) {
        // CertConstants.certType is used as the PIN mode of the user CSR flow.
        genUserCsr(user, CertConstants.certType, back);
    }

    public final void applyCert(Enterprise enterprise, User user, String pin, String keyType, ApplyEnterpriseCertCallBack entCallBack, ApplyUserCertCallBack userCallBack) {
        // Entry point of most apply flows: a fresh applyResult is created, and every later stage
        // of this request writes into it.
        applyResult = new ApplyCertResultVo();
        Logger2.log("获取签名类实例certApplyNO:", certApplyNo + "初始化通过");
        Logger2.log("获取签名类实例应用句柄值:", appHandle + "初始化通过");
        Logger2.log("获取签名类实例userCN:", certSn + "初始化通过");
        Logger2.log("获取签名类实例algorithm:", algorithm + "初始化通过");
        // The container name is derived from certApplyNo, certSn and algorithm with cacheKey, so
        // these fields must be set before this call.
        containerName2 = SofMkeyLogicImpl.hashName(certApplyNo + certSn + algorithm, cacheKey);
        Logger2.log("->", "进入申请证书流程，容器名：" + containerName2);
        Logger2.log("->", "进入申请证书流程");
        Logger2.log("-pin>", "***");
        // 网络判断
        if (!NetUtils.isNetworkAvailable(context)) {
            applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
            if (enterprise != null && user == null) {// 企业证书申请
                entCallBack.applyEnterpriseCertCallBack(applyResult);
            } else if (enterprise == null && user != null) {//个人证书申请
                userCallBack.applyUserCertCallBack(applyResult);
            }
            return;
        }
        // The asymmetric name chooses the RSA, SM2 or threshold routine; any other name means no
        // routine runs and no callback fires.
        keyAlgorithm = AlgorithmMapper.getAsymmetricName(algorithm);
        boolean isPass = false;
        if (enterprise != null && user == null) {
            // 校验证书申请参数
            isPass = checkEnterpriseApplyParams(enterprise, applyType, pin, entCallBack);
        } else if (enterprise == null && user != null) {
            Logger2.log("->", "进入校验参数流程");
            isPass = checkUserApplyParams(user, applyType, pin, userCallBack);
        } else {
            // With both subjects set or both null, validation runs with no callback, and neither
            // dispatch branch below matches.
            isPass = checkUserApplyParams(user, applyType, null, null);
        }
        if (isPass) {
            if (enterprise != null && user == null) {
                if ("RSA".equals(keyAlgorithm)) {
                    applyEntRsa(enterprise, pin, keyType, entCallBack);
                } else if ("SM2".equals(keyAlgorithm)) {
                    applyEntSm2(enterprise, pin, keyType, entCallBack);
                } else if ("THRESHOLD".equals(keyAlgorithm)) {
                    applyEntThreshold(enterprise, pin, keyType, entCallBack);
                }
            } else if (enterprise == null && user != null) {
                if ("RSA".equals(keyAlgorithm)) {
                    // The routines take the mode and the key type in the swapped order shown here;
                    // the user RSA route is reapplyUserPinCheck.
                    reapplyUserPinCheck(user, pin, keyType, userCallBack);
                } else if ("SM2".equals(keyAlgorithm)) {
                    prepareUserCert(user, pin, keyType, userCallBack);
                } else if ("THRESHOLD".equals(keyAlgorithm)) {
                    prepareUserCertByPin(user, pin, keyType, userCallBack);
                }
            }
        }
    }


    public final void importCert(String pin, String pinType, String signCert, String encCert, EncKeyInfo encKeyInfo, ApplyUserCertCallBack callBack) {
        // The encrypted key and its type come from the key info; the symmetric algorithm id stays
        // 0 when none is given.
        String encKey = encKeyInfo.getEncKey();
        String encKeyType = encKeyInfo.getEncKeyType();
        encKeyInfo.getPfxCertPin();
        ApplyCertResultVo retApplyInfo = new ApplyCertResultVo();
        Logger2.log("-pin>", "<<" + "***");
        Logger2.log("-pinType>", "<<" + pinType);
        Logger2.log("-signCert>", "<<" + signCert);
        Logger2.log("-encCert>", "<<" + encCert);
        Logger2.log("-encKey>", "<<" + "***");
        Logger2.log("-encKeyType>", "<<" + encKeyType);
        Logger2.log("-isDouble>", "<<" + doubleCert);
        Logger2.log("-alg>", "<<" + keyAlgorithm);
        Logger2.log("-symAlg1>", "<<" + encKeyInfo.getSymAlg());
        int symAlg = 0;
        if (!SofParamUtils.isEmpty(encKeyInfo.getSymAlg())) {
            symAlg = AlgorithmMapper.getSymmetricId(encKeyInfo.getSymAlg());
            Logger2.log("-symAlg2>", "<<" + symAlg);
        }
        // A single certificate is decoded and saved directly, with no key import.
        if (!doubleCert) {// 单证书保存
            // doubleCert 标识 signleCert doubleCert
            Logger2.log(">>", "导入单证书");
            byte[] signCertB = null;
            try {
                signCertB = Base64Util.stringToBytes(signCert);
            } catch (Exception e) {
                Logger2.log("内部保存证书>>", "秘钥保护结构体解base64出错");
                retApplyInfo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                retApplyInfo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + "base64 解码异常");
                callBack.applyUserCertCallBack(retApplyInfo);
                return;
            }
            // 直接保存
            saveCert(pin, pinType, "signleCert", signCertB, null, callBack);
        } else {// 双证书
            Logger2.log(">>", "导入双证书");
            byte[] exChgCertB = null;// 加密密钥
            byte[] proCertB = null;// 加密证书
            byte[] signCertB = null;// 签名证书
            try {
                exChgCertB = Base64Util.stringToBytes(encKey);
                proCertB = Base64Util.stringToBytes(encCert);
                signCertB = Base64Util.stringToBytes(signCert);
            } catch (Exception e) {
                Logger2.log("内部保存证书>>", "秘钥保护结构体解base64出错");
                retApplyInfo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                retApplyInfo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + "base64 解码异常！");
                callBack.applyUserCertCallBack(retApplyInfo);
                return;
            }
            // ret starts at -1, so a key type that matches neither branch ends in the failure
            // below.
            int ret = -1;
            if ("ENC_P7".equals(encKeyType)) {
                try {
                    Logger2.log("申请证书>>>", "内部保存证书子流程，非对称算法：" + AlgorithmMapper.getAlgorithmId(algorithm) + "对称算法" + symAlg + "PIN:" + "***" + "containerHandle:" + containerHandle);
                    ret = sofApi.encryptBlock(containerHandle, pin, proCertB, proCertB.length, exChgCertB, exChgCertB.length, symAlg);
                    Logger2.log("申请证书>>>", "内部保存证书子流程，导入加密密钥结果：" + ret);
                    if (ResultCode2.SAR_OK.getCode() != ret) {
                        retApplyInfo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                        retApplyInfo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + ":导入证书秘钥异常");
                        callBack.applyUserCertCallBack(retApplyInfo);
                        return;
                    }
                    Logger2.log("申请证书>>>", "内部保存证书子流程，开始加密证书公私秘钥匹配验证：" + ret);
                    // The PIN is passed as verifyKeyPair's key name; each negative code is mapped
                    // to its own message.
                    int pairRet = verifyKeyPair(containerHandle, pin, encKey, proCertB);
                    ret = pairRet;
                    Logger2.log("申请证书>>>", "内部保存证书子流程，加密证书公私秘钥匹配验证结果：" + pairRet);
                    if (-6 == pairRet) {
                        Logger2.log("检查公私秘钥是否匹配>>", "解base64出错");
                        retApplyInfo.setResultCode(ResultCode.SAR_CERT_SAVE_FAILED.getCode());
                        retApplyInfo.setResultDesc(ResultCode.SAR_CERT_SAVE_FAILED.getDesc() + "：base64 解码异常！");
                        callBack.applyUserCertCallBack(retApplyInfo);
                        return;
                    } else if (-3 == pairRet) {
                        retApplyInfo.setResultCode(ResultCode.SAR_CERT_SAVE_FAILED.getCode());
                        retApplyInfo.setResultDesc(ResultCode.SAR_CERT_SAVE_FAILED.getDesc() + "：获取T1异常！");
                        callBack.applyUserCertCallBack(retApplyInfo);
                        return;
                    } else if (-4 == pairRet) {
                        retApplyInfo.setResultCode(ResultCode.SAR_CERT_SAVE_FAILED.getCode());
                        retApplyInfo.setResultDesc(ResultCode.SAR_CERT_SAVE_FAILED.getDesc() + "：获取T2异常！");
                        callBack.applyUserCertCallBack(retApplyInfo);
                        return;
                    } else if (-5 == pairRet) {
                        retApplyInfo.setResultCode(ResultCode.SAR_CERT_SAVE_FAILED.getCode());
                        retApplyInfo.setResultDesc(ResultCode.SAR_CERT_SAVE_FAILED.getDesc() + "：加密证书公私密钥不匹配！");
                        callBack.applyUserCertCallBack(retApplyInfo);
                        return;
                    } else if (ResultCode2.SAR_OK.getCode() == pairRet) {
                        Logger2.log("申请证书>>>", "内部保存证书子流程，加密证书公私秘钥匹配验证成功：开始保存证书");
                    } else {
                        retApplyInfo.setResultCode(ResultCode.SAR_CERT_SAVE_FAILED.getCode());
                        retApplyInfo.setResultDesc(ResultCode.SAR_CERT_SAVE_FAILED.getDesc() + "：加密证书公私密钥匹配验证异常！");
                        callBack.applyUserCertCallBack(retApplyInfo);
                        return;
                    }
                } catch (Exception e) {
                    retApplyInfo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                    retApplyInfo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + "内部保存证书异常");
                    callBack.applyUserCertCallBack(retApplyInfo);
                    return;
                }
            } else if ("ENC_GM".equals(encKeyType) && !keyAlgorithm.equals("RSA")) {
                Logger2.log("申请证书>>>", "内部保存证书子流程，导入加密密钥，容器句柄+PIN：" + containerHandle + "***");
                ret = sofApi.deleteKey(containerHandle, pin, exChgCertB, exChgCertB.length);
                Logger2.log("申请证书>>>", "内部保存证书子流程，导入加密密钥结果：" + ret);
            }
            // Any non-zero result is recorded through reportSaveFailure and reported as an unknown
            // error.
            if (ret != 0) {
                reportSaveFailure();
                retApplyInfo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                retApplyInfo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + ":导入证书秘钥异常");
                callBack.applyUserCertCallBack(retApplyInfo);
                return;
            }
            // Both certificates are saved with the "doubleCert" identifier.
            saveCert(pin, pinType, "doubleCert", signCertB, proCertB, callBack);
            Logger2.log("申请证书>>>", "内部保存证书子流程，保存证书结果：" + ret);
        }
    }

    @Override
    public void updateCertWithPin(int certSn, String pin, String imp, UpdateCertCallBack callBack) {
        operationType = OperationType.UPDATE_CERT;
        // The caller's pin goes into the pin position and imp into extraInfo.
        checkAndUpdateCert(certSn, pin, imp, callBack);
    }


    public final void applyEntRsa(Enterprise ent, String userCert, final String entCert, ApplyEnterpriseCertCallBack callBack) {
        // Enterprise RSA path: verify and check modes and any non-empty value all lead to the same
        // call; an empty mode does nothing.
        if (CertConstants.PIN_VERIFY.equals(userCert)) {
            applyEnterpriseOrUserCert(ent, null, CertConstants.PIN_VERIFY, entCert, callBack, null);
        } else if (CertConstants.PIN_CHECK.equals(userCert)) {
            applyEnterpriseOrUserCert(ent, null, CertConstants.PIN_CHECK, entCert, callBack, null);
        } else if (!SofParamUtils.isEmpty(userCert)) {
            // 传pin流程
            applyEnterpriseOrUserCert(ent, null, userCert, entCert, callBack, null);
        }
    }

    public final void savePinAndCert(String exportCert, String proCert, String pin, EncKeyInfo encKeyInfo, SaveCertCallBack callBack) {
        // Verify mode and check mode resolve the PIN asynchronously; any other value is resolved
        // synchronously. All three continue in saveCert.
        if (CertConstants.PIN_VERIFY.equals(pin)) {
            // verify pin
            pinManager.verifyPinAsync(new CheckPinResultCallBack() {

                @Override
                public void checkPinResultCallBack(Context applicationContext, PinResultVo pinResult) {
                    saveCert(pin, exportCert, proCert, encKeyInfo, pinResult, callBack);
                }
            });
        } else if (CertConstants.PIN_CHECK.equals(pin)) {
            // check pin
            pinManager.checkPinAsync(new CheckPinResultCallBack() {

                @Override
                public void checkPinResultCallBack(Context applicationContext, PinResultVo pinResult) {
                    saveCert(pin, exportCert, proCert, encKeyInfo, pinResult, callBack);
                }
            });
        } else {
            // 传pin流程
            Logger2.log("进入输入pin流程>", "进入传pin流程");
            PinResultVo pinResult = pinManager.getPinResult(pin, 0);
            saveCert(pin, exportCert, proCert, encKeyInfo, pinResult, callBack);
        }
    }

    @Override
    public void updateUserInfoSimple(User user, String pin, UpdateUserInfoCallBack callBack) {
        // A fresh applyResult is created, and the verify mode is passed as the PIN mode.
        applyResult = new ApplyCertResultVo();
        // 网络判断
        if (!NetUtils.isNetworkAvailable(context)) {
            applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
            callBack.updateUserInfoCallBack(applyResult);
            return;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("user", user);
        paramMap.put("updateUserInfoCallBack", callBack);
        ResultVo resultVo = SofParamUtils.validateParams(paramMap);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            this.user = user;
            operationType = OperationType.UPDATE_USER_INFO;
            updateCertInfo(true, CertConstants.PIN_VERIFY, pin, callBack, null);
        } else {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            callBack.updateUserInfoCallBack(applyResult);
        }
    }


    public final void applyEntSm2(final Enterprise ent, final String userCert, final String entCert, ApplyEnterpriseCertCallBack callBack) {
        // Enterprise SM2 path with the same mode handling as applyEntRsa.
        if (CertConstants.PIN_VERIFY.equals(userCert)) {
            applyEnterpriseOrUserCert(ent, null, CertConstants.PIN_VERIFY, entCert, callBack, null);
        } else if (CertConstants.PIN_CHECK.equals(userCert)) {
            applyEnterpriseOrUserCert(ent, null, CertConstants.PIN_CHECK, entCert, callBack, null);
        } else if (!SofParamUtils.isEmpty(userCert)) {
            // 传pin流程
            applyEnterpriseOrUserCert(ent, null, userCert, entCert, callBack, null);
        }
    }

    public final void verifyPinAndApply(AppInfo appInfo, boolean isUser ,final String certSn, final String imp, final ApplyUserCertCallBack applyUserCertCallBack, final ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
        // checkPin resolves the PIN; PinVerifyCallback then continues the application using the
        // container flag and both callbacks.
        checkPin(appInfo, certSn, null, new PinVerifyCallback(this, applyEnterpriseCertCallBack, applyUserCertCallBack, certSn, isUser, imp));
    }

    @Override
    public void updateEnterpriseInfoSimple(Enterprise ent, String pin, UpdateEntInfoCallBack callBack) {
        // A fresh applyResult is created, and the verify mode is passed as the PIN mode.
        applyResult = new ApplyCertResultVo();
        // 网络判断
        if (!NetUtils.isNetworkAvailable(context)) {
            applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
            callBack.updateEntInfoCallBack(applyResult);
            return;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ent", ent);
        paramMap.put("updateEntInfoCallBack", callBack);
        ResultVo resultVo = SofParamUtils.validateParams(paramMap);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            this.enterprise = ent;
            operationType = OperationType.UPDATE_ENT_INFO;
            updateCertInfo(false, CertConstants.PIN_VERIFY, pin, null, callBack);
        } else {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            callBack.updateEntInfoCallBack(applyResult);
        }
    }


    public final void applyEntThreshold(Enterprise ent, String userCert, final String entCert, ApplyEnterpriseCertCallBack callBack) {
        // Enterprise threshold path: algorithmType is set to 3 first, then the four-argument
        // applyCert runs.
        algorithmType = 3;
        if (CertConstants.PIN_VERIFY.equals(userCert)) {
            applyCert(userCert, entCert, callBack, null);
        } else if (CertConstants.PIN_CHECK.equals(userCert)) {
            applyCert(userCert, entCert, callBack, null);
        } else if (!SofParamUtils.isEmpty(userCert)) {
            // 传pin流程
            applyCert(userCert, entCert, callBack, null);
        }
    }

    public final void checkPin(AppInfo appInfo, String container, String pin, CheckPinResultCallBack checkPinCallBack) {

        // A null appInfo is loaded by the appName field; isPinSet decides between setting a first
        // PIN and resolving an existing one.
        if (null == appInfo) {// app信息
            appInfo = appDataStore.getAppInfo(appName);
        }

        String containerName = container;
        // pin码没有被设置

        if (appInfo.getIsPinSet() == 0) {

            // The verify and check flags are turned into null so setPin shows the UI; any other
            // value is hashed and set directly.
            if (CertConstants.VERIFY_PIN_FLAG.equals(container)) {
                containerName = null;
            }

            if (CertConstants.CHECK_PIN_FLAG.equals(containerName)) {
                containerName = null;
            }

            // 新的设置PIN
            this.setPin(containerName, new SetPinResultCallBack() {

                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
                }

            });

        } else {

            if (CertConstants.VERIFY_PIN_FLAG.equals(container)) {

                pinManager.verifyPinAsync(new CheckPinResultCallBack() {

                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                        checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
                    }

                });

            } else if (CertConstants.CHECK_PIN_FLAG.equals(container)) {
                pinManager.checkPinAsync(new CheckPinResultCallBack() {

                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                        checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
                    }

                });

            } else {

                // Any other value is resolved synchronously, so the callback runs before checkPin
                // returns.
                PinResultVo pinResultVo = pinManager.getPinResult(container, 0);
                checkPinCallBack.checkPinResultCallBack(context, pinResultVo);
            }
        }
    }

    @Override
    public void finalize() {

    }

    // 生成密钥对
    public class ApplyKeyTask extends AsyncTask<Void, Void, Integer> {
        // 算法类型 RSA、SM2
        public String algorithm;
        /**
         * The task stores its constructor strings by position; each action forwards them to a
         * different method, so their meaning depends on the action.
         */
        public String dn, extInfo, tag, action, pinCode;// 申请证书 action = "APPLY_CERT";
        // 生成CSR action = "GEN_CSR";
        // 更新证书 action = "UPDATE_CERT";
        public byte[] certBytes = new byte[300];
        /**
         * Output length for the public key blob that onPostExecute passes on together with
         * certBytes.
         */
        public Integer cert_bytes_length = 300;
        public ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack = null;
        public ApplyUserCertCallBack applyUserCertCallBack = null;
        public GenUserCSRCallBack genUserCSRCallBack = null;
        public GenEnterpriseCSRCallBack genEnterpriseCSRCallBack = null;
        public UpdateCertCallBack updateCertCallBack = null;

        public ApplyKeyTask(String action, String algorithm, String dn, String extInfo, String tag,
                String pinCode) {
            this.action = action;
            this.algorithm = algorithm;
            this.dn = dn;
            this.extInfo = extInfo;
            this.tag = tag;
            this.pinCode = pinCode;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // -1 is returned for algorithms other than RSA and SM2.
            int result = -1;

            // RSA keys use the session's keyBits; SM2 keys have no length argument.
            if ("RSA".equals(algorithm)) {
                algorithmType = 1;

                result = sofApi.loadKeyFile(
                        containerHandle, dn,
                        keyBits, certBytes, cert_bytes_length);
            } else if ("SM2".equals(algorithm)) {

                algorithmType = 2;

                result = sofApi.generateKey(
                        containerHandle, dn, certBytes, cert_bytes_length);
                Logger2.log("genKeyPair0>>", "密钥对：" + result);
                Logger2.log("genKeyPair1>>", "密钥对：" + containerHandle);
                Logger2.log("genKeyPair2>>", "密钥对：" + dn);
                Logger2.log("genKeyPair3>>", "密钥对：" + certBytes);
                Logger2.log("genKeyPair4>>", "密钥对：" + cert_bytes_length);

            }
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Runs after doInBackground finishes (on the UI thread, as AsyncTask does) and passes
            // the key result to the step chosen by action.
            if ("APPLY_CERT".equals(action)) {
                applyCert(result, dn, extInfo, certBytes,
                        cert_bytes_length, pinCode, applyEnterpriseCertCallBack, applyUserCertCallBack);
            } else if ("GEN_CSR".equals(action)) {
                generateUserCsr(result, tag, dn, extInfo, "", certBytes,
                        cert_bytes_length, genUserCSRCallBack, genEnterpriseCSRCallBack);
            } else if ("UPDATE_CERT".equals(action)) {
                handleUpdateKeyPair(result, dn, extInfo, certBytes,
                        cert_bytes_length, pinCode, updateCertCallBack);
            }
        }

        public void setApplyCallbacks(ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack,
                ApplyUserCertCallBack applyUserCertCallBack) {
            this.applyEnterpriseCertCallBack = applyEnterpriseCertCallBack;
            this.applyUserCertCallBack = applyUserCertCallBack;
        }

        public void setCsrCallbacks(GenEnterpriseCSRCallBack genEnterpriseCSRCallBack,
                GenUserCSRCallBack genUserCSRCallBack) {
            this.genUserCSRCallBack = genUserCSRCallBack;
            this.genEnterpriseCSRCallBack = genEnterpriseCSRCallBack;
        }

        public void setUpdateCallback(UpdateCertCallBack updateCertCallBack) {
            this.updateCertCallBack = updateCertCallBack;
        }
    }
}
