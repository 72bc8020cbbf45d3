package app.cert.apply;

import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.AuditLogger;
import log.core.Logger2;
import app.netutil.TextUtil;
import app.sof.api.CertService;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;

public class CertManager implements CertService {

	/**
	 * One dialog is shared by every CertManager instance.
	 */
	public static RoundProcessDialog dialog = new RoundProcessDialog();

	/**
	 * Shared by all instances. The length is read once at class load: 16 bytes gives 16, and
	 * assigning a new array later leaves defaultUserIdLength unchanged.
	 */
	public static byte[] defaultUserId = "1234567812345678".getBytes();

	public static int defaultUserIdLength = defaultUserId.length;

	/**
	 * 返回应用结果
	 */
	public ApplyCertResultVo applyResult;

	/**
	 * Written into the audit records on the failure paths that report directly.
	 */
	public int operationType;

	/**
	 * 是否双证
	 */
	public int certStatus;

	/**
	 * 密钥长度
	 */
	public int keyBits;

	public String appName;

	/**
	 * 容器名
	 */
	public String containerName2;

	public String certName;

	/**
	 * 证书申请编号
	 */
	public String certApplyNo;

	/**
	 * 容器句柄
	 */
	public Long appHandle;

	public Long cacheKey;

	public String accessToken;

	public String certSerialNo;

	public String pin;

	public byte[] csrData = null;

	public SofCryptoApi sofApi;

	public MKeyManager appDataStore;

	public NetApi certNetService;

	/**
	 * Entry point for applying a certificate. An existing container with a certificate ends the
	 * request; otherwise the flow goes to PIN verification or first to the server steps.
	 */
	public final void applyCert(String pinMode, String pinCode, ApplyEnterpriseCertCallBack enterpriseCallBack,
			ApplyUserCertCallBack userCallBack) {
		ContainerInfo containerInfo = appDataStore.findContainer(appName, containerName2);
		// No container yet, so two upload flags pick the route. Neither uploaded: the certificate
		// query runs first. Only the app not uploaded: an application number is requested. App
		// uploaded: PIN verification starts with the app info and the flag false.
		if (containerInfo == null) {
			AppInfo appInfo = appDataStore.getAppInfo(appName);
			if (appInfo.getAppIsUpload() == 0) {
				if (appDataStore.getMKeyInfo().getIsUpload() == 0) {
					// 软密码设备尚未上传，先上传再继续申请
					Logger2.log("*************申请门限证书********", "********上传软密码设备******");
					certNetService.queryCertificate(accessToken, certSerialNo, appName, new NetResultCallBack() {
						@Override
						public void getSuccessResult(NetResultVo vo) {
							getUserManager(CertManager.this).isLocked(getPinSession(CertManager.this), 1);
							applyWithPinSet(CertManager.this, appInfo, pinMode, pinCode, enterpriseCallBack, userCallBack);
						}

						@Override
						public void getFailureResult(NetResultVo vo) {
							ResultVo vo2 = NetResultCode.toResultVo(vo);
							getApplyResult(CertManager.this).setResultCode(vo2.getResultCode());
							getApplyResult(CertManager.this).setResultDesc(vo2.getResultDesc());
							// The enterprise callback wins when both are set; with both null the
							// failure only reaches the audit log.
							if (enterpriseCallBack != null) {
								enterpriseCallBack.applyEnterpriseCertCallBack(getApplyResult(CertManager.this));
							} else if (userCallBack != null) {
								userCallBack.applyUserCertCallBack(getApplyResult(CertManager.this));
							}
							// Every failure path in this class records status 2, with the result
							// code written as a decimal string.
							AuditLogger.OperationLogger.record(getIdentityId(CertManager.this),
									getCertName(CertManager.this), getSerialNumber(CertManager.this),
									getOperationType(CertManager.this), 2,
									new StringBuilder(String.valueOf(vo2.getResultCode())).toString(),
									vo2.getResultDesc());
						}
					});
				} else {
					submitApplyForCert(appInfo, pinMode, pinCode, enterpriseCallBack, userCallBack);
				}
			} else {
				verifyPinAndApply(appInfo, false, pinMode, pinCode, userCallBack, enterpriseCallBack);
			}
		} else {
			// Only the value 1 stops the request with SAR_CERT_EXIST; any other value goes on to
			// PIN verification with no app info.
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
			verifyPinAndApply(null, true, pinMode, pinCode, userCallBack, enterpriseCallBack);
		}
	}

