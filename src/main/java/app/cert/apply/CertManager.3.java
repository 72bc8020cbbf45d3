package app.cert.apply;

import android.content.Context;
import android.util.Base64;

import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.PinFlowApi;
import app.mkey.bridge.SofCryptoApi;
import app.mkey.core.SofContext;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.NetUtils;
import app.netutil.SofParamUtils;
import app.sof.api.CertService;

import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 与证书相关的操作，证书申请、证书更新等
 */

public class CertManager implements CertService {

    /**
     * The length below is captured once at class load, so assigning a new array to defaultUserId
     * later leaves defaultUserIdLength at 16.
     */
    public static byte[] defaultUserId = "1234567812345678".getBytes();
    public static int defaultUserIdLength = defaultUserId.length;//默认用户ID的长度

    public Context context;                              //上下文对象
    public User user;                                    //用户实体对象
    public Enterprise enterprise;                        //企业实体对象
    public int operationType;                            //操作类型
    public SofCryptoApi sofApi;                          //签名验签算法调用对象
    public CertApi certParser;
    public NetApi certNetService;                        //网络服务对象
    public MKeyManager appDataStore;
    public PinFlowApi keyHelper;
    public GenCSRResultVo csrResult;                     //制作csr结果对象
    public ApplyCertResultVo applyResult;                //申请证书结果对象
    public String algorithm;                             //客户端申请证书算法标识
    public String keyAlgorithm;                          //客户端申请证书的密钥算法
    public String appName;                               //应用app名称
    public String containerName2;                        //申请证书的容器名称
    public String certName;                              //证书名称
    public Long cacheKey ;//摘要算法句柄
    public boolean doubleCert;                           //用于标记申请证书时（是否为双证）
    public long certNo = -1;
    public int applyType;                                //申请类型标识
    public String certApplyNo;                           //申请编号
    public String accessToken;                           //访问令牌
    public String certSerialNo;                          //证书序列号
    public String certSn;

    public byte[] cachedBytes = null;
    public byte[] certBytes2 = null;                     //解码后的待部分解密数据
    public Long containerHandle;                         //容器句柄
    public boolean firstPinSetFlag = false;

    public class NetRequestTask implements Callable<NetResultVo> {
        public String handleId = "";
        public String appName = "";
        public String containerName = "";
        public String certData = "";
        public String cert = "";
        public String thresholdNo = "";//门限算法唯一标识

        public NetRequestTask(Long handle, String appName, String containerName, String certData, String cert, String thresholdNo) {
            // The handle is turned into a string by concatenation, so a null handle is sent as
            // "null".
            this.handleId = "" + handle;
            this.appName = appName;
            this.containerName = containerName;
            this.certData = certData;
            this.cert = cert;
            this.thresholdNo = thresholdNo;
        }

        @Override
        public NetResultVo call() throws Exception {

            // 发送请求并获取返回
            NetResultVo resultVo = getNetManager(CertManager.this).sendRequest(handleId, appName, containerName, certData, cert, thresholdNo);
            return resultVo;
        }
    }


    @Override
    public void generateUserCsrDefault(User user, GenUserCSRCallBack genUserCSRCallBack) {
        genUserCsr(user, CertConstants.USER_TYPE, genUserCSRCallBack);
    }


