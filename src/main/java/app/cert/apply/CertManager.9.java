package app.cert.apply;

import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.log.OperationLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.SofParamUtils;
import app.sof.api.CertService;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 证书服务：证书状态更新、导入证书保存与证书补办。
 */
public class CertManager implements CertService {
	
	public static byte[] defaultUserId;
	/**
	 * The static initializer sets defaultUserId as a side effect, and the length is 16 bytes.
	 */
	public static int defaultUserIdLength = (CertManager.defaultUserId = "1234567812345678".getBytes()).length;
	
	public ApplyCertResultVo applyResult;
	public int operationType;
	public User user;
	public byte[] certBytes;
	public ApplyCertResultVo applyResult2;
	
	public int keyBits;	
	public String appName;
	public String containerName2; 
	public String certName;
	public String certApplyNo;
	public Long appHandle;
	public Long containerHandle;
	public boolean doubleCert;
	public String algorithm;
	public int applyType;
	// 非对称算法
	public String keyAlgorithm; 
	public Long cacheKey;
	public String certSn;
	public String accessToken;
	public String certSerialNo;
	public Enterprise enterprise;
	public boolean firstPinSetFlag = false;
	
	public SofCryptoApi sofApi;
	
	public MKeyManager mKeyManager;
	
	public CertApi certParser;
	
	public NetApi certNetService;
	
	@Override
	public void generateEnterpriseCsr(Enterprise enterprise, String containerName, GenEnterpriseCSRCallBack csrCallback) {
		genEnterpriseCsr(enterprise, containerName, csrCallback);
	}

	@Override
	public void reapplyUserCertByPin(User user, String certType, String newPin, ReApplyUserCertCallBack userBack) {
		Logger2.log(">>", "补办弹pin缓存");
		operationType = OperationType.REAPPLY_USER;
		// The certType argument is forwarded in the container-name position, and the cert type is
		// fixed to ENC_CERT_TYPE.
		startReapply(certType/**真实容器名**/, user, null, CertConstants.ENC_CERT_TYPE, newPin, userBack, null/**弹pin补办**/);
	}

	@Override
	public void reapplyEnterpriseCertWithPin(Enterprise enterprise, String certType, String container, String pin, ReApplyEnterpriseCertCallBack back) {
		Logger2.log("补办企业>>", "补办传pin不缓存");
		operationType = OperationType.REAPPLY_ENTERPRISE;
		startReapply(container, null, enterprise, certType, pin, null/**不弹pin补办**/, back);
	}
	
