package app.cert.apply;

import android.content.Context;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.SofCryptoApi;
import app.mkey.stub.CertEncoder;
import app.config2.CertConstants;
import app.config2.ConfigValues;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.config2.OperationType;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.sof.api.CertService;
import app.sof.api.PinService;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import java.util.HashMap;
import java.util.Map;

/** 证书管理类 */
public class CertManager implements CertService {
  /**
   * Static, so one progress dialog is shared by every CertManager. Showing it from one instance
   * and hiding it from another act on the same dialog.
   */
  public static RoundProcessDialog dialog = new RoundProcessDialog();
  /** pin管理服务接口 */
  public PinService pinManager;
  public MKeyManager appDataStore;
  /** 证书解析类 */
  public CertApi certParser;

  public SofCryptoApi sofApi;
  /** 设置的pin码 */
  public String pin;
  /** 企业对象 */
  public Enterprise enterprise;
  /** 用户对象 */
  public User user;

  public String certApplyNo;

  public String certSerialNo;

  public String containerName;

  /** 生成的csr封装对象 */
  public GenCSRResultVo csrResult;

  public String appName;

  public Long appHandle;

  /** 申请证书结果VO */
  public ApplyCertResultVo applyResult;

  /** 重新申请证书结果VO */
  public ApplyCertResultVo applyResult2;

  public String algorithm;

  public String containerName2;

  public Long containerHandle;

  /** 单双证类型 */
  public int certStatus;

  /** 证书类型（单证、双证） */
  public boolean doubleCert;

  /** 算法类型 */
  public int algorithmType;

  public int keyBits;

  /** 申请证书类型 */
  public int applyType;

  /** 操作类型 */
  public int operationType;

  /** 用户信息副本 */
  public User backupUser;

  public String accessToken;

  public String certSn;

  public String certName;

  public String certDn;

  public String keyAlgorithm;

  public Long cacheKey;

  public Context context;

  public boolean firstPinSetFlag = false;

  public byte[] certBytes = null;
  public long certNo = -1;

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
    // pinType is dereferenced directly, so it must not be null here. The other entry points
    // compare against the constant first and accept null.
    if (pinType.equals(CertConstants.PIN_CACHED)) {
      Logger2.log("pin>", "进入缓存pin模式");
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

    // Any value other than the two mode constants is taken as the PIN itself and checked
    // synchronously, with no callback object.
    PinResultVo vo = pinManager.getPinResult(pinType, 0);
    int resultCode = vo.getResultCode();
    String setPin = vo.getSetPin();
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

    // Fields are set before applyCert, and user is cleared so that only enterprise is non-null for
    // this application.
    this.applyType = refreshMode;
    this.operationType = OperationType.APPLY_ENT_CERT;
    this.enterprise = ent;
    this.user = null;
    applyCert(ent, null, CertConstants.PIN_CACHED, keyType, enterpriseCallBack, null);
  }

