/*
 * Builds and hands out the crypto objects for a software key device: certificate operators,
 * signers, digest and MAC helpers, and symmetric ciphers, each tied to a container opened on that
 * device. Setup runs initialize, then initCheck, then dispatchStatus, then handleStatus, and ends
 * in createApp or openApp, which call markInitialized to set the static initialized flag that the
 * open* methods, deleteKey and modifyPIN check. Container and application names come from hashName
 * applied to joined inputs. checkParams and checkCertParams store the opened container's name and
 * handle in instance fields, and the record* calls that follow pass those fields to the provider's
 * logic services. Outcomes are written to LastResult.code and desc rather than thrown, and
 * getLastError reads them back; the static fields make device state shared by every instance.
 */
package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;

import android.content.Context;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.certoper.impl.RSACertOperWithPinNoCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.RSACertOperWithoutPinCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.RSACertOperWithoutPinNoCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.SM2CertOperWithPinNoCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.SM2CertOperWithoutPinCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.SM2CertOperWithoutPinNoCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.SM2ThreCertOperWithPinNoCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.SM2ThreCertOperWithoutPinCacheImpl;
import com.renlelio.mkey.sof.certoper.impl.SM2ThreCertOperWithoutPinNoCacheImpl;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.signature.impl.RSASignatureWithPinNoCacheImpl;
import com.renlelio.mkey.sof.signature.impl.RSASignatureWithoutPinCacheImpl;
import com.renlelio.mkey.sof.signature.impl.RSASignatureWithoutPinNoCacheImpl;
import com.renlelio.mkey.sof.signature.impl.SM2SignatureWithPinNoCacheImpl;
import com.renlelio.mkey.sof.signature.impl.SM2SignatureWithoutPinCacheImpl;
import com.renlelio.mkey.sof.signature.impl.SM2SignatureWithoutPinNoCacheImpl;
import com.renlelio.mkey.sof.signature.impl.SM2ThreSignatureWithPinNoCacheImpl;
import com.renlelio.mkey.sof.signature.impl.SM2ThreSignatureWithoutPinCacheImpl;
import com.renlelio.mkey.sof.signature.impl.SM2ThreSignatureWithoutPinNoCacheImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.mkey.sof.core.crypto.CertInfo2;
import app.mkey.sof.core.crypto.CertStatus;
import app.mkey.local.sdk.asym.impl.RsaAsymCertInfo;
import app.mkey.local.sdk.asym.impl.RsaCertInfo;
import app.mkey.local.sdk.asym.impl.RsaCertStatus;
import app.mkey.local.sdk.asym.impl.Sm2AsymCertInfo;
import app.mkey.local.sdk.asym.impl.Sm2CertInfo;
import app.mkey.local.sdk.asym.impl.Sm2CertStatus;
import app.mkey.local.sdk.asym.impl.ThresholdAsymCertInfo;
import app.mkey.local.sdk.asym.impl.ThresholdCertInfo;
import app.mkey.local.sdk.asym.impl.ThresholdCertStatus;
import app.mkey.local.sdk.cipher.CertOper2;
import app.mkey.local.sdk.cipher.PinCertOper;
import app.mkey.local.sdk.cipher.impl.AesCipher;
import app.mkey.local.sdk.cipher.impl.AesCipherCached;
import app.mkey.local.sdk.cipher.impl.AesCipherWithPin;
import app.mkey.local.sdk.cipher.impl.DesCipher;
import app.mkey.local.sdk.cipher.impl.DesCipherCached;
import app.mkey.local.sdk.cipher.impl.DesCipherWithPin;
import app.mkey.local.sdk.cipher.impl.SM4Cipher;
import app.mkey.local.sdk.cipher.impl.SM4CipherCached;
import app.mkey.local.sdk.cipher.impl.SM4CipherWithPin;
import app.mkey.local.sdk.cipher.impl.TripleDesCipher;
import app.mkey.local.sdk.cipher.impl.TripleDesCipherCached;
import app.mkey.local.sdk.cipher.impl.TripleDesCipherWithPin;
import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.ConfigValues;
import app.config2.LastResult;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.local.sdk.digest.EncryptResult;
import app.mkey.local.sdk.digest.KeyResult;
import app.mkey.local.sdk.digest.impl.HashOperImplB;
import app.mkey.local.sdk.digest.impl.MacOperImplC;
import app.mkey.local.sdk.digest.impl.SecretOperImplD;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.P7SignApi;
import app.mkey.bridge.SofCryptoApi;
import app.sof.api.PinService;
import app.sof.api.ServiceFactory2;
import app.netutil.Base64Util;
import app.netutil.DebugLog;
import log.core.Logger2;
import app.netutil.SofParamUtils;
import app.netutil.SystemInfoUtil;

/**
 * MKEY本地逻辑服务实现：初始化，以及证书操作、签名、摘要、对称加解密等实例的获取
 */
public class SofMkeyLogicImpl implements ServiceFactory2 {
	/**
	 * Static buffers shared by all instances; hashName passes them, with keyLen1 and keyLen2, to
	 * deriveKey on each call.
	 */
	public static byte[] keyBuf1 = new byte[10];
	public static byte[] keyBuf2 = new byte[10];
	public static int keyLen1;
	public static int keyLen2;
	/**
	 * Static handle that openCertOpNoPinByAlg sets to 200; the open* methods forward it to
	 * recordHash, and createApp and deleteKey pass it to hashName, which replaces whatever handle
	 * it gets. It is null until openCertOpNoPinByAlg has run in some instance.
	 */
	public static Long defaultHandle;
	/**
	 * Starts at 209 and is replaced only by applyAppHandle; moveKey, openSession, getDeviceHandle
	 * and each record* call read it.
	 */
	public Long appHandle = 209l;//应用句柄
	/**
	 * Rewritten by the openCertOp* methods (0, 214 or defaultHandle) and, on success only, by
	 * checkParams (200) and checkCertParams (201); otherwise it keeps the last value, which the
	 * record* calls read.
	 */
	public Long containerHandle = 206l;//容器句柄
	public PinService pinService;
	public MKeyManager mKeyManager;
	/**
	 * Static, so once any instance reaches markInitialized every instance passes the
	 * initialization checks; nothing in this class sets it back to false.
	 */
	public static boolean initialized = false;// 初始化标识
	public String mkeyId;// 密钥设备id
	public String appName;// 应用名称
	/**
	 * Set only when checkParams or checkCertParams opens a container; the openCertOp* methods use
	 * a local variable of the same name and leave this field as it was.
	 */
	public String containerName;// 容器名
	/**
	 * Must be set before checkParams runs, since checkParams calls equals on it with no null
	 * check; "symmetric" files algMode under symAlg, and any other value files it under signAlg.
	 */
	public String operationType;// 接口模块名称，签名接口为"signature"，对称接口为"symmetric"
	public CertApi certApi;
	/**
	 * Static and reassigned by every constructor and every hashName call, so all instances share
	 * whichever device API the provider returned last.
	 */
	public static SofCryptoApi sofCrypto;
	public Context context;  //上下文，用于获取手机imei等信息
	public String businessUserName;
	public String businessNo;
	public P7SignApi p7SignApi;

	/**
	 * @input context 为中间件的上下文环境
	 * @throws null
	 * @output null
	 * @describe 获取服务提供者，并获取各接口实例
	 */
	public SofMkeyLogicImpl(Context context) {
		this.context = context;// 获取中间件上下文环境
		// All services come from the provider current at construction time; setContext later
		// refreshes only pinService.
		ServiceProvider serviceProvider = ServiceLocator.getProvider();
		this.certApi = serviceProvider.getCertApi();
		sofCrypto = serviceProvider.getSofCryptoApi();
		this.pinService = serviceProvider.getPinService();
		this.p7SignApi = serviceProvider.getP7SignApi();
		this.mKeyManager = serviceProvider.getMKeyManager();
	}