	@Override
	public void updateCertStatus(long certStatus, String identityId, final UpdateCertStatusCallBack updateCertStatusCallBack) {
		operationType = OperationType.UPDATE_CERT_STATUS;
		
		final ResultVo certResultVo = new ResultVo();

		Logger2.log("入参校验>","...."+certStatus);
		
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("certStatus", certStatus);
		params.put("updateCertStatusCallBack", updateCertStatusCallBack);

		ResultVo validateResult = SofParamUtils.validateParams(params);
		if(validateResult.getResultCode() != ResultCode.SAR_OK.getCode())	updateCertStatusCallBack.updateCertStatusCallBack(validateResult);
		else {
			int certInfoInt;

			// certStatus maps to the certInfo value sent to renewCertificate: 1 gives 20, 2 gives
			// 30, and any other value, 0 included, gives 10.
			if(certStatus == 1) {certInfoInt = 20;}
			else if(certStatus == 2) {certInfoInt = 30;}
			else {certInfoInt = 10;}

			boolean isExist = mKeyManager.verifyPassword(appName, containerName2);
			Logger2.log("判断容器、证书结果>", "...."+isExist);

			// The validation result object is reused to carry the not-exist code back to the
			// caller.
			if(!isExist) {
				ResultCode resultCode = ResultCode.SAR_CERT_NOT_EXIST;
				validateResult.setResultCode(resultCode.getCode());
				validateResult.setResultDesc(resultCode.getDescription());
				updateCertStatusCallBack.updateCertStatusCallBack(validateResult);
				// The result code is logged as a hex string. The fifth argument is 2 on every
				// failure path and 1 on success paths.
				OperationLogger.record(appName, containerName2, certName, operationType, 2, Integer.toString(resultCode.getCode(), 16), resultCode.getDescription());
			} else {
				//1、导出数字证书
				boolean signCert= true;
				byte[] pbCert = new byte[2048];
				Integer pulCertLen = 222;

				int returnCodes = sofApi.setPolicy(containerHandle, signCert, pbCert, pulCertLen );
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

					// An empty serial number is treated as a parse failure, even though the export
					// itself returned 0.
					if(SofParamUtils.isEmpty2(certinfo.getSerial())) {
						ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
						certResultVo.setResultCode(resultCode.getCode());
						certResultVo.setResultDesc(resultCode.getDescription() + "：解析证书异常");
						updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
						OperationLogger.record(appName, containerName2, certName, operationType, 2, Integer.toString(resultCode.getCode(), 16), resultCode.getDescription());
					}else {
						long certId = 1;
						final int certInfo = certInfoInt; 
						ContainerInfo containerInfo2 = mKeyManager.findContainer(appName, containerName2);
						
						// certId stays 1 when no container record is found.
						if(containerInfo2 != null) certId = containerInfo2.getCertNo();
						Logger2.log("-证书编号>", "....."+certId);
						certNetService.renewCertificate(containerName2, appName, certSerialNo, certId, certApplyNo, accessToken, certInfo, identityId, new NetResultCallBack() {
							@Override
							public void getFailureResult(NetResultVo netResultVo) {
								ResultVo certResultVo = NetResultCode.toResultVo(netResultVo);
								// The failure code and description are stored through setPinValue
								// and setNewPin so the log record below can read them back with
								// getPinValue and getNewPin.
								setPinValue(CertManager.this, String.valueOf(certResultVo.getResultCode()));
								setNewPin(CertManager.this, certResultVo.getResultDesc());
								updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
								OperationLogger.record(getIdentityId(CertManager.this), getContainerName(CertManager.this), getSerialNumber(CertManager.this), getOperationType(CertManager.this), 2, getPinValue(CertManager.this), getNewPin(CertManager.this));
							}
							@Override
							public void getSuccessResult(NetResultVo netResultVo) {
								// Only certStatus values other than 1 and 2 (certInfo 10) reach
								// the key-info check and the database removal. The caller is
								// notified only when getKeyInfo returns 0, while the success
								// record below is written either way.
								if(certInfo == 10) {
									SofCryptoApi keyManager = getStoreManager(CertManager.this);
									int keyInfo = keyManager.getKeyInfo(getEnterpriseId(CertManager.this), getContainerName(CertManager.this));
									if(0 == keyInfo) {
										MKeyManager userManager = getUserManager(CertManager.this);
										Logger2.log("删除数据库结果>>", "..."+userManager.changePassword(getIdentityId(CertManager.this), getContainerName(CertManager.this)));
										certResultVo.setResultCode(ResultCode.SAR_OK.getCode());
										certResultVo.setResultDesc(ResultCode.SAR_OK.getDescription());
										updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
									}
									OperationLogger.record(getIdentityId(CertManager.this), getContainerName(CertManager.this), getSerialNumber(CertManager.this), getOperationType(CertManager.this), 1, Integer.toString(ResultCode.SAR_OK.getCode(), 16), ResultCode.SAR_OK.getDescription());
								}
								else {
									certResultVo.setResultCode(ResultCode.SAR_OK.getCode());
									certResultVo.setResultDesc(ResultCode.SAR_OK.getDescription());
									updateCertStatusCallBack.updateCertStatusCallBack(certResultVo);
									OperationLogger.record(getIdentityId(CertManager.this), getContainerName(CertManager.this), getSerialNumber(CertManager.this), getOperationType(CertManager.this), 1, Integer.toString(ResultCode.SAR_OK.getCode(), 16), ResultCode.SAR_OK.getDescription());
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
		Logger2.log("保存证书>>", "标识" + identifier);
		boolean isImported = importCertData(identifier, signCert, encCert);
		Logger2.log("导入证书>>", "结果：" + isImported);
		Logger2.log("导入证书>>", "结果：" + certType);
		// When firstPinSetFlag is set, this save skips PIN caching once and clears the flag, so
		// the next save caches normally.
		if(!firstPinSetFlag) {
			// The PIN is cached only when the import succeeded, the cert type is ENC_CERT_TYPE and
			// the PIN is non-empty.
			if(isImported && CertConstants.ENC_CERT_TYPE.equals(certType) && !SofParamUtils.isEmpty2(pin)) {
				Logger2.log("-保存证书流程>>", "进入缓存pin流程");
				mKeyManager.cachePin(appName, pin);
			}
		} else {
			Logger2.log("-保存证书流程>>", "首次设置PIN，不缓存");
			firstPinSetFlag = false;
		}
		if(isImported) {
			OperationLogger.record(appName, containerName2, certName, operationType, 1, NetResultCode.NET_SUCCESS.getCode(), "成功");
			Base64Util.encode(signCert);
			Logger2.log("加密证书值->>", "加密证书" + encCert);
			// The encrypted cert is encoded only when it is non-null and non-empty, so a
			// single-cert import logs null here.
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
		ResultVo certResultVo = new ResultVo();
		ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
		certResultVo.setResultCode(resultCode.getCode());
		certResultVo.setResultDesc(resultCode.getDescription() + ":容器不存在");
		back.saveCertCallBack(certResultVo);
		// The code is logged in decimal here, while updateCertStatus logs it in hex.
		OperationLogger.record(appName, containerName2, certName, operationType, 2, resultCode.getCode()+"", resultCode.getDescription() + "容器不存在");
	}
	
	/**
	 * 补办：容器不存在时先创建容器并保存容器信息再补办，容器存在时走申领流程
	 */
	public final void reapplyCertFlow(final String identityId, final String containerName, boolean isContainerExists, final String pin, final String certType, final ReApplyUserCertCallBack userBack, final ReApplyEnterpriseCertCallBack entBack) {
		
		applyResult2 = new ApplyCertResultVo();
		Logger2.log("-isContainerExists>>", "结果："+isContainerExists);
		if(!isContainerExists) {
			// The container name is derived from apply number, serial and algorithm concatenated
			// in this order, together with cacheKey. Changing the order changes the generated
			// name.
			String	cacheKey_str = certApplyNo + certSn + algorithm;
			String newContainerName = SofMkeyLogicImpl.generateContainerName(cacheKey_str, cacheKey);
			int returnCode = sofApi.copyKey(appHandle, newContainerName, containerHandle);
			// A container-already-exists code counts as success, so a container left behind by an
			// earlier attempt is reused rather than failing the reapply.
			if(returnCode == 0 || returnCode == ResultCode2.SAR_CONTAINER_EXISTS.getCode()) {
				Logger2.log("进入补办流程", "容器创建成功");

				// 入库
				ContainerInfo containerInfo = new ContainerInfo();
				containerInfo.setAppName(appName);
				containerInfo.setContainerName(newContainerName);
				containerInfo.setAlgkeyLen(keyBits);
				containerInfo.setIsDouble(doubleCert ? 1 : 0);
				// A new container is recorded as holding no certificate yet, so checkCertStatus
				// reports SAR_CERT_NOT_EXIST for it until the reapply completes.
				containerInfo.setIsCertExist(0);
				containerInfo.setCertApplyNo(certApplyNo);
				// saveContainer signals failure with -1, and any other value is treated as saved.
				boolean isSucc = mKeyManager.saveContainer(containerInfo) != -1;
				if(!isSucc) {
					ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
					applyResult2.setResultCode(resultCode.getCode());
					applyResult2.setResultDesc(resultCode.getDescription() + ":保存容器异常");
					// The user callback takes precedence over the enterprise one. If both are
					// null, nobody is notified but the failure is still logged.
					if(userBack != null) {userBack.reApplyUserCertCallBack(applyResult2);} else if(entBack != null) {entBack.reApplyEnterpriseCertCallBack(applyResult2);}
					OperationLogger.record(appName, newContainerName, certName, operationType, 2, resultCode.getCode()+"", resultCode.getDescription() + ":保存容器异常");
				} else {
					checkContainerAndReapply(identityId, containerName, pin, certType, userBack, entBack);
				}
			} else {
				ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
				applyResult2.setResultCode(resultCode.getCode());
				applyResult2.setResultDesc(resultCode.getDescription() + ":创建容器异常");
				if(userBack != null) {userBack.reApplyUserCertCallBack(applyResult2);} else if(entBack != null) {entBack.reApplyEnterpriseCertCallBack(applyResult2);}
				OperationLogger.record(appName, newContainerName, certName, operationType, 2, resultCode.getCode()+"", resultCode.getDescription() + ":创建容器异常");
			}
		} else {
			
			applyUserCertFlow(pin, containerName, new ApplyUserCertCallBack() {
				@Override
				public void applyUserCertCallBack(ApplyCertResultVo applyResultVo) {
					// A missing certificate switches to the reapply path. An apply failure is
					// rewritten to SAR_CERT_REAPPLY_FAILED and only logged, and neither callback
					// is invoked on that branch.
					if(applyResultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
						CertManager.reapplyCert(CertManager.this, identityId, containerName, pin, certType, userBack, entBack);
					} else if(applyResultVo.getResultCode() == ResultCode.SAR_CERT_APPLY_FAILED.getCode()) {
						ResultCode resultCode = ResultCode.SAR_CERT_REAPPLY_FAILED;
						applyResultVo.setResultCode(resultCode.getCode());
						applyResultVo.setResultDesc(resultCode.getDescription());
						OperationLogger.record(getIdentityId(CertManager.this), getContainerName(CertManager.this), getSerialNumber(CertManager.this), getOperationType(CertManager.this), 2, resultCode.getCode() + "", resultCode.getDescription());
					} else {
						
						// A null userBack is taken to mean the enterprise path, so entBack must
						// then be non-null.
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
		this.user = user;
		// The enterprise is cleared so a user apply never carries enterprise state left by an
		// earlier call on this instance.
		enterprise = null;
		this.applyType = applyType;

		operationType = OperationType.APPLY_USER;

		applyCert(null, user, CertConstants.SIGN_CERT_TYPE, newPin, null, userCallback);
	}
	
	/**
	 * 校验参数并查询容器中证书是否存在；容器不存在时返回 null
	 */
	public final ResultVo checkCertStatus(Map<String, Object> params) {
		// keyAlgorithm is derived before validation, so it is updated even when the parameters are
		// rejected.
		keyAlgorithm = AlgorithmMapper.getAsymmetricName(algorithm);
		
		ResultVo resultVo = SofParamUtils.validateParams(params);
		
		if(resultVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
			return resultVo;
		}
		
		ContainerInfo containerInfo = mKeyManager.findContainer(appName, containerName2);
		Logger2.log("-containerInfo->", "判断容器是否存在" + containerInfo);
		if(containerInfo != null) {
			// An isCertExist value of 1 means a certificate is present, and any other value is
			// reported as not existing.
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
			// A null result means no container record exists, and callers must check for it before
			// reading a result code.
			resultVo = null;
		}
		return resultVo;
	}

}
