package app.cert.apply;

import android.content.Context;
import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.core.ServiceLocator;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.PinFlowApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.Base64Util;
import app.netutil.DebugLog;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.netutil.log.OperationLogger;
import app.sof.api.CertService;
import app.sof.api.PinService;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import java.util.HashMap;
import java.util.Map;

/**
 * Each flow keeps its state in fields (pin, user, enterprise, applyResult, operationType) that
 * later network callbacks read back through CertManager.this. Starting a second flow on the same
 * instance before the first calls back replaces that state.
 */
public class CertManager implements CertService {
    public Long appHandle;
    public String algorithm;
    public MKeyManager appDataStore;
    public NetApi certNetService;
    public int operationType;
    public SofCryptoApi sofApi;
    public CertApi certParser;
    public PinFlowApi keyHelper;
    public PinService pinManager;
    public String pin;
    public String appName;
    public ApplyCertResultVo applyResult;
    public String accessToken;
    public String certSerialNo;
    public String certName;
    public int algorithmType;
    public int keyBits;
    public String certApplyNo;

    public Context context;
    public User user;
    public Enterprise enterprise;
    /**
     * Static, so one dialog is shared by every CertManager instance.
     */
    public static RoundProcessDialog dialog = new RoundProcessDialog();
    public static byte[] defaultUserId = "1234567812345678".getBytes();

    /**
     * Taken once at class load from defaultUserId, giving 16 for the 16-character ASCII string.
     */
    public static int userIdLength = defaultUserId.length;

    public ApplyCertResultVo applyResult2;

    public String containerName2;
    public Long containerHandle;
    public Long cacheKey;
    public String keyAlgorithm;