  public final void prepareUserCert(
      User user,
      final String refreshMode,
      String forwardInitialGenerate,
      ApplyUserCertCallBack applyUserCertCallBack) {
    if (CertConstants.PIN_POPUP.equals(refreshMode)) {
      applyCertWithPin(null, user, refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    if (CertConstants.PIN_CACHED.equals(refreshMode)) {
      applyCertWithPin(null, user, refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    // Outside the popup and cached modes, a null or empty value ends the call without invoking
    // applyUserCertCallBack.
    if (!SofParamUtils.isEmpty2(forwardInitialGenerate)) {
      applyCertWithPin(null, user, refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
    }
  }

  public void showProcessDialog(Context context) {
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

    // These fields are read by later steps: setDevicePin uses appHandle and appName,
    // updateUserInfo uses containerHandle, and audit records use appName, containerName2 and
    // certName.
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
      this.certStatus = 2;
    } else {
      this.certStatus = 1;
    }

    pinManager.setPinWithDevice(
        signaturePort, keyAlgorithm, signatureMethod, hashMethod, forwardFullName);
  }

  public final void prepareUserCertByPin(
      User user,
      final String refreshMode,
      String forwardInitialGenerate,
      ApplyUserCertCallBack applyUserCertCallBack) {
    // algorithmType becomes 3 before dispatch, so it changes even when no application is started.
    algorithmType = 3;
    if (CertConstants.PIN_POPUP.equals(refreshMode)) {
      applyCertWithPinNoDevice(refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    if (CertConstants.PIN_CACHED.equals(refreshMode)) {
      applyCertWithPinNoDevice(refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
      return;
    }

    if (!SofParamUtils.isEmpty2(forwardInitialGenerate)) {
      applyCertWithPinNoDevice(refreshMode, forwardInitialGenerate, null, applyUserCertCallBack);
    }
  }

  /**
   * Exports the certificate from containerHandle, re-encodes its public key, resolves the PIN by
   * mode, then updates user info when selection is true or enterprise info when it is false. Only
   * the callback matching selection is invoked, so the other may be null.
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
    // The export gets a 2000-byte buffer and this length. Only the first outLength2 bytes are
    // copied out and parsed as the certificate.
    Integer outLength2 = 221;

    int ret2 = sofApi.setPolicy(containerHandle, true, derCodeArr2, outLength2);
    // The result code is logged in radix 16, so a code of 255 appears as "ff".
    Logger2.log("-更新证书用户信息>>>", "导出证书结果码>>>" + Integer.toString(ret2, 16) + "证书长度>>" + outLength2);
    if (ret2 == 0) {
      byte[] newArr2 = new byte[outLength2];
      System.arraycopy(derCodeArr2, 0, newArr2, 0, outLength2);
      // 解析证书
      CertInfo certInfo = certParser.parseCertificate(newArr2);
      if (certInfo != null) {
        String certPublicKey = certInfo.getPublicKey();
        byte[] bb = null;
        try {
          // If encoding throws, the exception is only printed and bb stays null for the conversion
          // below.
          bb = CertEncoder.encode(Base64Util.stringToBytes(certPublicKey));
        } catch (Exception e) {
          e.printStackTrace();
        }
        String publicKeyBase64 = Base64Util.bytesToStringGb(bb);
        // hashedPin doubles as a mode selector. The popup and cached constants hand off to async
        // callbacks, and any other value is checked as the PIN.
        if (CertConstants.PIN_POPUP.equals(hashedPin)) {
          pinManager.verifyPinAsync(
              new VerifyPinUpdateInfoCallback(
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

        if (CertConstants.PIN_CACHED.equals(hashedPin)) {
          pinManager.checkPinAsync(
              new CachedPinUpdateInfoCallback(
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

        PinResultVo pinResult = pinManager.getPinResult(hashedPin, 0);
        // The field pin is overwritten before the result code is checked, so it changes even when
        // verification fails.
        pin = pinResult.getSetPin();
        int resultCode = pinResult.getResultCode();
        String resultDesc = pinResult.getResultDesc();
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
        updateCertOrApply(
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
      // The certificate parsed to null, which gives the same failure code as a failed export.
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
    // The export failed (ret2 not 0). These audit records give the code in radix 16, while PIN
    // failures record it in decimal.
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

    this.appName = forwardTemplateIdentifier;
    this.accessToken = dataType;
    this.certName = signatureMethod;
    this.appHandle = importContainer;
  }

  /**
   * An empty argument opens the PIN-setting UI. Otherwise the argument is SM3-hashed and written
   * to the device, and the callback receives that hash as setPin.
   */
  public final void setPin(final String signatureMethod, final SetPinResultCallBack callBack) {
    if (SofParamUtils.isEmpty2(signatureMethod)) {
      // 设定密码控件UI
      pinManager.setPinAsync(
          new SetPinResultCallBack() {

            @Override
            public void setPinResultCallBack(final Context context, PinResultVo vo) {
              if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                int ret =
                    CertManager.getCsrError(
                        CertManager.this,
                        vo.getSetPin());
                // On UI success the callback sees getCsrError's code instead of the UI's, and the
                // PIN is marked verified only when that code is SAR_OK.
                vo.setResultCode(ret);
                if (ret == ResultCode2.SAR_OK.getCode()) {

                  CertManager.setPinVerified(CertManager.this, true);
                }
              }
              callBack.setPinResultCallBack(context, vo);
            }
          });
    } else {
      String newPinHashed = SofMkeyLogicImpl.sm3Hash(signatureMethod, null);
      int ret = setDevicePin(newPinHashed);
      PinResultVo pinResult = new PinResultVo();
      pinResult.setResultCode(ret);
      pinResult.setSetPin(newPinHashed);
      if (ret == ResultCode2.SAR_OK.getCode()) {
        // Set only on this direct path. The UI path records success through setPinVerified
        // instead.
        firstPinSetFlag = true;
      }
      callBack.setPinResultCallBack(context, pinResult);
    }
  }

  /**
   * Continues a certificate application once the PIN is resolved. Results go to enterpriseCallback
   * when it is non-null, otherwise to userCallback.
   */
  public final void handleApplyResult(
      final boolean userPref,
      final String certCode,
      final PinResultVo pinResult,
      final String purposeFullName,
      final ApplyEnterpriseCertCallBack enterpriseCallback,
      final ApplyUserCertCallBack userCallback) {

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

    this.pin = pinResult.getSetPin();
    if (CertConstants.PIN_POPUP.equals(certCode) || CertConstants.PIN_CACHED.equals(certCode)) {
      // Popup and cached modes show the shared progress dialog. The wrapping callbacks below hide
      // it before forwarding the result.
      showProcessDialog(context);
      if (userPref) {
        Logger2.log("申请个人证书>>>", "容器存在，生成密钥对");
        // 容器存在，生成密钥对
        applyUserCertFlow(
            this.pin, certCode, new CertManager.ApplyCertFallback(this, enterpriseCallback, certCode, purposeFullName, userCallback));

      } else {
        Logger2.log("申请个人证书>>>", "容器不存在，创建容器");
        // 容器不存在，创建容器
        if (enterpriseCallback == null) {
          createContainer(
              certCode,
              purposeFullName,
              enterpriseCallback,
              new ApplyUserCertCallBack() {

                @Override
                public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                  hideProgressDialog(getContext(CertManager.this));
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
                  hideProgressDialog(getContext(CertManager.this));
                  enterpriseCallback.applyEnterpriseCertCallBack(resultVo);
                }
              },
              userCallback);
        }
      }
      return;
    }
    if (userPref) {
      applyUserCertFlow(
          this.pin,
          certCode,
          new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
              // A missing certificate is not reported to the caller. The flow restarts in
              // NO_CERT_MODE with getPinType's value.
              if (resultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                // 无证书
                applyUserPinFlow(
                    CertManager.this,
                    getPinType(CertManager.this),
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
    // Here the resolved PIN is the first argument, whereas the popup and cached branch passes
    // certCode in that position.
    createContainer(this.pin, purposeFullName, enterpriseCallback, userCallback);
  }

  /**
   * 申请用户证书
   *
   * @param callBack 结果回调函数
   */
  @Override
  public void applyUserCert(User user, int applyType, String pinType, ApplyUserCertCallBack callBack) {
    // enterprise is cleared so that only user is non-null for this application.
    this.user = user;
    this.enterprise = null;
    this.applyType = applyType;
    this.operationType = OperationType.APPLY_USER_CERT;
    Logger2.log("-申请证书流程->", "进入弹pin缓存");
    applyCert(null, user, CertConstants.PIN_CACHED, pinType, null, callBack);
  }

  /**
   * Passes the SM3 hash of INITIAL_PIN alongside the new value and the retry limit from
   * ConfigValues.pinRetryTimes.
   */
  public final int setDevicePin(String forwardInitialGenerate) {
    String initialPassword = SofMkeyLogicImpl.sm3Hash(CertConstants.INITIAL_PIN, null);
    int resultCode =
        sofApi.renameContainer(
            appHandle, initialPassword, forwardInitialGenerate, Integer.valueOf(ConfigValues.pinRetryTimes));
    if (resultCode == ResultCode2.SAR_OK.getCode()) {
      // appName is recorded through appDataStore only after a successful call.
      appDataStore.isDefault(appName, 1);
    }
    return resultCode;
  }

  /**
   * When selection is true a key pair is generated, and when it is false a CSR is built. Results
   * go to userCallBack when it is non-null, otherwise to enterpriseCallBack.
   */
  public final void handleGenCsrResult(
      final boolean selection,
      final String subjectDN,
      final String pin,
      final PinResultVo result,
      GenUserCSRCallBack userCallBack,
      GenEnterpriseCSRCallBack enterpriseCallBack) {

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
    String pinHash = result.getSetPin();
    // The parameter pin shadows the field here, so this line writes the field, while the mode
    // checks and calls below read the parameter rather than the hash from the result.
    this.pin = pinHash;
    if (CertConstants.PIN_POPUP.equals(pin) || CertConstants.PIN_CACHED.equals(pin)) {
      showProcessDialog(context);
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
                  hideProgressDialog(getContext(CertManager.this));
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
                  hideProgressDialog(getContext(CertManager.this));
                  enterpriseCallBack.genEnterpriseCSRCallBack(resultVo);
                }
              });
        }
      } else {
        // 生成证书请求
        if (userCallBack != null) {
          genCsr(
              subjectDN,
              pinHash,
              pin,
              new GenUserCSRCallBack() {
                @Override
                public void genUserCSRCallBack(GenCSRResultVo resultVo) {
                  hideProgressDialog(getContext(CertManager.this));
                  userCallBack.genUserCSRCallBack(resultVo);
                }
              },
              enterpriseCallBack);
        } else {
          genCsr(
              subjectDN,
              pinHash,
              pin,
              userCallBack,
              new GenEnterpriseCSRCallBack() {
                @Override
                public void genEnterpriseCSRCallBack(GenCSRResultVo resultVo) {
                  hideProgressDialog(getContext(CertManager.this));
                  enterpriseCallBack.genEnterpriseCSRCallBack(resultVo);
                }
              });
        }
      }
      return;
    }
    // Outside the popup and cached modes the third argument is null and no dialog is shown.
    if (selection) {
      // 生成证书请求
      generateKeyPair(subjectDN, pinHash, null, userCallBack, enterpriseCallBack);
    } else {
      // 生成证书请求
      genCsr(subjectDN, pinHash, null, userCallBack, enterpriseCallBack);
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
    this.applyType = applyType;
    this.operationType = OperationType.APPLY_ENT_CERT;
    this.enterprise = ent;
    this.user = null;
    // Unlike applyEnterpriseCertOfType, which passes PIN_CACHED, this passes PIN_POPUP.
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
    // A fresh result object is created for each call, and every early return reports through it.
    csrResult = new GenCSRResultVo();
    // Network availability is checked before parameter validation, so an offline call reports the
    // timeout code even for invalid arguments.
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
    ResultVo rv = SofParamUtils.validateParams(pm);
    Logger2.log("-生成CSR校验参数->>", "结果码：" + rv.getResultCode());
    Logger2.log("-生成CSR校验参数->>", "结果描述：" + rv.getResultDesc());
    if (ResultCode.SAR_OK.getCode() == rv.getResultCode()) {
      this.user = user;
      // backupUser is a field-by-field copy taken before the subject DN is built, so later
      // reassignment of user's fields leaves it unchanged.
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
      String subjectDN = buildSubjectDn(user, null);
      if (CertConstants.PIN_POPUP.equals(pinType) || CertConstants.PIN_CACHED.equals(pinType)) {
        // 生成申请证书请求
        genCsrByPinType(subjectDN, pinType, callBack, null);
        return;
      }

      // A null or empty pinType that is not a mode constant returns the fresh result without
      // setting a code or description.
      if (SofParamUtils.isEmpty2(pinType)) {
        callBack.genUserCSRCallBack(csrResult);
        return;
      }

      // 生成申请证书请求
      genCsrByPinType(subjectDN, pinType, callBack, null);
      return;
    }

    csrResult.setResultCode(rv.getResultCode());
    csrResult.setResultDesc(rv.getResultDesc());
    callBack.genUserCSRCallBack(csrResult);
  }

  public final void reapplyCertWithPin(
      final String purpose,
      final String pinType,
      Boolean flag,
      PinResultVo pinResult,
      String serialNumber,
      ReApplyUserCertCallBack userCallback,
      ReApplyEnterpriseCertCallBack enterpriseCallback) {

    // A failed PIN is reported through a new applyResult2. userCallback takes precedence, and when
    // both callbacks are null only the audit record is written.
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
    if (CertConstants.PIN_POPUP.equals(pinType) || CertConstants.PIN_CACHED.equals(pinType)) {
      showProcessDialog(context);
      // The wrappers hide the shared progress dialog before forwarding, and the user callback is
      // preferred when both are present.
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
                hideProgressDialog(getContext(CertManager.this));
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
                hideProgressDialog(getContext(CertManager.this));
                enterpriseCallback.reApplyEnterpriseCertCallBack(resultVo);
              }
            });
      }
      return;
    }

    reapplyCertFlow(
        purpose, pinType, flag, setPin, serialNumber, userCallback, enterpriseCallback);
  }
}