	/**
	 * Requests an application number, then starts the PIN check for whichever of enterprise or
	 * user is set. A network failure is reported through the callbacks and audited.
	 */
	public final void submitApplyForEnterpriseOrUser(AppInfo appInfo, Enterprise enterprise, User user, String pinMode,
			String pinCode, ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
		certNetService.requestApplicationNo(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				// The application number is saved under the identity id before the PIN flow
				// starts, so the flow runs only after the server has issued one.
				String applicationNo = vo.getApplicationNo();
				getUserManager(CertManager.this).saveApplicationNo(getIdentityId(CertManager.this), 1, applicationNo);
				// The callback for the side not chosen is passed as null so only one listener gets
				// the result. With both or neither set, the number is saved and nothing else
				// happens.
				if (enterprise != null && user == null) {
					applyWithPinCheck(CertManager.this, appInfo, false, pinMode, pinCode, enterpriseCallBack, null);
				} else if (enterprise == null && user != null) {
					applyWithPinCheck(CertManager.this, appInfo, false, pinMode, pinCode, null, userCallBack);
				}
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				getApplyResult(CertManager.this).setResultCode(vo1.getResultCode());
				getApplyResult(CertManager.this).setResultDesc(vo1.getResultDesc());
				if (enterpriseCallBack != null) {
					enterpriseCallBack.applyEnterpriseCertCallBack(getApplyResult(CertManager.this));
				} else if (userCallBack != null) {
					userCallBack.applyUserCertCallBack(getApplyResult(CertManager.this));
				}
				AuditLogger.OperationLogger.record(getIdentityId(CertManager.this), getCertName(CertManager.this),
						getSerialNumber(CertManager.this), getOperationType(CertManager.this), 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}

	/**
	 * Like applyCert, but the enterprise and user arguments choose which callback receives the
	 * result.
	 */
	public final void applyEnterpriseOrUserCert(Enterprise enterprise, User user, String pinMode, String pinCode,
			ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
		Logger2.log("pin1>>", "pin模式：" + pinMode);
		ContainerInfo containerInfo = appDataStore.findContainer(appName, containerName2);
		if (containerInfo != null) {
			// Unlike applyCert, only 0 goes on here; any other value is reported as
			// SAR_CERT_EXIST.
			int isCertExist = containerInfo.getIsCertExist();
			Logger2.log("证书生成标识", "证书生成标识" + isCertExist);
			if (isCertExist == 0) {
				// Exactly one of enterprise and user must be non-null; with both or neither set,
				// no flow starts and no callback is called.
				if (enterprise != null && user == null) {
					startPinFlow(null, true, pinMode, pinCode, enterpriseCallBack, null);
				} else if (enterprise == null && user != null) {
					startPinFlow(null, true, pinMode, pinCode, null, userCallBack);
				}
			} else {
				ResultCode code = ResultCode.SAR_CERT_EXIST;
				applyResult.setResultCode(code.getCode());
				applyResult.setResultDesc(code.getDesc());
				// The callback for the chosen side is invoked, so it must be non-null for that
				// side.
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
							getUserManager(CertManager.this).isLocked(getPinSession(CertManager.this), 1);
							applyWithEnterpriseAndUser(CertManager.this, appInfo, enterprise, user, pinMode, pinCode,
									enterpriseCallBack, userCallBack);
						}

						@Override
						public void getFailureResult(NetResultVo vo) {
							ResultVo vo2 = NetResultCode.toResultVo(vo);
							getApplyResult(CertManager.this).setResultCode(vo2.getResultCode());
							getApplyResult(CertManager.this).setResultDesc(vo2.getResultDesc());
							if (enterpriseCallBack != null) {
								enterpriseCallBack.applyEnterpriseCertCallBack(getApplyResult(CertManager.this));
							} else if (userCallBack != null) {
								userCallBack.applyUserCertCallBack(getApplyResult(CertManager.this));
							}
							AuditLogger.OperationLogger.record(getIdentityId(CertManager.this),
									getCertName(CertManager.this), getSerialNumber(CertManager.this),
									getOperationType(CertManager.this), 2,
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

	/**
	 * Requests an application number and, once it is saved, continues through applyCertFlow with
	 * the flag false.
	 */
	public final void submitApplyForCert(AppInfo appInfo, String pinMode, String pinCode,
			ApplyEnterpriseCertCallBack enterpriseCallBack, ApplyUserCertCallBack userCallBack) {
		certNetService.requestApplicationNo(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				String applicationNo = vo.getApplicationNo();
				getUserManager(CertManager.this).saveApplicationNo(getIdentityId(CertManager.this), 1, applicationNo);
				applyCertFlow(CertManager.this, appInfo, false, pinMode, pinCode, userCallBack, enterpriseCallBack);
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				getApplyResult(CertManager.this).setResultCode(vo1.getResultCode());
				getApplyResult(CertManager.this).setResultDesc(vo1.getResultDesc());
				if (enterpriseCallBack != null) {
					enterpriseCallBack.applyEnterpriseCertCallBack(getApplyResult(CertManager.this));
				} else if (userCallBack != null) {
					userCallBack.applyUserCertCallBack(getApplyResult(CertManager.this));
				}
				AuditLogger.OperationLogger.record(getIdentityId(CertManager.this), getCertName(CertManager.this),
						getSerialNumber(CertManager.this), getOperationType(CertManager.this), 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}

	/**
	 * Generates a CSR, going through the same upload checks as applyCert when no named container
	 * exists.
	 */
	public final void genCsr(String pinMode, String pinCode, GenUserCSRCallBack userCallBack,
			GenEnterpriseCSRCallBack enterpriseCallBack) {
		ContainerInfo containerInfo = appDataStore.findContainer(appName, containerName2);
		Logger2.log("-appName->", new StringBuilder(String.valueOf(appName)).append("...0").toString());
		// A container counts as present only when its name is non-empty; otherwise the upload
		// checks pick the route, as in applyCert.
		if (containerInfo != null && !TextUtil.isEmpty(containerInfo.getContainerName())) {
			genCsrPinStart(null, true, pinMode, pinCode, userCallBack, enterpriseCallBack);
		} else {
			Logger2.log("-appName->", new StringBuilder(String.valueOf(appName)).append("...1").toString());
			AppInfo appInfo = appDataStore.getAppInfo(appName);
			if (appInfo.getAppIsUpload() == 0) {
				if (appDataStore.getMKeyInfo().getIsUpload() == 0) {
					// 软密码设备尚未上传，先上传再生成CSR
					Logger2.log("*************生成CSR********", "********上传软密码设备******");
					certNetService.queryCertificate(accessToken, certSerialNo, appName, new NetResultCallBack() {
						@Override
						public void getSuccessResult(NetResultVo vo) {
							getUserManager(CertManager.this).isLocked(getPinSession(CertManager.this), 1);
							genUserCsrWithInfo(CertManager.this, appInfo, pinMode, pinCode, userCallBack,
									enterpriseCallBack);
						}

						@Override
						public void getFailureResult(NetResultVo vo) {
							ResultVo vo1 = NetResultCode.toResultVo(vo);
							getCsrResult(CertManager.this).setResultCode(vo1.getResultCode());
							getCsrResult(CertManager.this).setResultDesc(vo1.getResultDesc());
							// CSR failures prefer the user callback and otherwise go to the
							// enterprise callback, so one of the two must be non-null.
							if (userCallBack != null) {
								userCallBack.genUserCSRCallBack(getCsrResult(CertManager.this));
							} else {
								enterpriseCallBack.genEnterpriseCSRCallBack(getCsrResult(CertManager.this));
							}
							AuditLogger.OperationLogger.record(getIdentityId(CertManager.this),
									getCertName(CertManager.this), getSerialNumber(CertManager.this),
									getOperationType(CertManager.this), 2,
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

	/**
	 * Requests an application number before the CSR PIN flow; failures go to the CSR result and
	 * the callbacks.
	 */
	public final void submitApplyForCsr(AppInfo appInfo, String pinMode, String pinCode,
			GenUserCSRCallBack userCallBack, GenEnterpriseCSRCallBack enterpriseCallBack) {
		Logger2.log("-businessUserName>", "businessUserName" + certName);
		Logger2.log("-busiNo>", "busiNo" + accessToken);
		Logger2.log("-mkeyNo>", "mkeyNo" + certSerialNo);
		Logger2.log("-appName>", "appName" + appName);
		certNetService.requestApplicationNo(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				String applicationNo = vo.getApplicationNo();
				getUserManager(CertManager.this).saveApplicationNo(getIdentityId(CertManager.this), 1, applicationNo);
				genCsrPinFlow(CertManager.this, appInfo, false, pinMode, pinCode, userCallBack, enterpriseCallBack);
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				getCsrResult(CertManager.this).setResultCode(vo1.getResultCode());
				getCsrResult(CertManager.this).setResultDesc(vo1.getResultDesc());
				if (userCallBack != null) {
					userCallBack.genUserCSRCallBack(getCsrResult(CertManager.this));
				} else {
					enterpriseCallBack.genEnterpriseCSRCallBack(getCsrResult(CertManager.this));
				}
				AuditLogger.OperationLogger.record(getIdentityId(CertManager.this), getCertName(CertManager.this),
						getSerialNumber(CertManager.this), getOperationType(CertManager.this), 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}

	/**
	 * 创建容器，成功或容器已存在时保存容器信息并继续申请证书
	 */
	public final void createContainer(String pinMode, String pinCode, ApplyEnterpriseCertCallBack enterpriseCallBack,
			ApplyUserCertCallBack userCallBack) {
		// Passed unchanged to copyKey as the container flags.
		Long containerFlags = 214L;
		Logger2.log("创建容器>", "容器句柄" + appHandle);
		Logger2.log("创建容器>", "容器名" + containerName2);
		int ret = sofApi.copyKey(appHandle, containerName2, containerFlags);
		Logger2.log("产生容器>>", "容器：" + ret);
		// Both 0 and SAR_CONTAINER_EXISTS count as success, so a container left by an earlier
		// attempt is reused instead of ending the apply.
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
			// The record is saved with isCertExist 0 before the key pair is made, so a later
			// applyCert finds the container and goes to PIN verification instead of creating it
			// again.
			ContainerInfo containerInfo = new ContainerInfo();
			containerInfo.setAppName(appName);
			containerInfo.setContainerName(containerName2);
			containerInfo.setIsDouble(certStatus);
			containerInfo.setAlgkeyLen(keyBits);
			containerInfo.setIsCertExist(0);
			containerInfo.setIsCertImport(0);
			containerInfo.setCertApplyNo(certApplyNo);
			appDataStore.saveContainer(containerInfo);
			// Both the stored pin field and the caller's pinCode are passed on.
			generateKeyPairAndApply(pin, pinMode, pinCode, enterpriseCallBack, userCallBack);
		}
	}

	/**
	 * Requests an application number, then continues the reapply with needsPin and newPinCode
	 * passed through unchanged.
	 */
	public final void submitReapplyForCert(AppInfo appInfo, String pinMode, boolean needsPin, User user,
			Enterprise enterprise, String pinCode, String newPinCode, ReApplyUserCertCallBack userCallBack,
			ReApplyEnterpriseCertCallBack enterpriseCallBack) {
		Logger2.log("-businessUserName>", "businessUserName" + certName);
		Logger2.log("-busiNo>", "busiNo" + accessToken);
		Logger2.log("-mkeyNo>", "mkeyNo" + certSerialNo);
		Logger2.log("-appName>", "appName" + appName);
		certNetService.requestApplicationNo(certName, accessToken, certSerialNo, appName, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo vo) {
				String applicationNo = vo.getApplicationNo();
				getUserManager(CertManager.this).saveApplicationNo(getIdentityId(CertManager.this), 1, applicationNo);
				reapplyUserCert(CertManager.this, appInfo, pinMode, pinCode, needsPin, newPinCode, userCallBack,
						enterpriseCallBack);
			}

			@Override
			public void getFailureResult(NetResultVo vo) {
				ResultVo vo1 = NetResultCode.toResultVo(vo);
				getApplyResult(CertManager.this).setResultCode(vo1.getResultCode());
				getApplyResult(CertManager.this).setResultDesc(vo1.getResultDesc());
				// Reapply failures try the user callback first, the reverse of the apply paths,
				// which try the enterprise callback first.
				if (userCallBack != null) {
					userCallBack.reApplyUserCertCallBack(getApplyResult(CertManager.this));
				} else if (enterpriseCallBack != null) {
					enterpriseCallBack.reApplyEnterpriseCertCallBack(getApplyResult(CertManager.this));
				}
				AuditLogger.OperationLogger.record(getIdentityId(CertManager.this), getCertName(CertManager.this),
						getSerialNumber(CertManager.this), getOperationType(CertManager.this), 2,
						new StringBuilder(String.valueOf(vo1.getResultCode())).toString(), vo1.getResultDesc());
			}
		});
	}
}