    /*
    *制作企业证书csr
    */
    public final void genEnterpriseCsr(final Enterprise ent, final String userType, final GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {

        // Set first so that the audit entry written on a validation failure records the apply
        // operation.
        operationType = OperationType.APPLY;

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
        // keyAlgorithm is derived before the validation result is checked, so it is updated even
        // when the call fails.
        keyAlgorithm = AlgorithmMapper.getSignatureKeyType(algorithm);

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

        // The enterprise is stored only after validation passes.
        enterprise = ent;//将企业实体对象放到全局企业实体对象中
        //拼接DN串
        final String DN = buildSubjectDn(null, ent);

        if (CertConstants.USER_TYPE.equals(userType)) {
            genCsr(DN, CertConstants.USER_TYPE, null, genEnterpriseCSRCallBack);
        } else if (CertConstants.ENTERPRISE_TYPE.equals(userType)) {
            genCsr(DN, CertConstants.ENTERPRISE_TYPE, null, genEnterpriseCSRCallBack);
        } else if (SofParamUtils.isEmpty2(userType)) {
            //参数类型为空
            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
        } else {
            // Any other non-empty type is passed through unchanged.
            genCsr(DN, userType, null, genEnterpriseCSRCallBack);
        }
    }


    /**
     * 门限签名：客户端生成部分签名值，后台返回剩余部分，合成完整签名后转为P10
     */
    public final ApplyCertResultVo signAndGenerateCert(String keyID, String privKeyName, String pubKeyName, String userPin, byte[] hashSrcData, byte[] srcData) {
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
        // signatureBuffLen is an Integer passed by value, so loadKeyBlob cannot change it here;
        // hashDataLen is always 2048, and hashData is a copy of the whole buffer, not just the
        // bytes the call wrote.
        int hashDataLen = signatureBuffLen;
        byte[] hashData = new byte[hashDataLen];
        System.arraycopy(signatureBuff, 0, hashData, 0, signatureBuffLen);
        Logger2.log("-----hashData32----->", Base64.encodeToString(hashData, Base64.NO_WRAP) + "...");
        Logger2.log("------- hashData32.length------->", hashDataLen + "...");

        //生成部分签名值
        byte[] signatureBuff1 = new byte[1024];
        Integer signatureBuff1Len = 1024;

        Logger2.log("门限签名->>>", "门限生成部分签名入参containerHandle->>" + containerHandle);

        // containerHandle comes from the field and must be set before this method is called.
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

        String thresholdNo = appDataStore.findContainer(userPin, privKeyName).getThresholdNo();//门限算法唯一标识
        Logger2.log("门限签名->>>", "门限唯一标识->>" + thresholdNo);
        //---------------请求网络调用接口
        NetResultVo resultVo2 = SofContext.getInstance().getNetService().genThrePartSignature(privKeyName, userPin, pubKeyName, strSign, strHash, keyID, thresholdNo);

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
                // The length stays 312 after decryptEnvelope for the same reason, so exactly the
                // first 312 of the 400 buffer bytes become the full signature passed on to
                // encrypt.
                Integer fullSignatureBuffLen = 312;

                int ret = sofApi.decryptEnvelope(containerHandle, keyID, dataS2, dataS2.length, dataS3, dataS3.length, dataR, dataR.length, fullSignatureBuff, fullSignatureBuffLen);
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


        // Reached only when every step succeeded; each failure branch returns early.
        return resultVo;
    }


    @Override
    public void checkWhiteList(Context context, CheckWhiteListCallBack checkWhiteListCallBack){
        WhiteListInfo whiteListInfo = new WhiteListInfo();
        // The callback is stored in a static field, so each call replaces the one stored by the
        // previous call.
        CheckWhiteListActivity.checkWhiteListCallBack = checkWhiteListCallBack ;

        keyHelper.checkWhiteList(context ,new WhiteListPhoneHandler(this, checkWhiteListCallBack)) ;
    }


    /**
     * 申请企业证书参数检验
     */
    public final boolean checkEnterpriseApplyParams(Enterprise ent, int month, String pin, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("ent", ent);
        map.put("month", month);
        map.put("pin", pin);
        map.put("applyEnterpriseCertCallBack", applyEnterpriseCertCallBack);
        ResultVo result = SofParamUtils.validateParams(map);
        Logger2.log("申请企业证书参数检验->>", "code:" + result.getResultCode() + "desc:" + result.getResultDesc());
        if ((ResultCode.SAR_OK.getCode() != result.getResultCode())) {
            // The applyResult field is assigned only when validation fails; on success it keeps
            // its previous value.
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
        Logger2.log("-publicKey>", keyEncode + "...");
        // this.appName, not the appName parameter, goes to activateDevice; the parameter only
        // reaches CertSaveCallback.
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

        int dataLength = encKey.length();
        // The output buffer is sized by Base64 character count, not decoded size; a 44-character
        // encKey gives a 44-byte buffer for 32 decoded input bytes, and t1 encodes all 44 bytes.
        byte[] dataEncryptBytes = new byte[dataLength];
        Integer dataEncryptBytesLen = dataLength;
        try {
            byte[] dataEBytes = Base64Util.stringToBytes(encKey);
            // The decoded data stays in the certBytes2 field after this method returns and is
            // replaced on the next call.
            certBytes2 = dataEBytes;
        } catch (Exception e) {
            e.printStackTrace();
            return -6;//数据解码失败
        }
        int ret = sofApi.exportKey(containerHandle, keyName, certBytes2, certBytes2.length, dataEncryptBytes, dataEncryptBytesLen);
        Logger2.log("调用门限部分解密方法", "结果为：" + ret);

        if (ret == ResultCode2.SAR_OK.getCode()) {
            String userName = appDataStore.findContainer(appName, containerName2).getThresholdNo();//门限算法唯一标识
            String t1 = Base64Util.bytesToString(dataEncryptBytes, dataEncryptBytesLen);

            Logger2.log("私钥解密->", "门限算法唯一标识thresholdNo>>>" + userName);
            Logger2.log("T1->", "...." + t1);
            //---------------请求网络调用接口
            FutureTask<NetResultVo> futureTask
                    = new FutureTask<NetResultVo>(new NetRequestTask(containerHandle, appName, certSerialNo, t1, keyName, userName));
            //开辟新线程实现网络请求
            new Thread(futureTask).start();
            NetResultVo respVo = null;
            try {
                respVo = futureTask.get();
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }
            if (NetResultCode.NET_SUCCESS.getCode().equals(respVo.getResultCode())) {

                String T2 = respVo.getT2();
                Logger2.log("T2->", "...." + T2);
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

                int resultCode2 = sofApi.verifyMac(containerHandle, keyName, dataT2, dataT2.length, cert, cert.length);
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
        // With ACTION_UPDATE the apply flow is skipped entirely and updateCertWithPin handles both
        // the work and the callback.
        if (signFlag == CertConstants.ACTION_UPDATE) {
            updateCertWithPin(appName, containerName, pin, updateCertCallBack);
            return;
        }
        applyUserCertFlow(appName, containerName, new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                // When the certificate does not exist, updateCertTwo takes over and this callback
                // does not call updateCertCallBack itself.
                if (applyCertResultVo.getResultCode() == ResultCode.SAR_CERT_NOT_EXIST.getCode()) {
                    updateCertTwo(CertManager.this, appName, containerName, pin, updateCertCallBack);
                    return;
                }
                if (applyCertResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    // On success the ACTION_UPDATE flag is saved, on failure ACTION_SAVE; the
                    // outcome is only logged and does not change the result passed back.
                    Logger2.log("保存标识->>", "结果" + getUserManager(CertManager.this).
                            authenticate(getIdentityId(CertManager.this), getUserKey(CertManager.this), CertConstants.ACTION_UPDATE));
                } else {
                    // On any other failure the original code is replaced by
                    // SAR_CERT_UPDATE_FAILED, so both the audit log and the caller see only the
                    // update-failed code.
                    applyCertResultVo.setResultCode(ResultCode.SAR_CERT_UPDATE_FAILED.getCode());
                    applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_UPDATE_FAILED.getDescription());
                    Logger2.log("保存标识->>", "结果" + getUserManager(CertManager.this).
                            authenticate(getIdentityId(CertManager.this), getUserKey(CertManager.this), CertConstants.ACTION_SAVE));
                    //统一错误日志记录系统
                    AuditLogger.OperationLogger.log(getIdentityId(CertManager.this), getUserKey(CertManager.this), getSerialNumber(CertManager.this), getOperationType(CertManager.this), 2,
                            applyCertResultVo.getResultCode() + "", applyCertResultVo.getResultDesc());
                }
                // The callback receives the same result object, possibly with its code rewritten
                // above.
                updateCertCallBack.updateCertCallBack(applyCertResultVo);
            }

        });
    }

}
