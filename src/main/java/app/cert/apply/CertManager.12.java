package app.cert.apply;

import android.content.Context;
import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.sof.api.CertService;
import app.sof.api.PinService;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import java.util.HashMap;
import java.util.Map;

public class CertManager implements CertService {

    public int operationType;
    public int algorithmType;
    public String keyAlgorithm;

    public String algorithm; // 签名算法
    public String containerName2; // 容器名
    public String certApplyNo;// 业务申请编号
    public String certSn;
    public String pin;
    public int applyType;
    public boolean doubleCert;//是否双证书

    public Long appHandle;//签名应用句柄值
    public Long containerHandle;//签名容器句柄值
    public Long cacheKey;

    public Enterprise enterprise;
    public User user;
    public ApplyCertResultVo applyResult;
    public GenCSRResultVo csrResult;
    public Context context;


    public SofCryptoApi sofApi;// 当前签名类实例
    public PinService pinManager;

    public final void applyCert(Enterprise enterprise, User user, String pin, String keyType, ApplyEnterpriseCertCallBack entCallBack, ApplyUserCertCallBack userCallBack) {
        applyResult = new ApplyCertResultVo();
        Logger2.log("获取签名类实例certApplyNO:", certApplyNo + "初始化通过");
        Logger2.log("获取签名类实例应用句柄值:", appHandle + "初始化通过");
        Logger2.log("获取签名类实例userCN:", certSn + "初始化通过");
        Logger2.log("获取签名类实例algorithm:", algorithm + "初始化通过");
        // The container name is derived from the apply number, certSn and algorithm together with
        // cacheKey, and is set before the network check, so it is assigned even when the call ends
        // early below.
        containerName2 = AlgorithmUtils.sm3Hash(certApplyNo + certSn + algorithm, cacheKey);
        Logger2.log("->", "进入申请证书流程，容器名：" + containerName2);
        Logger2.log("->", "进入申请证书流程");
        Logger2.log("-pin>", "***");
        // 网络判断
        if (!NetUtils.isNetworkAvailable(context)) {
            applyResult.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
            applyResult.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
            // A result is delivered only when exactly one of enterprise and user is non-null; with
            // both or neither set, no callback is invoked.
            if (enterprise != null && user == null) {// 企业证书申请
                entCallBack.applyEnterpriseCertCallBack(applyResult);
            } else if (enterprise == null && user != null) {//个人证书申请
                userCallBack.applyUserCertCallBack(applyResult);
            }
            return;
        }
        keyAlgorithm = AlgorithmMapper.getAsymmetricName(algorithm);
        boolean isPass = false;
        if (enterprise != null && user == null) {
            // 校验证书申请参数
            isPass = checkEnterpriseApplyParams(enterprise, applyType, pin, entCallBack);
        } else if (enterprise == null && user != null) {
            Logger2.log("->", "进入校验参数流程");
            isPass = checkUserApplyParams(user, applyType, pin, userCallBack);
        } else {
            isPass = checkUserApplyParams(user, applyType, null, null);
        }
        // A keyAlgorithm other than RSA, SM2 or THRESHOLD matches no branch, and no callback is
        // invoked.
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
                    applyUserRsa(user, pin, keyType, userCallBack);
                } else if ("SM2".equals(keyAlgorithm)) {
                    applyUserSm2(user, pin, keyType, userCallBack);
                } else if ("THRESHOLD".equals(keyAlgorithm)) {
                    applyUserThreshold(user, pin, keyType, userCallBack);
                }
            }
        }
    }


    public final void importCert(String pin, String pinType, String signCert, String encCert, EncKeyInfo encKeyInfo, ApplyUserCertCallBack callBack) {
        // encKeyInfo must be non-null; it is read before any other check.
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
        // symAlg stays 0 when no symmetric algorithm name is given.
        if (!SofParamUtils.isEmpty2(encKeyInfo.getSymAlg())) {
            symAlg = AlgorithmMapper.getSymmetricId(encKeyInfo.getSymAlg());
            Logger2.log("-symAlg2>", "<<" + symAlg);
        }
        // A single certificate needs only the signing certificate; encCert and encKey are not
        // decoded.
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
            saveUserCert(pin, pinType, "signleCert", signCertB, null, callBack);
        } else {// 双证书
            Logger2.log(">>", "导入双证书");
            byte[] exChgCertB = null;// 加密密钥
            byte[] proCertB = null;// 加密证书
            byte[] signCertB = null;// 签名证书
            // All three values are decoded before any container call, so bad base64 in any one of
            // them fails without touching the container.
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
            // Stays -1 unless one of the two branches below runs. Any other encKeyType, or ENC_GM
            // with an RSA keyAlgorithm, therefore ends in the failure branch after them.
            int ret = -1;
            if ("ENC_P7".equals(encKeyType)) {
                try {
                    Logger2.log("申请证书>>>", "内部保存证书子流程，非对称算法：" + AlgorithmMapper.getAlgorithmId(algorithm) + "对称算法" + symAlg + "PIN:" + "***" + "containerHandle:" + containerHandle);
                    // Imports the encrypted key into the container first, because the key pair
                    // check that follows needs the key in place.
                    ret = sofApi.encryptBlock(containerHandle, pin, proCertB, proCertB.length, exChgCertB, exChgCertB.length, symAlg);
                    Logger2.log("申请证书>>>", "内部保存证书子流程，导入加密密钥结果：" + ret);
                    if (ResultCode2.SAR_OK.getCode() != ret) {
                        retApplyInfo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                        retApplyInfo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + ":导入证书秘钥异常");
                        callBack.applyUserCertCallBack(retApplyInfo);
                        return;
                    }
                    Logger2.log("申请证书>>>", "内部保存证书子流程，开始加密证书公私秘钥匹配验证：" + ret);
                    int pairRet = verifyKeyPair(containerHandle, pin, encKey, proCertB);
                    // Carries the pair check result into the later ret != 0 check.
                    ret = pairRet;
                    Logger2.log("申请证书>>>", "内部保存证书子流程，加密证书公私秘钥匹配验证结果：" + pairRet);
                    // Each known negative code from verifyKeyPair has its own description. Any
                    // other non-OK code falls into the final else branch.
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
            // Both import paths must leave ret at 0 before the certificates are saved.
            if (ret != 0) {
                reportSaveFailure();
                retApplyInfo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                retApplyInfo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc() + ":导入证书秘钥异常");
                callBack.applyUserCertCallBack(retApplyInfo);
                return;
            }
            saveUserCert(pin, pinType, "doubleCert", signCertB, proCertB, callBack);
            // ret is always 0 here, because every non-zero value returned above.
            Logger2.log("申请证书>>>", "内部保存证书子流程，保存证书结果：" + ret);
        }
    }

    @Override
    public void updateCertWithPin(int certSn, String pin, String imp, UpdateCertCallBack callBack) {
        // operationType is set before delegating so the update step sees UPDATE_CERT.
        operationType = OperationType.UPDATE_CERT;
        checkAndUpdateCert(certSn, pin, imp, callBack);
    }


    /**
     * userCert holds the PIN argument from applyCert. PIN_VERIFY and PIN_CHECK are passed on as
     * markers, and any other non-empty value is used as the PIN itself. An empty value starts
     * nothing and invokes no callback.
     */
    public final void applyEntRsa(Enterprise ent, String userCert, final String entCert, ApplyEnterpriseCertCallBack callBack) {
        if (CertConstants.PIN_VERIFY.equals(userCert)) {
            applyCertWithPin(ent, null, CertConstants.PIN_VERIFY, entCert, callBack, null);
        } else if (CertConstants.PIN_CHECK.equals(userCert)) {
            applyCertWithPin(ent, null, CertConstants.PIN_CHECK, entCert, callBack, null);
        } else if (!SofParamUtils.isEmpty2(userCert)) {
            // 传pin流程
            applyCertWithPin(ent, null, userCert, entCert, callBack, null);
        }
    }

    public final void savePinAndCert(String exportCert, String proCert, String pin, EncKeyInfo encKeyInfo, SaveCertCallBack callBack) {
        // PIN_VERIFY and PIN_CHECK choose an asynchronous PIN prompt, and the result arrives later
        // in the callback. Any other value is treated as the PIN and handled synchronously.
        if (CertConstants.PIN_VERIFY.equals(pin)) {
            // verify pin
            pinManager.verifyPinAsync(new CheckPinResultCallBack() {

                @Override
                public void checkPinResultCallBack(Context applicationContext, PinResultVo pinResult) {
                    // The marker string, not a PIN, is passed on as pin here.
                    CertManager.saveCertWithPinResult(CertManager.this, pin, exportCert, proCert, encKeyInfo, pinResult, callBack);
                }
            });
        } else if (CertConstants.PIN_CHECK.equals(pin)) {
            // check pin
            pinManager.checkPinAsync(new CheckPinResultCallBack() {

                @Override
                public void checkPinResultCallBack(Context applicationContext, PinResultVo pinResult) {
                    CertManager.saveCertWithPinResult(CertManager.this, pin, exportCert, proCert, encKeyInfo, pinResult, callBack);
                }
            });
        } else {
            // 传pin流程
            Logger2.log("进入输入pin流程>", "进入传pin流程");
            // The literal PIN is turned into a PinResultVo so the same save path serves both
            // prompted and passed PINs.
            PinResultVo pinResult = pinManager.getPinResult(pin, 0);
            saveCert(pin, exportCert, proCert, encKeyInfo, pinResult, callBack);
        }
    }

    @Override
    public void updateUserInfoSimple(User user, String pin, UpdateUserInfoCallBack callBack) {
        // A fresh result object is created on every call, replacing any earlier applyResult on
        // this instance.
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
        // user and operationType are set on the instance only after validation passes. A failed
        // validation leaves both unchanged.
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            this.user = user;
            operationType = OperationType.UPDATE_USER_INFO;
            // true selects the user path and its callback; the enterprise update passes false with
            // its own callback.
            updateCertInfo(true, CertConstants.PIN_VERIFY, pin, callBack, null);
        } else {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            callBack.updateUserInfoCallBack(applyResult);
        }
    }


    /**
     * Same PIN routing as applyEntRsa.
     */
    public final void applyEntSm2(final Enterprise ent, final String userCert, final String entCert, ApplyEnterpriseCertCallBack callBack) {
        if (CertConstants.PIN_VERIFY.equals(userCert)) {
            applyCertWithPin(ent, null, CertConstants.PIN_VERIFY, entCert, callBack, null);
        } else if (CertConstants.PIN_CHECK.equals(userCert)) {
            applyCertWithPin(ent, null, CertConstants.PIN_CHECK, entCert, callBack, null);
        } else if (!SofParamUtils.isEmpty2(userCert)) {
            // 传pin流程
            applyCertWithPin(ent, null, userCert, entCert, callBack, null);
        }
    }

    public final void verifyPinAndApply(AppInfo appInfo, boolean isUser ,final String certSn, final String imp, final ApplyUserCertCallBack applyUserCertCallBack, final ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
        // The PIN check runs first, and PinVerifyCallback carries the arguments needed to continue
        // the application afterwards.
        checkPin(appInfo, certSn, null, new PinVerifyCallback(this, applyEnterpriseCertCallBack, applyUserCertCallBack, certSn, isUser, imp));
    }

    @Override
    public void updateEnterpriseInfoSimple(Enterprise ent, String pin, UpdateEntInfoCallBack callBack) {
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
            // enterprise and operationType change only when validation passes.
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
        // algorithmType is set to 3 before routing, even when userCert is empty and no application
        // starts.
        algorithmType = 3;
        // All three branches make the same call. The marker or PIN is passed through unchanged,
        // and an empty userCert does nothing.
        if (CertConstants.PIN_VERIFY.equals(userCert)) {
            applyThresholdCert(userCert, entCert, callBack, null);
        } else if (CertConstants.PIN_CHECK.equals(userCert)) {
            applyThresholdCert(userCert, entCert, callBack, null);
        } else if (!SofParamUtils.isEmpty2(userCert)) {
            // 传pin流程
            applyThresholdCert(userCert, entCert, callBack, null);
        }
    }

}
