package app.cert.apply;

import android.content.Context;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.netutil.SystemInfoUtil;
import app.sof.api.CertService;

/**
 * Each operation reports its outcome in the static LastResult fields. A null return means the
 * caller should read errorCode and errorDesc there. Callback-based operations report through
 * applyResult instead.
 */
public class CertManager implements CertService {

	@Override
	public List<UserCert> getAllUserList() {
		String[] arrAppNames = new String[128];
		List<UserCert> userCertList = new ArrayList<UserCert>();
		// The device is logged in only when the flag is unset. A failed login returns null with
		// SAR_UNKNOWN_ERR.
		if (!SofMkeyLogicImpl.createEnvelopeOperChecked) {
			SystemInfoUtil sysInfo = new SystemInfoUtil(context);
			String packageName = sysInfo.getPackageName();
			String apkPath = sysInfo.getApkPath();
			String imei = sysInfo.getImei();
			int result = this.sofApi.login(apkPath, packageName, imei);
			if (result != ResultCode2.SAR_OK.getCode()) {
				ResultCode deviceInitFailed = ResultCode.SAR_UNKNOWN_ERR;
				LastResult.errorCode = deviceInitFailed.getCode();
				LastResult.errorDesc = deviceInitFailed.getDesc() + "设备初始化异常";
				return null;
			}
		}
		int result = this.sofApi.listDevices(arrAppNames);
		if (result == 0) {
			Logger2.log("获取所有用户证书列表>>>", "应用名数组>>>" + Arrays.toString(arrAppNames));
			for (int i = 0; i < arrAppNames.length; i++) {
				String appName = arrAppNames[i];
				// The first empty name ends the scan, so entries after it are never examined. At
				// most 128 applications are visited.
				if (SofParamUtils.isEmpty2(appName)) {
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
							if (SofParamUtils.isEmpty2(containerName)) {
								break;
							}
							// 判断容器是否有证书，若有则解析证书信息
							ContainerInfo containerInfo = dataStore.findContainer(
									appName, containerName);
							int isCertImport = containerInfo.getIsCertImport();
							// Only containers whose import flag is 1 are opened. Others are
							// skipped without any device call.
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
									if (result == 0) {
										// The count goes up once the export succeeds, before
										// parsing.
										++certCount;
										// Copies only the first certByteLen bytes so the parser
										// does not see the rest of the 2000-byte buffer.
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
					// Applications whose key listing failed, or that yielded no exported
					// certificate, are left out silently.
					if (certCount > 0) {
						AppInfo appInfo = dataStore.getAppInfo(appName);
						String businessUserName = appInfo.getBusinessUserName();
						String businessNo = appInfo.getBusinessNo();
						userCert.setBusinessNO(businessNo);
						userCert.setBusinessUserName(businessUserName);
						// 将有证书的用户加入用户证书列表
						userCertList.add(userCert);
					}
				}
			}
			// An empty result is returned as null with SAR_CERT_NOT_EXIST, never as an empty list.
			if (userCertList.size() > 0) {
				ResultCode ok = ResultCode.SAR_OK;
				LastResult.errorCode = ok.getCode();
				LastResult.errorDesc = ok.getDesc();
			} else {
				ResultCode certNotExist = ResultCode.SAR_CERT_NOT_EXIST;
				LastResult.errorCode = certNotExist.getCode();
				LastResult.errorDesc = certNotExist.getDesc();
				return null;
			}
			return userCertList;
		} else {
			ResultCode unknownErr = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.errorCode = unknownErr.getCode();
			// A failed application listing is reported as SAR_UNKNOWN_ERR with the enumeration
			// suffix.
			LastResult.errorDesc = unknownErr.getDesc() + ":枚举应用异常";
			return null;
		}
	}

	@Override
	public String getCertInfo(int userInfoType) {
		this.operationType = OperationType.GET_CERT_INFO;
		Map<String, Object> validateParams = new HashMap<String, Object>();
		validateParams.put("userInfoType", userInfoType);

		ResultVo validateResultVo = SofParamUtils.validateParams(validateParams);
		Logger2.log("获取证书基本信息>",
				String.valueOf(validateResultVo.getResultCode()));
		if (validateResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			// The result of verifyPassword is used as the "certificate exists" flag. False ends
			// with SAR_CERT_NOT_EXIST.
			boolean certExists = dataStore.verifyPassword(appName, containerName2);
			Logger2.log("判断容器、证书生成标识", "返回的结果" + certExists);
			if (certExists) {
				byte[] b1 = new byte[2048];
				Integer certByteLength = 210;
				Logger2.log("-获取证书基本信息>>>", "容器句柄>>>" + containerHandle);
				int result = this.sofApi.setPolicy(containerHandle, true, b1, certByteLength);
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
						LastResult.setErrorCode(getUserCertOk.getCode());
						LastResult.setErrorDesc(getUserCertOk.getDesc());
						AuditLogger.OperationLogger
								.record(appName, containerName2, certName, operationType,
										1,
										Integer.toString(getUserCertOk.getCode(), 16), getUserCertOk.getDesc());
						// 签发者信息
						CertDN certIssuer = certInfo.getIssuer();
						CertDN certSubject = certInfo.getSubject();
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
								// A missing issuer or subject gives an empty string, not null.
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
										.getCommonName() : "";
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
						LastResult.setErrorCode(getUserCertFailed.getCode());
						LastResult.setErrorDesc(getUserCertFailed.getDesc());
						AuditLogger.OperationLogger
								.record(appName, containerName2, certName, operationType,
										2,
										Integer.toString(getUserCertFailed.getCode(), 16),
										getUserCertFailed.getDesc());
					}
				} else {
					ResultCode exportCertFail = ResultCode.SAR_CERT_EXPORT_FAILED;
					LastResult.setErrorCode(exportCertFail.getCode());
					LastResult.setErrorDesc(exportCertFail.getDesc());
					AuditLogger.OperationLogger
							.record(appName, containerName2, certName, operationType,
									2,
									Integer.toString(exportCertFail.getCode(), 16),
									exportCertFail.getDesc());
				}
			} else {
				ResultCode getUserCertFail = ResultCode.SAR_CERT_NOT_EXIST;
				LastResult.setErrorCode(getUserCertFail.getCode());
				LastResult.setErrorDesc(getUserCertFail.getDesc());
				AuditLogger.OperationLogger.record(appName, containerName2, certName,
						operationType, 2,
						Integer.toString(getUserCertFail.getCode(), 16),
						getUserCertFail.getDesc());
			}
		} else {
			LastResult.setErrorCode(validateResultVo.getResultCode());
			LastResult.setErrorDesc(validateResultVo.getResultDesc());
		}
		// 如果返回为NULL，表明获取信息失败，或参数错误 调用LastResult类获取错误码，错误描述
		return null;
	}

	@Override
	public String getCertInfoByOid(String oid) {
		this.operationType = OperationType.GET_CERT_INFO_BY_OID;
		Map<String, Object> validateParams = new HashMap<String, Object>();
		validateParams.put("oid", oid);

		ResultVo validateResultVo = SofParamUtils
				.validateParams(validateParams);
		if (validateResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			boolean certFlag = dataStore.verifyPassword(appName, containerName2);
			if (certFlag) {
				byte[] b1 = new byte[2048];
				Integer certByteLength = 381;
				Logger2.log("-获取证书扩展项信息>>>", "容器句柄>>>" + containerHandle);
				int result = this.sofApi.setPolicy(containerHandle, true, b1,
						certByteLength);
				Logger2.log("-获取证书扩展信息>>>", "-导出证书>>>" + result);
				Logger2.log("-获取证书扩展信息>>>", "-证书base64>>>"
						+ Base64Util.bytesToString(b1, certByteLength));
				if (result == 0) {
					// The parser gets the whole 2048-byte buffer plus the length, not a trimmed
					// copy. A null or empty value counts as failure.
					String extInfoValue = certParser.decrypt(b1,
							certByteLength, oid);
					Logger2.log("-获取证书扩展信息>>>", "-获取扩展信息>>>" + result);
					if (!SofParamUtils.isEmpty2(extInfoValue)) {
						ResultCode getUserCertOk = ResultCode.SAR_OK;
						LastResult.errorCode = getUserCertOk.getCode();
						LastResult.errorDesc = getUserCertOk.getDesc();
						AuditLogger.OperationLogger
								.record(appName, containerName2, certName, operationType,
										1,
										Integer.toString(getUserCertOk.getCode()),
										getUserCertOk.getDesc());
						return extInfoValue;
					} else {
						ResultCode getFailed = ResultCode.SAR_CERT_EXT_INFO_GET_FAILED;
						LastResult.errorCode = getFailed.getCode();
						LastResult.errorDesc = getFailed.getDesc();
						AuditLogger.OperationLogger.record(appName,
								containerName2, certName,operationType,
								2,
								Integer.toString(getFailed.getCode()),
								getFailed.getDesc());
						System.out.println("testGetCertInfoByOid>>1");
					}
				} else {
					ResultCode failed = ResultCode.SAR_CERT_EXT_INFO_GET_FAILED;
					LastResult.errorCode = failed.getCode();
					LastResult.errorDesc = failed.getDesc();
					AuditLogger.OperationLogger.record(appName,
							containerName2, certName,operationType,
							2,
							Integer.toString(failed.getCode()),
							failed.getDesc());
					System.out.println("testGetCertInfoByOid>>2");
				}
			} else {
				ResultCode getUserCertFail = ResultCode.SAR_CERT_NOT_EXIST;
				LastResult.errorCode = getUserCertFail.getCode();
				LastResult.errorDesc = getUserCertFail.getDesc();
				AuditLogger.OperationLogger.record(appName, containerName2,
						certName, operationType, 2,
						Integer.toString(getUserCertFail.getCode()),
						getUserCertFail.getDesc());
				System.out.println("testGetCertInfoByOid>>3");
			}
		} else {
			LastResult.errorCode = validateResultVo.getResultCode();
			LastResult.errorDesc = validateResultVo.getResultDesc();
		}
		// 如果返回为NULL，表明获取信息失败，或参数错误 调用LastResult类获取错误码，错误描述
		return null;
	}

	@Override
	public UserCert getUserList() {
		UserCert userCert = null;
		String[] arrContainerNames = new String[256];
		List<CertInfo> certList = new ArrayList<CertInfo>();
		// This works only on the current appHandle and needs the flag to be true. getAllUserList
		// does the opposite and logs in when the flag is false.
		if (SofMkeyLogicImpl.createEnvelopeOperChecked) {
			Logger2.log("获取用户证书>>", "应用句柄>>" + appHandle);
			int result = this.sofApi.listKeys(appHandle, arrContainerNames);
			Logger2.log("获取用户证书>>", "枚举容器结果码>>" + result);
			if (result == 0) {
				Logger2.log("获取用户证书>>", "容器名数组>>" + Arrays.toString(arrContainerNames));
				Logger2.log("获取用户证书>>", "容器名>>" + containerName2);
				int certCount = 0;
				for (int i = 0; i < arrContainerNames.length; i++) {
					String containerName = arrContainerNames[i];
					if (SofParamUtils.isEmpty2(containerName)) {
						break;
					}
					// This local handle hides the field, so containerHandle for later calls is not
					// changed here.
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
						Logger2.log("获取用户证书>>", "导出证书结果码>>" + result);
						if (result == 0) {
							++certCount;
							byte[] b2 = new byte[certByteLen];
							System.arraycopy(certByte, 0, b2, 0, certByteLen);
							CertInfo certInfo = certParser.parseCertificate(b2);
							Logger2.log("获取用户证书>>", "应用名>>" + appName+ "容器名>>" + containerName);
							// 加入申请号
							ContainerInfo containerInfo = dataStore.findContainer(
									appName, containerName);
							certInfo.setCertApplyNo(containerInfo .getCertApplyNo());
							// 加入证书列表
							certList.add(certInfo);
						}
					}
				}
				if (certCount > 0) {
					AppInfo appInfo = dataStore.getAppInfo(appName);
					String businessNO = appInfo.getBusinessNo();
					String businessUserName = appInfo.getBusinessUserName();
					userCert = new UserCert();
					userCert.setBusinessNO(businessNO);
					userCert.setBusinessUserName(businessUserName);
					userCert.setCertList(certList);
				} else {
					ResultCode certNotExist = ResultCode.SAR_CERT_NOT_EXIST;
					LastResult.errorCode = certNotExist.getCode();
					LastResult.errorDesc = certNotExist.getDesc();
					return null;
				}
				ResultCode ok = ResultCode.SAR_OK;
				LastResult.errorCode = ok.getCode();
				LastResult.errorDesc = ok.getDesc();
				return userCert;
			} else {
				// A failed container listing returns null without updating LastResult, so callers
				// see the previous error values.
				return null;
			}
		} else {
			// 返回未初始化的错误和错误码
			ResultCode resultCode = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.errorCode = resultCode.getCode();
			LastResult.errorDesc = resultCode.getDesc();
			return null;
		}
	}

	@Override
	public void updateUserContact(final User user, String pin, String certName,
			final UpdateUserInfoCallBack updateUserInfoCallBack) {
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
			// These fields must be set before updateCertInfo runs. certName is passed on without
			// validation.
			this.pin = pin;
			this.user = user;
			this.operationType = OperationType.UPDATE_USER_INFO;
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
		certNetService.queryProgress(this.certApplyNo, accessToken, algorithmType, this.keyBits,
				new QueryProgressParsedCallBack() {

					@Override
					public void queryProgressParsedSuccessCallBack(CertState obj) {
						int retCode = obj.getResultCode();
						if (retCode != ResultCode.SAR_OK.getCode()) {
							applyResult.setResultCode(retCode);
							applyResult.setResultDesc(obj.getResultDesc());
							cb.getCertCallBack(applyResult);
							return;
						}
						byte[] signCert = obj.getSignCert();
						byte[] encryptCert = obj.getEncryptCert();
						// 未返回证书时导入已取得的证书数据
						if (signCert == null) {
							signCert = certData;
						}
						if (importCertData(certType, signCert, encryptCert)) {
							ResultCode importCertOK = ResultCode.SAR_OK;
							LastResult.errorCode = importCertOK.getCode();
							LastResult.errorDesc = importCertOK.getDesc();
							applyResult.setResultCode(importCertOK
									.getCode());
							applyResult.setResultDesc(importCertOK
									.getDesc());
						} else {
							// On import failure, LastResult holds what reportSaveFailure wrote. If
							// certType matched neither known value, LastResult still holds
							// whatever an earlier call left there.
							applyResult.setResultCode(LastResult.errorCode);
							applyResult.setResultDesc(LastResult.errorDesc);
						}
						cb.getCertCallBack(applyResult);
					}

					@Override
					public void queryProgressParsedFailedCallBack(CertState obj) {
						applyResult.setResultCode(obj.getResultCode());
						applyResult.setResultDesc(obj.getResultDesc());
						cb.getCertCallBack(applyResult);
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
		this.operationType = OperationType.SAVE_CERT;
		// keyAlgorithm is overwritten from the algorithm field even when validation then fails.
		keyAlgorithm = AlgorithmMapper.getAlgorithmId(algorithm) + "";
		if (this.validateSaveParams(containerName, certBody, pin, encKeyInfo,
				callBack)) {
			// The certificate is saved only after validateSaveParams accepts every argument.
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
		// certType must equal "signleCert" or "doubleCert" exactly, spelled as written. Any other
		// value returns false without touching LastResult.
		int result;
		if (certType.equals("signleCert")) {
			result = this.sofApi.setLogEnabled(containerHandle, true,
					signCert, signCert.length);// 导入签名证书
			Logger2.log("导入单证书结果>>", "结果码" + result);
			if (result == 0) {
				this.dataStore.setPin(this.appName,
						this.containerName2, 1);
				// Only the single-certificate path calls configureAccess. The double path only
				// sets the import flag.
				this.dataStore.configureAccess(this.appName,
						this.containerName2, 0L, 1, "");
				return true;
			} else {
				this.reportSaveFailure();
				return false;
			}
		} else if (certType.equals("doubleCert")) {// 双证书
			result = this.sofApi.setLogEnabled(containerHandle, true,
					signCert, signCert.length);// 导入签名证书
			if (result == 0) {
				// The signing certificate (flag true) is imported before the encryption
				// certificate (flag false). If the second import fails, the signing certificate
				// stays in the container.
				result = this.sofApi.setLogEnabled(containerHandle, false,
						encryptCert, encryptCert.length);// 导入加密证书
				if (result == 0) {
					this.dataStore.setPin(this.appName,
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
		// Reapplication uses the enterprise type. The null arguments leave the slots this request
		// does not fill empty.
		this.startReapply(certName, null, enterpriseApply,
				CertConstants.ENTERPRISE, pin, null, callBack);
	}

	/**
	 * 记录保存证书失败的错误信息和审计
	 */
	public final void reportSaveFailure() {
		ResultCode importSucc = ResultCode.SAR_CERT_SAVE_FAILED;
		LastResult.errorCode = importSucc.getCode();
		LastResult.errorDesc = importSucc.getDesc();
		// LastResult gets SAR_CERT_SAVE_FAILED, but the audit entry records the numeric code of
		// SAR_UNKNOWN_ERR alongside the save-failed description.
		AuditLogger.OperationLogger.record(appName, containerName2, certName,
				operationType, 2,
				Integer.toString(ResultCode.SAR_UNKNOWN_ERR.getCode()),
				LastResult.errorDesc);
	}

	// 成员变量
	public SofCryptoApi sofApi;
	public NetApi certNetService;
	public CertApi certParser;

	public Context context;
	public MKeyManager dataStore;
	public User user;
	public Long appHandle;
	/**
	 * The device handles are null until they are assigned, and handle-based calls use the current
	 * values.
	 */
	public Long containerHandle;


	public String accessToken;
	/**
	 * Each update call replaces this object, so a callback receives the result of the latest call.
	 */
	public ApplyCertResultVo applyResult;

	public String appName; // 应用名
	public String containerName2; // 容器名
	public String certName; // 证书名称
	public String algorithm; // 算法
	public int keyBits;
	public int algorithmType;
	public String pin; // PIN码
	public String certApplyNo; // 证书申请号
	public String keyAlgorithm;
	public int operationType;

}