    /**
     * At most one callback is called, and the user callback wins when both are given. If both are
     * null the outcome is never reported. The network check runs before any parameter check.
     */
    public void startReapply(String serialNo, User user, Enterprise enterprise, String pin, String name,
                             ReApplyUserCertCallBack reApplyUserCertCallBack,
                             ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
        // Stores the numeric id from AlgorithmMapper as its decimal string, since concatenating
        // with "" converts it.
        keyAlgorithm = AlgorithmMapper.getAlgorithmId(algorithm) + "";
        // A fresh result object per call. The failure callback below reads this same field through
        // getApplyResult.
        applyResult = new ApplyCertResultVo();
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
        // Stays null at least when both user and enterprise are null, which sends the flow to the
        // app-info branch below.
        ResultVo resultVo = null;
        if (user != null) {
            this.user = user;
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("user", user);
            param.put("pin", pin);
            resultVo = checkCertStatus(param);
        } else if (enterprise != null) {
            Logger2.log("开始校验参数>", "ent:" + enterprise.toString());
            this.enterprise = enterprise;
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("ent", enterprise);
            param.put("pin", pin);
            resultVo = checkCertStatus(param);
        }
        // A one-element array so the anonymous callback can read it, because Java only lets inner
        // classes capture effectively final locals.
        final boolean[] createFlag = new boolean[1];
        if (resultVo != null) {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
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
                // Only the SAR_CERT_EXIST outcome writes an audit record among these early
                // returns.
                OperationLogger.record(appName, containerName2, certName, operationType,
                        2, ResultCode.SAR_CERT_EXIST.getCode() + "", ResultCode.SAR_CERT_EXIST.getDescription());
                return;
            } else if (resultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                // The flag becomes true only when the check reports no certificate. This path
                // calls reapplyCert with a null AppInfo.
                createFlag[0] = true;
                // 补办
                reapplyCert(null, serialNo, pin, createFlag[0], name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
            }
        } else {
            Logger2.log("-appName->", appName + "...1");
            final AppInfo info = appDataStore.getAppInfo(appName);
            // The remote certificate query runs only when both the app info and the MKey info
            // report an upload flag of 0. Otherwise the flow goes straight to
            // reapplyCertAfterCheck or reapplyCert.
            if (info.getAppIsUpload() == 0) {
                if (appDataStore.getMKeyInfo().getIsUpload() == 0) {
                    Logger2.log("*************补办证书********", "********上传软密码设备******");
                    certNetService.queryCertificate(accessToken, this.certSerialNo, appName, new NetResultCallBack() {
                        @Override
                        public void getSuccessResult(NetResultVo result) {
                            getUserManager(CertManager.this).isLocked(getPinSession(CertManager.this), 1);
                            // Runs inside the success callback, so the reapply starts only after
                            // the query has returned.
                            reapplyWithInfo(CertManager.this, info, serialNo, createFlag[0], user, enterprise, pin, name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
                        }

                        @Override
                        public void getFailureResult(NetResultVo result) {
                            ResultVo resultVo = NetResultCode.toResultVo(result);
                            getApplyResult(CertManager.this).setResultCode(resultVo.getResultCode());
                            getApplyResult(CertManager.this).setResultDesc(resultVo.getResultDesc());
                            if (reApplyUserCertCallBack != null) {
                                reApplyUserCertCallBack.reApplyUserCertCallBack(getApplyResult(CertManager.this));
                            } else if (reApplyEnterpriseCertCallBack != null) {
                                reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(getApplyResult(CertManager.this));
                            }
                            // Logs the code in hex here, so a code of 26 is written as "1a". The
                            // other paths log it in decimal.
                            OperationLogger.record(getIdentityId(CertManager.this), getAppName(CertManager.this),
                                    getSerialNumber(CertManager.this), getOperationType(CertManager.this),
                                    2, Integer.toHexString(resultVo.getResultCode()), resultVo.getResultDesc());
                        }
                    });
                } else {
                    reapplyCertAfterCheck(info, serialNo, createFlag[0], user, enterprise, pin, name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
                }
            } else {
                reapplyCert(info, serialNo, pin, createFlag[0], name, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
            }
        }
    }

    @Override
    public void reapplyEnterpriseCertByCode(Enterprise enterprise, String certSerialNo, String certName, ReApplyEnterpriseCertCallBack certCallBack) {
        Logger2.log("补办企业>>", "补办弹pin不缓存");
        // Set before startReapply because its audit records read operationType. NO_PIN is passed
        // instead of a caller PIN.
        operationType = OperationType.REAPPLY_ENTERPRISE;
        startReapply(certSerialNo, null, enterprise, CertConstants.NO_PIN, certName, null, certCallBack);
    }

    /**
     * 申请用户证书
     */
    public final void applyUserCert(final ApplyUserCertCallBack certCallBack) {
        final ApplyCertResultVo resultVo = new ApplyCertResultVo();
        AppInfo appInfoVo = appDataStore.getAppInfo(appName);
        String applicationCode = appInfoVo.getApplicationNo();
        Logger2.log("申请个人证书>>>", "应用编号" + applicationCode);
        // The result object is filled and delivered by CertSaveNetCallback. This method reports
        // nothing itself.
        certNetService.queryUser(accessToken, applicationCode, containerName2, new CertSaveNetCallback(this, resultVo, certCallBack));
    }

    @Override
    public void reapplyUserCertByCode(User user, String certSerialNo, String certName, ReApplyUserCertCallBack certCallBack) {
        Logger2.log("补办个人>>", "补办弹pin不缓存");
        // Set before startReapply because its audit records read operationType.
        operationType = OperationType.REAPPLY_USER;
        startReapply(certSerialNo, user, null, CertConstants.NO_PIN, certName, certCallBack, null);
    }

    public final void applyUserCertFlow(final String certSerialNo, final String pin, final ApplyUserCertCallBack certCallBack) {
        final ApplyCertResultVo resultVo = new ApplyCertResultVo();
        AppInfo appInfoVo = appDataStore.getAppInfo(appName);
        String applicationCode = appInfoVo.getApplicationNo();
        Logger2.log("申请个人证书>>>", "应用编号" + applicationCode);
        certNetService.queryUser(accessToken, applicationCode, containerName2, new NetResultCallBack() {

            @Override
            public void getFailureResult(NetResultVo result) {
                ResultVo resultVo2 = NetResultCode.toResultVo(result);
                resultVo.setResultCode(resultVo2.getResultCode());
                resultVo.setResultDesc(resultVo2.getResultDesc());
                // The caller is told before the dialog is hidden and the audit record is written.
                certCallBack.applyUserCertCallBack(resultVo);
                hideProgressDialog(getContext(CertManager.this));
                OperationLogger.record(getIdentityId(CertManager.this), getAppName(CertManager.this),
                        getSerialNumber(CertManager.this), getOperationType(CertManager.this),
                        2, resultVo.getResultCode() + "", resultVo.getResultDesc());
            }

            @Override
            public void getSuccessResult(NetResultVo result) {
                String signCert = result.getSignCert();
                result.getEncCert();
                // A null or empty signing certificate is reported as SAR_CERT_NOT_EXIST, without a
                // description and without an audit record.
                if (signCert == null || signCert.length() == 0) {
                    resultVo.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                    certCallBack.applyUserCertCallBack(resultVo);
                    return;
                }
                CertInfo info = null;
                try {
                    // Any exception from decoding or parsing ends the flow with SAR_UNKNOWN_ERR
                    // plus the parse-failure suffix.
                    info = getCertManager(CertManager.this).parseCertificate(Base64Util.stringToBytes(signCert));
                } catch (Exception e) {
                    e.printStackTrace();
                    resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                    resultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDescription() + "：解析证书异常");
                    certCallBack.applyUserCertCallBack(resultVo);
                    OperationLogger.record(getIdentityId(CertManager.this), getAppName(CertManager.this),
                            getSerialNumber(CertManager.this), getOperationType(CertManager.this),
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
                handleNetResult(CertManager.this, result, certSerialNo, pin, encodePublicKey, certCallBack);
            }
        });
    }

    @Override
    public void updateEnterpriseInfo(Enterprise enterprise, String pin, String certSerialNo, UpdateEntInfoCallBack updateEntInfoCallBack) {
        DebugLog.debug("1updateEntInfo上下文是否为null:", null, "上下文 : " + context, false);
        DebugLog.debug("2updateEntInfo上下文是否为null:", null, "上下文 : " + updateEntInfoCallBack, false);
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
        // Only on SAR_OK are pin and enterprise kept in fields for the later update steps.
        ResultVo resultVo = SofParamUtils.validateParams(param);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            this.pin = pin;
            this.enterprise = enterprise;
            operationType = OperationType.UPDATE_ENT_INFO;
            updateCertInfo(false, pin, certSerialNo, null, updateEntInfoCallBack);
        } else {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
        }
    }

    public final void reapplyInExistingContainer(String serialNo, String pin, String containerName, String reapplyName,
                                                 ReApplyUserCertCallBack reApplyUserCertCallBack,
                                                 ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
        Logger2.log("进入补办流程", "容器已经存在");
        Long keyHandle = 215L;
        // A nonzero return from moveKey ends the reapply. containerHandle is only assigned once
        // the move succeeded.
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
        this.containerHandle = keyHandle;

        // For any keyAlgorithm other than these three, algorithmType keeps the value it already
        // held.
        if ("RSA".equals(keyAlgorithm)) {
            algorithmType = 1;
        } else if ("SM2".equals(keyAlgorithm)) {
            algorithmType = 2;
        } else if ("THRESHOLD".equals(keyAlgorithm)) {
            algorithmType = 3;
        }
        // The rest of the reapply continues in ReApplyCertNetCallback once the progress query
        // returns.
        certNetService.queryProgress(certApplyNo, accessToken, algorithmType, keyBits, new ReApplyCertNetCallback(this, containerName, keyHandle, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack, serialNo, pin, reapplyName));
    }

    @Override
    public void updateCertOfType(int type, String certSerialNo, UpdateCertCallBack updateCertCallBack) {
        // Set before the check so that failure records carry the update operation type.
        operationType = OperationType.UPDATE_CERT;
        checkAndUpdateCert(type, CertConstants.NO_PIN, certSerialNo, updateCertCallBack);
    }

    public final void requestEnterpriseReapply(String csr, String pin, String containerName, String signature,
                                               String serialNo, String applyNo,
                                               ReApplyEnterpriseCertCallBack certCallBack) {
        // The request takes certApplyNo, certSerialNo and containerName2 from fields. The
        // containerName, pin and serialNo parameters only go to the callback.
        certNetService.reapplyEnterpriseCert(csr, signature, certApplyNo, accessToken, enterprise, certSerialNo, appName, containerName2, applyNo, new EnterpriseReApplyNetCallback(this, containerName, pin, serialNo, certCallBack));
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // pinManager is looked up here, so setContext must run before any flow that uses it.
        pinManager = ServiceLocator.getInstance().getPinService();
    }

    @Override
    public void changeEnterpriseInfo(Enterprise enterprise, String certSerialNo, UpdateEntInfoCallBack updateEntInfoCallBack) {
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
            // Unlike updateEnterpriseInfo, no PIN is validated or stored here. DEFAULT_PIN is
            // passed on instead.
            updateCertInfo(false, CertConstants.DEFAULT_PIN, certSerialNo, null, updateEntInfoCallBack);
        } else {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
        }
    }

    public final void requestUserReapply(String csr, String pin, String containerName, String signature,
                                         String serialNo, String applyNo,
                                         ReApplyUserCertCallBack certCallBack) {
        // Like the enterprise request, this sends the field values and hands containerName, pin
        // and serialNo only to the callback.
        certNetService.reapplyUserCert(csr, signature, certApplyNo, accessToken, user, certSerialNo, appName, containerName2, applyNo, new UserReApplyNetCallback(this, containerName, pin, serialNo, certCallBack));
    }

    @Override
    public void genEnterpriseCsr(Enterprise enterprise, GenEnterpriseCSRCallBack certCallBack) {
        // Always generates the CSR with NO_PIN rather than a caller PIN.
        createEnterpriseCsr(enterprise, CertConstants.NO_PIN, certCallBack);
    }
}