	/**
	 * 获取摘要
	 * @param inputCode 入参
	 * @param handle 句柄（内部固定为200）
	 * @return 摘要生成的名称，失败返回null
	 */
	public static String hashName(String inputCode, Long handle) {
		int resultCode = 0;
		String containerName = null;
		// The incoming handle is overwritten with 200 before any use, so the value a caller passes
		// has no effect here.
		handle = 200l;
		sofCrypto = ServiceLocator.getProvider().getSofCryptoApi();
		// A non-zero result nulls the handle, which skips both loadKeyBlob and releaseHandle and
		// leaves the method returning null.
		resultCode = sofCrypto.deriveKey(1, keyBuf1, keyLen1, keyBuf2, keyLen2, handle);
		Logger2.log("---hashResult----->", resultCode+"...");
		Logger2.log("---hashhandle----->", handle+"...");
		if (resultCode != 0) {
			handle =null;
		}
		if (handle != null) {
			Integer length = 200;
			byte[] pbKeyBlob = new byte[0x40];
			// getBytes() uses the platform default charset, so non-ASCII input gives bytes that
			// depend on that charset; callers pass joined strings such as "A001" + "user1" +
			// "SM2_1" = "A001user1SM2_1".
			resultCode = sofCrypto.loadKeyBlob(handle, inputCode.getBytes(),inputCode.getBytes().length, pbKeyBlob, length);
			if (resultCode == 0) {
				containerName = Base64Util.bytesToString(pbKeyBlob, length);
				// Slash and backslash are removed from the converted string, so a result such as
				// "ab/c\\d" becomes "abcd".
				containerName = containerName.replace("/", "");
				containerName = containerName.replace("\\", "");
			} else {
				//没创建出来啊！
				containerName = null;
			}
			Logger2.log("---新创建容器名----->", ": " + containerName);
		}
		DebugLog.write("新创建的容器名MKeyLocalLogicServiceImpl.sm3Hash:", null, "容器名 : " + containerName, false);
		if (handle != null) {
			// The derived handle is released whenever deriveKey succeeded, whether or not
			// loadKeyBlob did.
			sofCrypto.releaseHandle(handle);
		}
		return containerName;
	}
	/**
	 * @input
	 * @returnObject KeyResult
	 * @throws null
	 * @output null
	 * @describe 通过用户信息获取密钥操作实例
	 */
	@Override
	public KeyResult openCertReaderByAlg(String certApplyNo, String userCn, String keyAlg) {
		KeyResult certOper = null;
		// THRESHOLD keys are rejected before validation or container work, with
		// SAR_NOT_SUPPORT_YET_ERR, and no fields change.
		if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(keyAlg))) {
			ResultCode resultCode = ResultCode.SAR_NOT_SUPPORT_YET_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
		// checkCertParams validates, requires initialization, opens the derived container and
		// fills containerName and containerHandle, which recordHash reads below.
		int resultCode2 = checkCertParams(certApplyNo,userCn,keyAlg);
		if(resultCode2 == ResultCode2.SAR_OK.getCode()){
			SecretOperImplD secretOper = new SecretOperImplD();
			certOper = secretOper;
			// A new SecretOperImplD is built and given the context on each call; nothing is cached
			// between calls.
			secretOper.init(context);
		}else{
			certOper = null;
		}

		if(certOper==null)
			return null;
		else {
			// Sets SAR_OK only once the instance exists and has been recorded; on failure
			// LastResult holds whatever checkCertParams wrote.
			ServiceLocator.getProvider().getHashLogic().recordHash(appName,appHandle,keyAlg,containerName,containerHandle,businessUserName,defaultHandle);
			ResultCode errorCode = ResultCode.SAR_OK;
			LastResult.code = errorCode.getCode();
			LastResult.desc = errorCode.getDesc();
			return certOper;
		}
	}

	/**
	 * Follows the same flow as openCertReaderByAlg: THRESHOLD rejected, checkCertParams opens the
	 * container, then a new MacOperImplC is built and recorded through recordHash.
	 */
	@Override
	public KeyResult openVerifierByAlg(String certApplyNo, String userCn, String keyAlg) {
		KeyResult certOper = null;
		if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(keyAlg))) {
			ResultCode resultCode = ResultCode.SAR_NOT_SUPPORT_YET_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
		int resultCode2 = checkCertParams(certApplyNo,userCn,keyAlg);
		if(resultCode2 == ResultCode2.SAR_OK.getCode()){
			MacOperImplC macOper = new MacOperImplC();
			certOper = macOper;
			macOper.init(context);
		}else{
			certOper = null;
		}

		if(certOper==null)
			return null;
		else {
			ServiceLocator.getProvider().getHashLogic().recordHash(appName,appHandle,keyAlg,containerName,containerHandle,businessUserName,defaultHandle);
			ResultCode errorCode = ResultCode.SAR_OK;
			LastResult.code = errorCode.getCode();
			LastResult.desc = errorCode.getDesc();
			return certOper;
		}
	}

	/**
	 * @input
	 * @returnObject EncryptResult
	 * @throws null
	 * @output null
	 * @describe 通过用户信息获得生成摘要的实例
	 */
	@Override
	public EncryptResult openCertReader(String certApplyNo, String userCn, String keyAlg) {
		// Same flow as openCertReaderByAlg, but it builds a HashOperImplB, returned as an
		// EncryptResult.
		EncryptResult certOper = null;
		if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(keyAlg))) {
			ResultCode resultCode = ResultCode.SAR_NOT_SUPPORT_YET_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
		int resultCode2 = checkCertParams(certApplyNo,userCn,keyAlg);
		if(resultCode2 == ResultCode2.SAR_OK.getCode()){
			HashOperImplB hashOper = new HashOperImplB();
			certOper = hashOper;
			hashOper.init(context);
		}else{
			certOper = null;
		}

		if(certOper==null)
			return null;
		else {
			ServiceLocator.getProvider().getHashLogic().recordHash(appName,appHandle,keyAlg,containerName,containerHandle,businessUserName,defaultHandle);
			ResultCode errorCode = ResultCode.SAR_OK;
			LastResult.code = errorCode.getCode();
			LastResult.desc = errorCode.getDesc();
			return certOper;
		}
	}

	/**
	 * @input
	 * @returnObject CertOperWithoutPin
	 * @throws null
	 * @output null
	 * @describe 通过用户信息获得证书操作实例（缓存方式，不含pin码）
	 */
	@Override
	public CertOperWithoutPin openCertOpNoPin(String certApplyNO, String userCN, String algorithm, int keyLen, boolean isReplace) {
		// Checks run in a set order: non-empty inputs and keyLen in {1024, 2048, 256}, then
		// certApplyNO at most 16 and userCN at most 128 characters, then keyLen per algorithm,
		// then initialization, and only then is the container name derived. Unlike the other open*
		// methods, THRESHOLD is accepted here.
		Logger2.log("----------->", "dfsdfsaf");
		CertOperWithoutPin certOperNoPin = null;
		ContainerInfo containerInfo = null;
		ResultCode resultCode;
		Logger2.log("algorithm", algorithm+"11111");
		Logger2.log("algKeyLen",keyLen+"====>");
		if (SofParamUtils.isEmpty(certApplyNO) || SofParamUtils.isEmpty(userCN)
				|| SofParamUtils.isEmpty(algorithm) || ((keyLen != 1024 && keyLen != 2048 && keyLen != 256))) {//通过入参校驗，防止空指针
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
		Logger2.log("参数校验通过", algorithm+"11111");
		//长度校验
		if(certApplyNO.length() > 16 || userCN.length() > 128) {
			resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
		Logger2.log("------算法------>", "结果："+algorithm);
		Logger2.log("------模长------>","结果："+keyLen);

		// This check compares the raw algorithm string, while the class choice below uses
		// AlgorithmMapper.getAsymmetricName. Example: "RSA" with 256 passes the first check but
		// fails here with SAR_IN_DATA_ERR; "SM2_1" with 2048 fails the next branch; other names
		// pass with any of the three lengths.
		if ("RSA".equals(algorithm) && (1024 != keyLen && 2048 != keyLen)) {
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		} else if (("SM2_1".equals(algorithm) || "THRESHOLD".equals(algorithm)) && 256 != keyLen) {//门限类型入参keyLen为256
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		if(!initialized){
			resultCode = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		//判断容器是否存在
		String hashData = certApplyNO + userCN + algorithm;
		// hashName returns null on any device failure, which is reported as SAR_UNKNOWN_ERR with
		// the ":sm3异常" suffix.
		String containerName = hashName(hashData, null);
		Logger2.log("--sm3Hash--containerName------>", containerName);
		if(SofParamUtils.isEmpty(containerName)) {
			resultCode = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc() + ":sm3异常";
			return null;
		}

		// A found container with a non-empty name must be opened through moveKey before an
		// operator is built; if moveKey fails, no operator is made and the method returns null.
		containerInfo = mKeyManager.findContainer(appName, containerName);//根据容器获取容器信息findContainer

		//处理容器句柄值
		// 与容器进行连接。
		if(containerInfo != null && !SofParamUtils.isEmpty(containerInfo.getContainerName())){
			// The handle used to open an existing container in this method is 0.
			containerHandle = new Long(0);
			//打开容器，成功返回OK，失败返回错误
			int resultCodeNew = sofCrypto.moveKey(appHandle,containerName,containerHandle);
			if(resultCodeNew != 0){
				resultCode = ResultCode.SAR_UNKNOWN_ERR;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc() + ":打开容器异常";
			}else{
				resultCode = ResultCode.SAR_OK;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc();
				if ("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
					RSACertOperWithoutPinCacheImpl impl = new RSACertOperWithoutPinCacheImpl();
					certOperNoPin = impl;
					impl.setContext(context);
				} else if
				("SM2".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
					SM2CertOperWithoutPinCacheImpl impl = new SM2CertOperWithoutPinCacheImpl();
					certOperNoPin = impl;
					impl.setContext(context);
				} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
					SM2ThreCertOperWithoutPinCacheImpl impl = new SM2ThreCertOperWithoutPinCacheImpl();
					certOperNoPin = impl;
					impl.setContext(context);
				}
			}
		}else{
			// When no container record exists, an operator is still built for the mapped
			// algorithm, without opening anything on the device.
			resultCode = ResultCode.SAR_OK;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			if ("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				RSACertOperWithoutPinCacheImpl impl = new RSACertOperWithoutPinCacheImpl();
				certOperNoPin = impl;
				impl.setContext(context);
			} else if
			("SM2".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				SM2CertOperWithoutPinCacheImpl impl = new SM2CertOperWithoutPinCacheImpl();
				certOperNoPin = impl;
				impl.setContext(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				SM2ThreCertOperWithoutPinCacheImpl impl = new SM2ThreCertOperWithoutPinCacheImpl();
				certOperNoPin = impl;
				impl.setContext(context);
			}
		}

		if(certOperNoPin != null) {
			// Recorded only when an operator was built; recordCertOp receives the local derived
			// container name, not the containerName field.
			ServiceLocator.getProvider().getCertOperLogic().recordCertOp(mkeyId,this.businessNo,businessUserName,certApplyNO,userCN,appName,appHandle,containerName,containerHandle,algorithm,keyLen,isReplace);
		}
		return certOperNoPin;
	}

	/**
	 * @input
	 * @returnObject CertOperWithPin
	 * @throws null
	 * @output null
	 * @describe 通过用户信息获得证书操作实例（含pin码）
	 */
	@Override
	public CertOperWithPin openCertOpWithPin(String certApplyNO, String userCN, String algorithm, int keyLen, boolean isReplace) {
		// Same checks and order as openCertOpNoPin, but an existing container is opened with
		// handle 214, and the operators built are the WithPinNoCache variants.
		CertOperWithPin certOperWithPin = null;
		ContainerInfo containerInfo = null;
		ResultCode resultCode;

		if (SofParamUtils.isEmpty(certApplyNO) || SofParamUtils.isEmpty(userCN)
				|| SofParamUtils.isEmpty(algorithm) || ((keyLen != 1024 && keyLen != 2048 && keyLen != 256))) {//通过入参校驗，防止空指针
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		//长度校验
		if(certApplyNO.length() > 16 || userCN.length() > 128) {
			resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		Logger2.log("------算法------>", "结果："+algorithm);
		Logger2.log("------模长------>","结果："+keyLen);

		if ("RSA".equals(algorithm) && (1024 != keyLen && 2048 != keyLen)) {
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		} else if (("SM2_1".equals(algorithm) || "THRESHOLD".equals(algorithm)) && 256!=keyLen) {
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		if(!initialized){
			resultCode = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		//判断容器是否存在
		String hashData = certApplyNO + userCN + algorithm;
		String containerName = hashName(hashData, null);
		if(SofParamUtils.isEmpty(containerName)) {
			resultCode = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc() + ":sm3异常";
			return null;
		}

		containerInfo = mKeyManager.findContainer(appName, containerName);	//根据容器获取容器信息findContainer
		//处理容器句柄值
		// 与容器进行连接。
		if(containerInfo != null && !SofParamUtils.isEmpty(containerInfo.getContainerName())){
			// Existing containers in this method are opened with handle 214 before moveKey.
			containerHandle = new Long(214);
			//打开容器，成功返回OK，失败返回错误
			int resultCodeNew = sofCrypto.moveKey(appHandle,containerName,containerHandle);
			if(resultCodeNew != 0){
				resultCode = ResultCode.SAR_UNKNOWN_ERR;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc() + ":打开容器异常";
			}else{
				resultCode = ResultCode.SAR_OK;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc();

				if ("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
					RSACertOperWithPinNoCacheImpl impl = new RSACertOperWithPinNoCacheImpl();
					certOperWithPin = impl;
					impl.setContext(context);
				} else if
				("SM2".contains(AlgorithmMapper.getAsymmetricName(algorithm))) {
					SM2CertOperWithPinNoCacheImpl impl = new SM2CertOperWithPinNoCacheImpl();
					certOperWithPin = impl;
					impl.setContext(context);
				} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
					SM2ThreCertOperWithPinNoCacheImpl impl = new SM2ThreCertOperWithPinNoCacheImpl();
					certOperWithPin = impl;
					impl.setContext(context);
				}
			}
		}else{
			resultCode = ResultCode.SAR_OK;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			if ("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				RSACertOperWithPinNoCacheImpl impl = new RSACertOperWithPinNoCacheImpl();
				certOperWithPin = impl;
				impl.setContext(context);
			} else if
			("SM2".contains(AlgorithmMapper.getAsymmetricName(algorithm))) {
				SM2CertOperWithPinNoCacheImpl impl = new SM2CertOperWithPinNoCacheImpl();
				certOperWithPin = impl;
				impl.setContext(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				SM2ThreCertOperWithPinNoCacheImpl impl = new SM2ThreCertOperWithPinNoCacheImpl();
				certOperWithPin = impl;
				impl.setContext(context);
			}
		}

		if(certOperWithPin != null) {
			// As in openCertOpNoPin, the local derived name and the current containerHandle are
			// recorded, and only when an operator was built.
			ServiceLocator.getProvider().getCertOperLogic().recordCertOp(mkeyId,this.businessNo,businessUserName,certApplyNO,userCN,appName,appHandle,containerName,containerHandle,algorithm,keyLen,isReplace);
		}
		return certOperWithPin;
	}

	/**
	 * @input
	 * @returnObject CertOperWithoutPin
	 * @throws null
	 * @output null
	 * @describe 通过用户信息获得证书操作实例（非缓存方式，不含pin码）
	 */
	@Override
	public CertOperWithoutPin openCertOpNoPinByAlg(String certApplyNO, String userCN, String algorithm, int keyLen, boolean isReplace) {
		// Same validation and order as the other openCertOp* methods; it differs in setting the
		// static defaultHandle, treating only a null lookup result as an absent container, and
		// building the WithoutPinNoCache variants.
		CertOperWithoutPin certOperNoPin = null;
		ContainerInfo containerInfo = null;
		ResultCode resultCode;

		if (SofParamUtils.isEmpty(certApplyNO) || SofParamUtils.isEmpty(userCN)
					|| SofParamUtils.isEmpty(algorithm) || ((keyLen != 1024 && keyLen != 2048 && keyLen != 256))) {//通过入参校驗，防止空指针
				resultCode = ResultCode.SAR_IN_DATA_ERR;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc();
				return null;
			}
		//长度校验
		if(certApplyNO.length() > 16 || userCN.length() > 128) {
			resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		Logger2.log("------算法------>", "结果："+algorithm);
		Logger2.log("------模长------>","结果："+keyLen);

		if ("RSA".equals(algorithm) && (1024 != keyLen && 2048 != keyLen)) {
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		} else if (("SM2_1".equals(algorithm) || "THRESHOLD".equals(algorithm)) && 256 != keyLen) {
			resultCode = ResultCode.SAR_IN_DATA_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		if(!initialized){
			resultCode = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		//判断容器是否存在
		String hashData = certApplyNO + userCN + algorithm;
		// Sets the static defaultHandle for all instances; later open* calls forward it to
		// recordHash.
		defaultHandle = 200l;
		String containerName = hashName(hashData, null);
		if(SofParamUtils.isEmpty(containerName)) {
			resultCode = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc() + "sm3异常";
			return null;
		}

		containerInfo = mKeyManager.findContainer(appName, containerName);	//根据容器获取容器信息findContainer
		//处理容器句柄值
		if(containerInfo == null){
			resultCode = ResultCode.SAR_OK;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();

			//判断算法
			Logger2.log("----------algorithm----------->", "algorithm的值" + algorithm);
			if ("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				RSACertOperWithoutPinNoCacheImpl impl = new RSACertOperWithoutPinNoCacheImpl();
				certOperNoPin = impl;
				impl.setContext(context);
			} else if
				("SM2".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				Logger2.log("----------进入sm2方法--------------->", "进入SM2方法");
				SM2CertOperWithoutPinNoCacheImpl impl = new SM2CertOperWithoutPinNoCacheImpl();
				certOperNoPin = impl;
				impl.setContext(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				SM2ThreCertOperWithoutPinNoCacheImpl impl = new SM2ThreCertOperWithoutPinNoCacheImpl();
				certOperNoPin = impl;
				impl.setContext(context);
			}
		}else{
			//打开容器，成功返回OK，失败返回错误
			containerHandle = defaultHandle;
			int resultCodeNew = sofCrypto.moveKey(appHandle,containerName,containerHandle);
			if(resultCodeNew != 0){
				resultCode = ResultCode.SAR_UNKNOWN_ERR;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc() + ":打开容器异常";
			}else{
				resultCode = ResultCode.SAR_OK;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc();

					//判断算法
					if ("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
						RSACertOperWithoutPinNoCacheImpl impl = new RSACertOperWithoutPinNoCacheImpl();
						certOperNoPin = impl;
						impl.setContext(context);
					} else if
					("SM2".contains(AlgorithmMapper.getAsymmetricName(algorithm))) {
						SM2CertOperWithoutPinNoCacheImpl impl = new SM2CertOperWithoutPinNoCacheImpl();
						certOperNoPin = impl;
						impl.setContext(context);
					} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
						SM2ThreCertOperWithoutPinNoCacheImpl impl = new SM2ThreCertOperWithoutPinNoCacheImpl();
						certOperNoPin = impl;
						impl.setContext(context);
					}
			}
		}

		if(certOperNoPin != null) {
			ServiceLocator.getProvider().getCertOperLogic().recordCertOp(mkeyId,this.businessNo,businessUserName,certApplyNO,userCN,appName,appHandle,containerName,containerHandle,algorithm,keyLen,isReplace);
		}
		return certOperNoPin;
	}


	/**
	 * @input 参数 businessUserName 业务用户名, businessNo 业务编号, businessNumber 应用标识, callBack 回调
	 * @throws null
	 * @output null
	 * @describe MKEY密钥申请初始化接口实现
	 */
	@Override
	public void initialize(final String businessUserName, final String businessNo,
			final String businessNumber, final InitializeCallBack callBack) {
		// Both fields are stored before validation, so even a call that fails its checks replaces
		// the previous business values.
		this.businessNo = businessNo;
		this.businessUserName = businessUserName;

		//1、校验入参，获取设备与应用信息
		int initCheckInt = initCheck(businessUserName, businessNo, businessNumber, callBack);

		//-2表示校验失败，直接在initCheck方法中返回
		if(initCheckInt == -2){
			return;
		}

		//2、判断MKEY的该设备的状态，吊销或锁定，直接返回相应错误值
		int status = mKeyManager.getMKeyInfo().getmKeyStatus();
		//3、依据MKeyInfo和AppInfo的返回结果，创建应用或打开应用
		dispatchStatus(status, initCheckInt, initCheckInt, callBack);
	}

	/**
	 * @input 参数 certApplyNo 证书申请编号, userCn 用户标识, algorithm 算法标识, symAlg 对称加密算法标识
	 * @return CertOper2
	 * @throws null
	 * @output null
	 * @describe 获取对称加解密类实例
	 */
	@Override
	public CertOper2 openCipher(String certApplyNo, String userCn, String algorithm, String symAlg) {
		// operationType is set first because checkParams reads it to file symAlg under the right
		// key.
		operationType = "symmetric";
		CertOper2 cipher = null;
		if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
			ResultCode resultCode = ResultCode.SAR_NOT_SUPPORT_YET_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
		// Only a return equal to the SAR_OK code means the container was opened; its name and
		// handle are then in the fields that recordSym reads.
		int resultCode = checkParams(certApplyNo, userCn, algorithm, symAlg);
		if (resultCode == ResultCode2.SAR_OK.getCode()) {
			// The class is chosen by the family name of symAlg; an unmatched family leaves cipher
			// null, so nothing is recorded and null is returned.
			if ("SM4".equals(AlgorithmMapper.getSymmetricFamily(symAlg))) {
				SM4Cipher impl = new SM4Cipher();
				cipher = impl;
				impl.init(context);
			} else if ("AES".equals(AlgorithmMapper.getSymmetricFamily(symAlg))) {
				AesCipher impl = new AesCipher();
				cipher = impl;
				impl.init(context);
			} else if ("3DES".equals(AlgorithmMapper.getSymmetricFamily(symAlg))) {
				TripleDesCipher impl = new TripleDesCipher();
				cipher = impl;
				impl.init(context);
			} else if ("DES".equals(AlgorithmMapper.getSymmetricFamily(symAlg))) {
				DesCipher impl = new DesCipher();
				cipher = impl;
				impl.init(context);
			}
		}

		if(cipher != null){
			ServiceLocator.getProvider().getSymLogic().recordSym(businessUserName,appName,appHandle,containerName,containerHandle,algorithm,symAlg);
			ResultCode tmpCode = ResultCode.SAR_OK;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc();
		}

		return cipher;
	}

	/**
	 * @input 参数 certApplyNo 证书申请编号, userCn 用户标识, algorithm 算法标识, symAlget 对称加密算法标识
	 * @return CertOper2
	 * @throws null
	 * @output null
	 * @describe 获取对称加解密类实例（缓存方式）
	 */
	@Override
	public CertOper2 openSignatureWithAlg(String certApplyNo, String userCn, String algorithm, String symAlget) {
		// Same flow as openCipher, but it builds the Cached cipher variants (SM4, AES, 3DES, DES).
		operationType = "symmetric";
		CertOper2 cipher = null;
		if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
			ResultCode resultCode = ResultCode.SAR_NOT_SUPPORT_YET_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}

		int resultCode = checkParams(certApplyNo, userCn, algorithm, symAlget);
		Logger2.log("---------resultCode--------->", resultCode +"");
		
		if (resultCode == ResultCode2.SAR_OK.getCode()) {
			if ("SM4".equals(AlgorithmMapper.getSymmetricFamily(symAlget))) {//SM4缓存
				SM4CipherCached impl = new SM4CipherCached();
				cipher = impl;
				impl.init(context);
			} else if ("AES".equals(AlgorithmMapper.getSymmetricFamily(symAlget))) {
				AesCipherCached impl = new AesCipherCached();
				cipher = impl;
				impl.init(context);
			} else if ("3DES".equals(AlgorithmMapper.getSymmetricFamily(symAlget))) {
				TripleDesCipherCached impl = new TripleDesCipherCached();
				cipher = impl;
				impl.init(context);
			} else if ("DES".equals(AlgorithmMapper.getSymmetricFamily(symAlget))) {
				DesCipherCached impl = new DesCipherCached();
				cipher = impl;
				impl.init(context);
			}
		}

		if(cipher != null){
			ServiceLocator.getProvider().getSymLogic().recordSym(businessUserName,appName,appHandle,containerName,containerHandle,algorithm,symAlget);
			ResultCode tmpCode = ResultCode.SAR_OK;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc();
		}
		return cipher;
	}

	/**
	 * @input 参数 certApplyNo 证书申请编号, userCn 用户标识, algorithm 算法标识, encryderAlg 对称加密算法标识
	 * @return PinCertOper
	 * @describe 获取对称加解密类实例（含pin码）
	 */
	@Override
	public PinCertOper openCipherWithPin(String certApplyNo, String userCn, String algorithm,
			String encryderAlg) {
		// Same flow as openCipher, but it builds the WithPin cipher variants and returns them as
		// PinCertOper.
		operationType = "symmetric";
		PinCertOper cipher = null;
		if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
			ResultCode resultCode = ResultCode.SAR_NOT_SUPPORT_YET_ERR;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return null;
		}
		int resultCode = checkParams(certApplyNo, userCn, algorithm, encryderAlg);
		if (resultCode == ResultCode2.SAR_OK.getCode()) {
			if ("SM4".equals(AlgorithmMapper.getSymmetricFamily(encryderAlg))) {
				SM4CipherWithPin impl = new SM4CipherWithPin();
				cipher = impl;
				impl.init(context);
			} else if ("AES".equals(AlgorithmMapper.getSymmetricFamily(encryderAlg))) {
				AesCipherWithPin impl = new AesCipherWithPin();
				cipher = impl;
				impl.init(context);
			} else if ("3DES".equals(AlgorithmMapper.getSymmetricFamily(encryderAlg))) {
				TripleDesCipherWithPin impl = new TripleDesCipherWithPin();
				cipher = impl;
				impl.init(context);
			} else if ("DES".equals(AlgorithmMapper.getSymmetricFamily(encryderAlg))) {
				DesCipherWithPin impl = new DesCipherWithPin();
				cipher = impl;
				impl.init(context);
			}
		}

		if(cipher != null){
			ServiceLocator.getProvider().getSymLogic().recordSym(businessUserName,appName,appHandle,containerName,containerHandle,algorithm,encryderAlg);
			ResultCode tmpCode = ResultCode.SAR_OK;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc();
		}

		return cipher;
	}

	/**
	 * @return CertStatus
	 * @throws null
	 * @describe 获取证书存储状态
	 */
	@Override
	public CertStatus openCertStatus(String certApplyNo, String userCn, String algorithm) {
		// No THRESHOLD rejection here: a ThresholdCertStatus is built for that mapped name. The
		// container is opened by checkCertParams, and recordAsym gets the fields it set.
		CertStatus certKeyStore = null;
		int resultCode = checkCertParams(certApplyNo,userCn,algorithm);
		if(resultCode == ResultCode2.SAR_OK.getCode()){
			if("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))){
				RsaCertStatus impl = new RsaCertStatus();
				certKeyStore = impl;
				impl.init(context);
			} else if("SM2".equals(AlgorithmMapper.getAsymmetricName(algorithm))){
				Sm2CertStatus impl = new Sm2CertStatus();
				certKeyStore = impl;
				impl.init(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				ThresholdCertStatus impl = new ThresholdCertStatus();
				certKeyStore = impl;
				impl.init(context);
			}
		}else{
			certKeyStore = null;
		}

		if(certKeyStore==null)
			return null;
		else {
			ServiceLocator.getProvider().getAsymLogic().recordAsym(mkeyId, businessUserName, appName, appHandle, containerName, containerHandle, algorithm);
			ResultCode errorCode = ResultCode.SAR_OK;
			LastResult.code = errorCode.getCode();
			LastResult.desc = errorCode.getDesc();
			return certKeyStore;
		}

	}

	/**
	 * @return CertInfo2
	 * @describe 获取非对称证书操作实例
	 */
	@Override
	public CertInfo2 openStoreHandle(String certApplyNo, String userCn, String algorithm) {
		// Builds the RSA, SM2 or threshold CertInfo2 for the mapped algorithm once checkCertParams
		// has opened the container; an unmatched name returns null without recording.
		CertInfo2 certInfo = null;
		int resultCode = checkCertParams(certApplyNo,userCn,algorithm);
		if(resultCode == ResultCode2.SAR_OK.getCode()){
			if("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))){
				RsaCertInfo impl = new RsaCertInfo();
				certInfo = impl;
				impl.init(context);
			} else if("SM2".equals(AlgorithmMapper.getAsymmetricName(algorithm))){
				Sm2CertInfo impl = new Sm2CertInfo();
				certInfo = impl;
				impl.init(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				ThresholdCertInfo impl = new ThresholdCertInfo();
				certInfo = impl;
				impl.init(context);
			}
		}

		if(certInfo != null) {
			ServiceLocator.getProvider().getAsymLogic().recordAsym(mkeyId, businessUserName, appName, appHandle, containerName, containerHandle, algorithm);
			ResultCode errorCode = ResultCode.SAR_OK;
			LastResult.code = errorCode.getCode();
			LastResult.desc = errorCode.getDesc();
		}
		return certInfo;
	}

	/**
	 * @return CertInfo2
	 * @describe 获取非对称证书操作实例，并记录日志
	 */
	@Override
	public CertInfo2 openStoreHandleByAlg(String certApplyNo, String userCn, String algorithm) {
		// Same as openStoreHandle but builds the Asym CertInfo variants and writes the check
		// result and recorded fields to DebugLog.
		CertInfo2 certInfo = null;
		int resultCode = checkCertParams(certApplyNo,userCn,algorithm);
		Logger2.log("返回的结果", "结果" + resultCode);
		DebugLog.write("commonMethod", null, "返回的结果" + resultCode, false);
		if(resultCode == ResultCode2.SAR_OK.getCode()){
			if("RSA".equals(AlgorithmMapper.getAsymmetricName(algorithm))){
				RsaAsymCertInfo impl = new RsaAsymCertInfo();
				certInfo = impl;
				impl.init(context);
			} else if("SM2".equals(AlgorithmMapper.getAsymmetricName(algorithm))){
				Sm2AsymCertInfo impl = new Sm2AsymCertInfo();
				certInfo = impl;
				impl.init(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithm))) {
				ThresholdAsymCertInfo impl = new ThresholdAsymCertInfo();
				certInfo = impl;
				impl.init(context);
			}
		}

		if(certInfo != null) {
			ServiceLocator.getProvider().getAsymLogic().recordAsym(mkeyId, businessUserName, appName, appHandle, containerName, containerHandle, algorithm);
			DebugLog.write("asymmetricLogicService.setProperty:", null,
					"mkeyNO:" + mkeyId + "businessUserName:" + businessUserName + "appName:" + appName + "appHandle:containerName:" + containerName
					+ "containerHandle:" + containerHandle + "algorithm:" + algorithm, false);
			ResultCode errorCode = ResultCode.SAR_OK;
			LastResult.code = errorCode.getCode();
			LastResult.desc = errorCode.getDesc();
		}
		return certInfo;
	}

	/**
	 * @return boolean 【true-处理成功】【false-处理失败】
	 * @describe 删除密钥：删除应用及其容器后重新创建应用
	 */
	@Override
	public boolean deleteKey() {
		//0、莫忘记检验初始化
		if (!initialized) {
			ResultCode tmpCode = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc();
			return false;
		}

		//1、删除应用
		Logger2.log("---------删除密钥--------->>","初始化通过");
		// The first device step; any result other than the SAR_OK code stops deleteKey with
		// ":删除应用异常".
		int versionBackBuffer = sofCrypto.getVersion(appName);
		Logger2.log("---------删除密钥--------->>","skf删除应用"+versionBackBuffer);
		if(versionBackBuffer != ResultCode2.SAR_OK.getCode()){
			ResultCode tmpCode = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc() + ":删除应用异常";
			return false;
		}
		//2、删除本地存储中应用信息
		int removeResult = mKeyManager.removeContainer(appName);
		if(removeResult < 0){
			ResultCode tmpCode = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc() + ":删除应用信息异常";
			return false;
		}
		int appSpeedResult = mKeyManager.getRetryCount(appName);
		if(appSpeedResult < 0){
			ResultCode tmpCode = ResultCode.SAR_UNKNOWN_ERR;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc() + ":删除容器异常";
			return false;
		}
		//创建默认应用
		String retryStr = ConfigValues.pinRetryTimes;
		String appOpenPIN = CertConstants.defaultAppName;
		appOpenPIN = hashName(appOpenPIN, defaultHandle);//hash密码
		Long appHandleBuffer = 310l;//应用句柄
		// The new session starts from a local handle of 310; on success applyAppHandle passes that
		// value to this instance and the five logic services.
		int versionBack = sofCrypto.openSession(appName, appOpenPIN, Integer.parseInt(retryStr), 0x10, appHandleBuffer);
		Logger2.log("---------删除密钥--------->>","创建应用"+versionBack);
		if(versionBack == ResultCode2.SAR_OK.getCode()){
			//设置应用句柄
			applyAppHandle(appHandleBuffer);
			AppInfo appInfo = new AppInfo();
			appInfo.setAppName(appName);
			appInfo.setAppStatus(0);
			appInfo.setAppIsUpload(0);
			appInfo.setBusinessUserName(businessUserName);
			appInfo.setBusinessNo(businessNo);
			appInfo.setIsPinSet(0);
			// The new application is registered with status 0, not uploaded and no PIN set, the
			// same record createApp writes.
			mKeyManager.registerApp(appInfo);
			ResultCode tmpCode = ResultCode.SAR_OK;
			LastResult.code = tmpCode.getCode();
			LastResult.desc = tmpCode.getDesc();
			return true;
		}
		ResultCode tmpCode = ResultCode.SAR_UNKNOWN_ERR;
		LastResult.code = tmpCode.getCode();
		LastResult.desc = tmpCode.getDesc() + "创建应用异常";
		return false;
	}

	/**
	 * @describe 获取最近一次操作的结果
	 */
	@Override
	public ResultVo getLastError() {
		// LastResult is static, so this reports the last outcome written by any instance; a null
		// description is shown as "成功" while the code is passed through unchanged.
		ResultVo resultVo = new ResultVo();
		resultVo.setResultCode(LastResult.code);
		String desc = LastResult.desc;
		if (desc == null) {
			resultVo.setResultDesc("成功");
		} else {
			resultVo.setResultDesc(desc);
		}
		return resultVo;
	}

	@Override
	public String getVersion() {
		return ConfigValues.sdkVersion;
	}

	@Override
	public void finalize() {}

	/**
	 * 校验参数并打开容器
	 */
	public final int checkParams(String certApplyNO, String userCN, String algorithm, String algMode) {
		//0、入参校验
		ResultCode ne;
		// Returns -1 for invalid parameters, -2 when not initialized, -3 when the container name
		// cannot be derived, -4 when the container is absent, -5 when it cannot be opened, and
		// otherwise moveKey's result. The -3 path does not write LastResult, so the previous
		// outcome stays there.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("certApplyNO", certApplyNO);
		params.put("userCN", userCN);
		params.put("algorithm", algorithm);
		// Throws NullPointerException if no caller has set operationType yet.
		if(operationType.equals("symmetric")){
			params.put("symAlg", algMode);//算法模式
		}else{
			params.put("signAlg", algMode);//算法模式
		}
		ResultVo vo = SofParamUtils.validateParams(params);
		if (!(vo.getResultCode() == ResultCode.SAR_OK.getCode())) {
			LastResult.code = vo.getResultCode();
			LastResult.desc = vo.getResultDesc();
			return -1;
		}
		Logger2.log("获取签名类实例", "校验参数通过");
		// 判断当前设备初始化状态;
		if (!initialized) {
			ne = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = ne.getCode();
			LastResult.desc = ne.getDesc();
			return -2;
		}
		Logger2.log("获取签名类实例", "初始化通过");
		Logger2.log("获取签名类实例certApplyNO:",certApplyNO+"初始化通过");
		Logger2.log("获取签名类实例userCN:",userCN+"初始化通过");
		Logger2.log("获取签名类实例algorithm:",algorithm+"初始化通过");
		String hashName = certApplyNO + userCN + algorithm;
		Logger2.log("获取签名类实例", "容器名摘要之前的值" + hashName);
		// The name is derived from certApplyNO + userCN + algorithm, so the same three values
		// always lead to the same container, and a different algorithm string leads to a different
		// one.
		hashName = hashName(hashName, null);
		Logger2.log("获取签名类实例", "做完摘要后的值" + hashName);
		if(SofParamUtils.isEmpty(hashName)) {
			return -3;
		}
		Logger2.log("获取签名类实例", "应用名" + appName);
		//判断容器是否存在
		if (!mKeyManager.verifyPassword(appName, hashName)) {
			ne = ResultCode.SAR_CERT_NOT_EXIST;
			LastResult.code = ne.getCode();
			LastResult.desc = ne.getDesc();
			return -4;
		} else {
			// A temporary handle is used so that containerHandle and containerName change only
			// after moveKey succeeds; a failed check leaves the previous container in the fields.
			Long containerHandleTmp = 200l;
			//进入目标容器
			int resultCode = sofCrypto.moveKey(appHandle, hashName, containerHandleTmp);
			if(resultCode != ResultCode2.SAR_OK.getCode()){
				ne = ResultCode.SAR_UNKNOWN_ERR;
				LastResult.code = ne.getCode();
				LastResult.desc = ne.getDesc() + ":打开容器异常";
				return -5;
			}else{
				containerHandle = containerHandleTmp;
				containerName = hashName;
				ne = ResultCode.SAR_OK;
				LastResult.code = ne.getCode();
				LastResult.desc = ne.getDesc();
				Logger2.log("获取签名类实例","容器句柄---》》》" + containerHandleTmp);
			}
			return resultCode ;
		}
	}
	/**
	 * 校验参数并打开容器
	 */
		public final int checkCertParams(String certApplyNO, String userCN, String algorithm) {
		//0、入参校验
		ResultCode ne;
		// Same steps and return codes as checkParams without the algorithm-mode entry, so it does
		// not read operationType; it opens with handle 201 and logs each outcome to DebugLog.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("certApplyNO", certApplyNO);
		params.put("userCN", userCN);
		params.put("algorithm", algorithm);
		DebugLog.write("commonMethod入参：",null, params.toString(),false);
		ResultVo vo = SofParamUtils.validateParams(params);
		if (! (vo.getResultCode()==ResultCode.SAR_OK.getCode())) {
			DebugLog.write("commonMethod校验参数",null, "错误",false);
			LastResult.code = vo.getResultCode();
			LastResult.desc = vo.getResultDesc();
			return -1;
		}

		// 判断当前设备是否初始化;
		if (!initialized) {
			ne = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = ne.getCode();
			LastResult.desc = ne.getDesc();
			DebugLog.write("commonMethod：isMKeyInit",null, LastResult.code + LastResult.desc,false);
			return -2;
		}

		String hashName = certApplyNO + userCN + algorithm;
		hashName = hashName(hashName, null);
		if(SofParamUtils.isEmpty(hashName)) {
			DebugLog.write("commonMethod",null, "containerName为空-3",false);
			return -3;
		}
		//判断容器是否存在
		if (!mKeyManager.verifyPassword(appName, hashName)) {
			ne = ResultCode.SAR_CERT_NOT_EXIST;
			LastResult.code = ne.getCode();
			LastResult.desc = ne.getDesc();
			DebugLog.write("commonMethod:containerExist",null, LastResult.code + LastResult.desc,false);
			return -4;
		} else {
			Long containerHandleTmp = 201l;
			//进入目标容器
			int resultCode = sofCrypto.moveKey(appHandle, hashName, containerHandleTmp);
			if(resultCode != ResultCode2.SAR_OK.getCode()){
				ne = ResultCode.SAR_UNKNOWN_ERR;
				LastResult.code = ne.getCode();
				LastResult.desc = ne.getDesc() + ":打开容器异常！";
				DebugLog.write("commonMethod：OpenContainer",null, LastResult.code + LastResult.desc + "打开容器失败",false);
				return -5;
			}else{
				containerHandle = containerHandleTmp;
				containerName = hashName;
				ne = ResultCode.SAR_OK;
				LastResult.code = ne.getCode();
				LastResult.desc = ne.getDesc();
				DebugLog.write("commonMethod：OpenContainer",null, LastResult.code + LastResult.desc,false);
			}
			return resultCode ;
		}
	}
	/**
	 * 与密码设备建立连接
	 */
	public final int checkDeviceInit() {
		// Passes the APK path, data directory and IMEI from SystemInfoUtil to sofCrypto.login;
		// context must already be set, and initCheck treats any non-zero result as not
		// initialized.
		SystemInfoUtil systemInfoUtil = new SystemInfoUtil(context);
		String dataDir = systemInfoUtil.getDataDir();
		String apkPath = systemInfoUtil.getApkPath() ;
		String machineCode = systemInfoUtil.getImei();
		int devResult;
		devResult = sofCrypto.login(apkPath, dataDir, machineCode);
		return devResult;
	}

	/**
	 * 校验入参并准备设备与应用，返回-2表示失败（已回调），-1表示应用不存在，否则为应用状态
	 */
	public int initCheck(String businessUserName, String businessNo, String businessNumber, InitializeCallBack callBack){
		//先给结果赋固定值
		ResultVo resultVo = new ResultVo();
		//1、参数验证
		Map<String, Object> inParams = new HashMap<String, Object>();
		// appToken is validated from the original map and masked as "***" only in the copy that
		// gets logged.
		inParams.put("businessUserName", businessUserName);
		inParams.put("businessNO", businessNo);
		inParams.put("appToken", businessNumber);
		//日志中不输出appToken
		Map<String, Object> logParams = new HashMap<String, Object>(inParams);
		logParams.put("appToken", "***");
		DebugLog.write("checkAppExists: 入参：", null, logParams.toString(), false);
		//校验
		ResultVo validResult = SofParamUtils.validateParams(inParams);
		if (!(validResult.getResultCode() == ResultCode.SAR_OK.getCode())) {
			// Each failure path in initCheck invokes the callback itself before returning -2, so
			// initialize must not call it again.
			callBack.initializeCallBack(validResult);
			DebugLog.write("checkAppExists: 入参错误：", null, validResult.getResultDesc() + validResult.getResultCode(), false);
			return -2;
		}
		Logger2.log("---初始化接口基础流程--->>", "参数校验成功");
		DebugLog.write("初始化接口基础流程", null, "参数校验成功", false);
		//本地变量赋值
		this.businessUserName = businessUserName;
		boolean result = false;//应用是否存在
		//2、获取Mkey设备标识码；Mkey设备以及应用是否存在
		boolean mkeyExists = true;//Mkey设备是否已存在
		int appStatus = -1;
		MKeyInfo mKeyInfo = mKeyManager.getMKeyInfo();
		if(mKeyInfo == null){//不存在，创建
			// A new device ID is a random UUID with its dashes removed, giving 32 hex characters,
			// and it is saved at once; a -1 from saveMKeyInfo is reported as SAR_IN_DATA_ERR.
			mkeyId = UUID.randomUUID().toString().replaceAll("-", "");
			mKeyInfo = new MKeyInfo();
			mKeyInfo.setmKeyId(mkeyId);
			int result1 = mKeyManager.saveMKeyInfo(mKeyInfo);
			if(result1 == -1){
				resultVo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
				resultVo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
				callBack.initializeCallBack(resultVo);
				DebugLog.write("保存软密码设备出错:", null, resultVo.toString(), false);
				return -2;
			}
			Logger2.log("---初始化接口基础流程--->>", "软密码设备不存在，生成成功，ID为："+mkeyId);
			DebugLog.write("初始化接口基础流程:", null, "软密码设备不存在，生成成功，ID为："+mkeyId, false);
			// With a newly created device record, an application record found later is ignored and
			// -1 is returned, so createApp runs.
			mkeyExists = false;
		}else{
			mkeyId = mKeyInfo.getmKeyId();
			Logger2.log("---初始化接口基础流程--->>", "软密码设备存在，ID为："+mkeyId);
			DebugLog.write("初始化接口基础流程:", null, "软密码设备存在，ID为："+mkeyId, false);
		}

		//3、设备初始化
		int devResult = checkDeviceInit();
		if(devResult != 0){
			resultVo.setResultCode(ResultCode.SAR_NOT_INITIALIZE.getCode());
			resultVo.setResultDesc(ResultCode.SAR_NOT_INITIALIZE.getDesc());
			callBack.initializeCallBack(resultVo);
			DebugLog.write("secure初始化设备，返回未初始化:", null, resultVo.toString(), false);
			return -2;
		}
		//4、根据业务用户名生成应用名
		appName = hashName(businessUserName, null);
		Logger2.log("---初始化接口基础流程--->>", "businessUserName:"+businessUserName+"---应用名为："+appName);
		if(appName == null) {
			resultVo.setResultCode(ResultCode.SAR_NOT_INITIALIZE.getCode());
			resultVo.setResultDesc(ResultCode.SAR_NOT_INITIALIZE.getDesc());
			callBack.initializeCallBack(resultVo);
			DebugLog.write("sm3Hash返回未初始化:", null, resultVo.toString(), false);
			return -2;
		}
		//判断应用是否存在
		AppInfo appInfo = mKeyManager.getAppInfo(appName);
		if(mkeyExists && appInfo != null){
			result = true;
		}
		if(result){
			appStatus = appInfo.getAppStatus();
			// A stored status of -1 is mapped to 0 so that it cannot match the -1 that means "no
			// application" to dispatchStatus.
			appStatus = appStatus == -1 ? 0 :appStatus;
		}

		return result ? appStatus : -1;//如果应用存在，则直接返回应用的状态，如果应用不存在，则返回-1，以供后续判断是否需要走创建应用的流程
	}

	/**
	 * @input
	 * @throws null
	 * @output null
	 * @describe 创建应用
	 */
	public void createApp(InitializeCallBack callBack) {
		ResultVo resultVo = new ResultVo();
		//5、从config中读Mkey验证次数
		String retryStr = ConfigValues.pinRetryTimes;
		//6、调用SKF接口
		String appOpenPIN = CertConstants.defaultAppName;

		appOpenPIN = hashName(appOpenPIN, defaultHandle);//hash密码
		// Opens a session for appName using the hashed default name, the configured retry count
		// and the fixed flags 0x10, with the current appHandle.
		int openResult = sofCrypto.openSession(appName, appOpenPIN, Integer.parseInt(retryStr), 0x10, appHandle);

		//7、保存应用信息
		if(!(ResultCode2.SAR_OK.getCode() == openResult
				|| ResultCode2.SAR_APPLICATION_EXISTS.getCode()== openResult)){
			resultVo.setResultCode(ResultCode.SAR_NOT_INITIALIZE.getCode());
			resultVo.setResultDesc(ResultCode.SAR_NOT_INITIALIZE.getDesc());
			callBack.initializeCallBack(resultVo);
			return;
		}

		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(appName);// 应用名称
		appInfo.setAppStatus(0);// 应用状态
		appInfo.setAppIsUpload(0);// 是否已同步
		appInfo.setBusinessUserName(businessUserName);// 业务用户名称
		appInfo.setBusinessNo(businessNo);
		appInfo.setIsPinSet(0);

		mKeyManager.registerApp(appInfo);
		// markInitialized must come after registerApp and before the success callback, so a caller
		// reacting to the callback already sees initialized as true.
		markInitialized();

		resultVo.setResultCode(ResultCode.SAR_OK.getCode());
		resultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
		callBack.initializeCallBack(resultVo);
	}

	/**
	 * @describe 打开应用，应用不存在时创建应用
	 */
	public boolean openApp(InitializeCallBack callBack) {
		Logger2.log("-----打开应用---->>", "入参:---appName:" + appName + "----appHandle:" + appHandle);
		// Three outcomes: SAR_OK marks initialization and reports success;
		// SAR_APPLICATION_NOT_EXISTS falls through to createApp, which reports for itself; any
		// other code reports SAR_NOT_INITIALIZE and returns false. Each path invokes the callback
		// once.
		int openResult = sofCrypto.getDeviceHandle(appName, appHandle);
		Logger2.log("-----打开应用---->>", "结果:---openResult:" + openResult);
		Logger2.log("-----打开应用---->>", "结果:----appHandle:" + appHandle);
		if (openResult == ResultCode2.SAR_OK.getCode()) {
			markInitialized();
			ResultVo resultVo = new ResultVo();
			resultVo.setResultCode(ResultCode.SAR_OK.getCode());
			resultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
			callBack.initializeCallBack(resultVo);
		} else {
			if (openResult != ResultCode2.SAR_APPLICATION_NOT_EXISTS.getCode()) {
				ResultVo resultVo = new ResultVo();
				resultVo.setResultCode(ResultCode.SAR_NOT_INITIALIZE.getCode());
				resultVo.setResultDesc(ResultCode.SAR_NOT_INITIALIZE.getDesc());
				callBack.initializeCallBack(resultVo);
				return false;
			}
			createApp(callBack);
		}
		return true;
	}

	/**
	 * Keeps the asym, cert-operation, symmetric, hash and sign logic services on the same
	 * application handle as this instance; deleteKey calls it after re-creating the application.
	 */
	public void applyAppHandle(Long appHandle){
		this.appHandle = appHandle;
		ServiceProvider serviceProvider = ServiceLocator.getProvider();
		serviceProvider.getAsymLogic().setAppHandle(appHandle);
		serviceProvider.getCertOperLogic().setAppHandle(appHandle);
		serviceProvider.getSymLogic().setAppHandle(appHandle);
		serviceProvider.getHashLogic().setAppHandle(appHandle);
		serviceProvider.getSignLogic().setAppHandle(appHandle);
	}
	/**
	 * @input
	 * @returnObject
	 * @throws null
	 * @output null
	 * @describe 处理业务
	 */
	public void dispatchStatus(int mkeyStatus, int appStatus, int arg, InitializeCallBack callBack) {
		// A false result from handleStatus means it has already invoked the callback, so neither
		// createApp nor openApp runs.
		mKeyManager.isLocked(mkeyId,1);
		if (handleStatus(mkeyStatus, appStatus, callBack)) {
			if (arg == -1) {
				createApp(callBack);
			} else
				openApp(callBack);
		}
	}

	/**
	 * @input mkeyStatus 软密码设备状态, appStatus 应用状态, callBack 回调
	 * @return boolean 是否继续初始化
	 * @throws null
	 * @describe 初始化判断后续逻辑
	 */
	public  boolean handleStatus(int mkeyStatus, int appStatus, InitializeCallBack callBack) {
		// Device status 1 stops as locked and 2 as revoked; with device status 0, application
		// status 1 stops as stopped and 2 as cancelled. Any other pair returns true. Example: (0,
		// -1) or (0, 0) continues, and so does device status 3 with any application status.
		ResultVo resultVo = new ResultVo();
		Logger2.log("---Mkey初始化--判断软密码、应用状态--->>", "软密码设备状态"+mkeyStatus+"应用状态："+appStatus);
		// Both calls are made before the status checks, and their results are not used in the
		// decision below.
		mKeyManager.isEnabled(mkeyId, mkeyStatus);
		mKeyManager.hasPermission(appName, appStatus);

		//Mkey被锁
		if(mkeyStatus == 1){
			resultVo.setResultCode(ResultCode.SAR_MKEY_LOCKED.getCode());
			resultVo.setResultDesc(ResultCode.SAR_MKEY_LOCKED.getDesc());
			callBack.initializeCallBack(resultVo);
			return false;
		}
		//Mkey被吊销，删除所有应用
		if (mkeyStatus == 2) {
			mKeyManager.isInitialized();
			String[] deviceNameBuffer = new String[50];
			sofCrypto.listDevices(deviceNameBuffer);
			// At most 50 names are read, the buffer size, and the loop stops at the first null or
			// empty entry, calling getVersion for each name before it.
			for (int i = 0; i < 50; i ++) {
				String name = deviceNameBuffer[i];
				if (SofParamUtils.isEmpty(name)) {
					break;
				}
				sofCrypto.getVersion(name);
			}
			resultVo.setResultCode(ResultCode.SAR_MKEY_REVOKED.getCode());
			resultVo.setResultDesc(ResultCode.SAR_MKEY_REVOKED.getDesc());
			callBack.initializeCallBack(resultVo);
			return false;
		}

		//设备正常时，判断应用状态
		if (mkeyStatus == 0) {
			if (appStatus == 1) {
				resultVo.setResultCode(ResultCode.SAR_APPLICATION_NAME_STOP.getCode());
				resultVo.setResultDesc(ResultCode.SAR_APPLICATION_NAME_STOP.getDesc());
				callBack.initializeCallBack(resultVo);
				return false;
			} else if (appStatus == 2) {
				// For a cancelled application, mKeyManager.getRetryCount,
				// mKeyManager.removeContainer and sofCrypto.getVersion all run on appName before
				// SAR_APPLICATION_NAME_CANLL is reported.
				mKeyManager.getRetryCount(appName);
				mKeyManager.removeContainer(appName);
				sofCrypto.getVersion(appName);
				resultVo.setResultCode(ResultCode.SAR_APPLICATION_NAME_CANLL.getCode());
				resultVo.setResultDesc(ResultCode.SAR_APPLICATION_NAME_CANLL.getDesc());
				callBack.initializeCallBack(resultVo);
				return false;
			}
		}
		return true;
	}

	/**
	 * @param oldPinCode
	 *            原密码
	 * @param newPinCode
	 *            新密码
	 * @describe 修改软设备密码
	 */
	@Override
	public boolean modifyPIN(String oldPinCode, String newPinCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("pin", oldPinCode);
		// The two PINs go under distinct keys so that the new PIN does not replace the old one in
		// the map before validation.
		params.put(" pin", newPinCode);
		ResultVo validResult = SofParamUtils.validateParams(params);
		if(validResult.getResultCode() != ResultCode.SAR_OK.getCode()){
			LastResult.code = validResult.getResultCode();
			LastResult.desc = validResult.getResultDesc();
			return false;
		}

		boolean changed = false;
		if (initialized) {
			ResultCode resultCode;
			// The first container with a non-empty thresholdNo selects "THRESHOLD" and its
			// container name; if none has one, the type stays "SM2_1", the certificate number
			// stays "", and thresholdNo holds the last container's empty or null value.
			List<ContainerInfo> container = mKeyManager.listContainers(appName);
			if (container != null && container.size() > 0) {
				String thresholdNo = "";
				String cetificateNo = "";
				String lastedContainerName = "SM2_1";
				for (int i = 0; i < container.size(); i++) {
					ContainerInfo containerInfo = container.get(i);
					thresholdNo = containerInfo.getThresholdNo();
					if(!SofParamUtils.isEmpty(thresholdNo)){
						cetificateNo = containerInfo.getContainerName();
						lastedContainerName = "THRESHOLD";
						break;
					}
				}

				// LastResult is copied from the PIN service result, and true is returned only when
				// that result is SAR_OK.
				ResultVo resultVo = pinService.changePinCode(appName,appHandle,cetificateNo,lastedContainerName,thresholdNo,oldPinCode,newPinCode);
				if(resultVo.getResultCode() == ResultCode.SAR_OK.getCode()){
					Logger2.log("------修改pin结果----->>", "修改结果" + mKeyManager.appExists(appName));
					changed = true;
				}
				LastResult.code = resultVo.getResultCode();
				LastResult.desc = resultVo.getResultDesc();
				return changed;
			} else {
				// An application with no listed containers is reported as SAR_CERT_NOT_EXIST and
				// returns false.
				resultCode = ResultCode.SAR_CERT_NOT_EXIST;
				LastResult.code = resultCode.getCode();
				LastResult.desc = resultCode.getDesc();
			}
		} else {
			ResultCode resultCode = ResultCode.SAR_NOT_INITIALIZE;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
		}
		return changed;
	}

	@Override
	public void setContext(Context context) {
		// Only the context and the PIN service are refreshed; the other services keep the
		// instances obtained in the constructor.
		this.context = context;
		ServiceProvider serviceProvider = ServiceLocator.getProvider();
		this.pinService = serviceProvider.getPinService();
		this.pinService.setContext(context);

	}

	public void markInitialized() {
		// Sets the static flag for all instances, then records the current appName, businessNo,
		// businessUserName and appHandle with the cert-operation logic.
		initialized = true;
		ServiceLocator.getProvider().getCertOperLogic().recordApp(appName,businessNo,businessUserName,appHandle);
	}

	@Override
	public SignatureWithPin openSignatureWithPin(String certApplyNO, String userCN, String algorithm, String algMode) {
		SignatureWithPin signatureWithPin = null;
		ResultCode resultCode = ResultCode.SAR_OK;
		// operationType is set to "signature" before checkParams so that algMode is validated
		// under signAlg; the key type comes from algMode via getSignatureKeyType, not from
		// algorithm.
		operationType = "signature";
		int resultCode2 = checkParams(certApplyNO, userCN, algorithm, algMode);
		if (resultCode2 == ResultCode2.SAR_OK.getCode()) {
			if ("SM2".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				SM2SignatureWithPinNoCacheImpl impl = new SM2SignatureWithPinNoCacheImpl();
				signatureWithPin = impl;
				impl.setContext(context);
			} else if ("RSA".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				RSASignatureWithPinNoCacheImpl impl = new RSASignatureWithPinNoCacheImpl();
				signatureWithPin = impl;
				impl.setContext(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				SM2ThreSignatureWithPinNoCacheImpl impl = new SM2ThreSignatureWithPinNoCacheImpl();
				signatureWithPin = impl;
				impl.setContext(context);
			}
		}else{
			signatureWithPin = null;
		}

		if (signatureWithPin == null) {
			return null;
		} else {
			// recordSign reads the containerName and containerHandle that checkParams has just
			// set; THRESHOLD is not rejected, and an unmatched key type returns null without
			// recording.
			ServiceLocator.getProvider().getSignLogic().recordSign(mkeyId,appName,businessUserName,appHandle,containerName,containerHandle,algorithm,algMode);
			resultCode = ResultCode.SAR_OK;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return signatureWithPin;
		}
	}

	/**
	 * Same flow as openSignatureWithPin, but it builds the WithoutPinNoCache signature variants,
	 * returned as SignatureWithoutPin.
	 */
	@Override
	public SignatureWithoutPin openCipherNoPin(String certApplyNO,
							      String userCN, String algorithm, String algMode) {
		SignatureWithoutPin signatureWithoutPin = null;
		ResultCode resultCode = ResultCode.SAR_OK;
		operationType = "signature";
		int resultCode2 = checkParams(certApplyNO, userCN, algorithm, algMode);
		Logger2.log("结果码","结果码" + resultCode2);
		if (resultCode2 == ResultCode2.SAR_OK.getCode()) {
			if ("SM2".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				SM2SignatureWithoutPinNoCacheImpl impl = new SM2SignatureWithoutPinNoCacheImpl();
				signatureWithoutPin = impl;
				impl.setContext(context);
			} else if ("RSA".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				RSASignatureWithoutPinNoCacheImpl impl = new RSASignatureWithoutPinNoCacheImpl();
				signatureWithoutPin = impl;
				impl.setContext(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				SM2ThreSignatureWithoutPinNoCacheImpl impl = new SM2ThreSignatureWithoutPinNoCacheImpl();
				signatureWithoutPin = impl;
				impl.setContext(context);
			}
		} else {
			signatureWithoutPin = null;
		}

		if (signatureWithoutPin == null) {
			return null;
		} else {
			ServiceLocator.getProvider().getSignLogic().recordSign(mkeyId,appName,businessUserName,appHandle,containerName,containerHandle,algorithm,algMode);
			resultCode = ResultCode.SAR_OK;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return signatureWithoutPin;
		}
	}

	/**
	 * @input 参数 certApplyNO 证书申请编号, userCN 用户标识, algorithm 算法标识, algMode 签名算法标识
	 * @output SignatureWithoutPin 签名操作（不含pin码校验）
	 * @describe 获取签名类实例
	 */
	@Override
	public SignatureWithoutPin openSignatureNoPinByAlg(String certApplyNO, String userCN, String algorithm, String algMode) {
		// Same flow as openCipherNoPin, but it builds the WithoutPinCache signature variants for
		// SM2, RSA or THRESHOLD.
		SignatureWithoutPin signatureWithoutPin = null;
		ResultCode resultCode = ResultCode.SAR_OK;
		operationType = "signature";
		int resultCode2 = checkParams(certApplyNO, userCN, algorithm, algMode);
		Logger2.log("结果码","结果码" + resultCode2);
		if (resultCode2 == ResultCode2.SAR_OK.getCode()) {
			if ("SM2".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				SM2SignatureWithoutPinCacheImpl impl = new SM2SignatureWithoutPinCacheImpl();
				signatureWithoutPin = impl;
				impl.setContext(context);
			} else if ("RSA".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				RSASignatureWithoutPinCacheImpl impl = new RSASignatureWithoutPinCacheImpl();
				signatureWithoutPin = impl;
				impl.setContext(context);
			} else if("THRESHOLD".equals(AlgorithmMapper.getSignatureKeyType(algMode))) {
				SM2ThreSignatureWithoutPinCacheImpl impl = new SM2ThreSignatureWithoutPinCacheImpl();
				signatureWithoutPin = impl;
				impl.setContext(context);
			}
		} else {
			signatureWithoutPin = null;
		}

		if (signatureWithoutPin == null) {
			return null;
		} else {
			ServiceLocator.getProvider().getSignLogic().recordSign(mkeyId,appName,businessUserName,appHandle,containerName,containerHandle,algorithm,algMode);
			resultCode = ResultCode.SAR_OK;
			LastResult.code = resultCode.getCode();
			LastResult.desc = resultCode.getDesc();
			return signatureWithoutPin;
		}
	}
}
