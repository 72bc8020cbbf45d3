/*
 * Encrypts data with the public key taken from a certificate and decrypts with a PIN-guarded
 * private key through a device key store, reporting status through the static LastResult code and
 * description. importKeyPair stores the key id, app, device, session handle and the token the
 * algorithm name comes from, so it has to run before the other operations. encrypt checks inputs,
 * pulls the public key out of a Base64 certificate and has the key store produce ciphertext,
 * returned as a string. decrypt and digest check inputs and PIN, then hand over to decryptAsym,
 * which takes an RSA path, an SM2 path, or a path that combines a local partial result with a
 * remote reply on a joined worker thread. Buffers, lengths and the last result object are public
 * instance fields that every call overwrites.
 */
package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;

import android.util.Base64;

import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.AsymdencryptResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.PriKeyDecryptCallBack;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.LastResult;
import app.config2.NetResultCode;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.config2.ResultCode2;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.SofParamUtils;
import app.sof.api.ServiceFactory2;
import app.netutil.log.OperationLogger;
import app.sof.api.KeyOperations;
import app.sof.api.PinService;

/**
 * 证书操作
 */
public class SecureDecryptor implements KeyOperations {

    /**
     * Key identifier set by importKeyPair; the threshold branch of decryptAsym sends it in the
     * remote request.
     */
    public String keyId;

    public String operationName;

    public String appId;

    public String deviceId;

    /**
     * Session handle given to every key store call in decryptAsym and sent, as a string, in the
     * remote request.
     */
    public long handle;

    /**
     * Replaced by the record pinStore returns in updatePinIfChanged, then written back when the
     * PIN changes.
     */
    public AppInfo appInfo = new AppInfo();

    /**
     * Output buffer the key store writes decrypted bytes into; new arrays start zeroed, which the
     * RSA length trimming in decryptAsym depends on.
     */
    public byte[] plainBuffer;

    /**
     * Token passed to AlgorithmMapper.getAsymmetricName to pick the algorithm; importKeyPair sets
     * it.
     */
    public String sessionToken;

    /**
     * Algorithm name: "RSA" and "SM2" each take their own branch in decryptAsym, and any other
     * value takes the remote-threshold branch.
     */
    public String algorithm;

    public byte[] encryptedData;

    /**
     * Output room handed to the key store in encrypt, then reset to the ciphertext length before
     * encoding.
     */
    public Integer outputLength;

    /**
     * Boxed length handed to the key store; its value is recomputed after decryption rather than
     * read back.
     */
    public Integer plainLength;

    /**
     * Operation type written to each OperationLogger record.
     */
    public int operationCode;

    /**
     * Last decryption outcome; decryptAsym replaces it on each call and decrypt and digest read it
     * afterwards.
     */
    public AsymdencryptResultVo result = new AsymdencryptResultVo();

    public SofCryptoApi deviceKeyStore;

    public PinService pinVerifier;

    public CertApi certStore;

    public MKeyManager pinStore;

    public NetApi remoteClient;

    /**
     * Fetches the five services once from the located provider; every later operation goes through
     * these fields.
     */
    public SecureDecryptor() {
        ServiceProvider factory = ServiceLocator.getProvider();
        deviceKeyStore = factory.getSofCryptoApi();
        pinVerifier = factory.getPinService();
        certStore = factory.getCertApi();
        pinStore = factory.getMKeyManager();
        remoteClient = factory.getNetApi();
    }

    @Override
    public void close(Long handle) {
        // Only reads the boxed value; nothing is released here.
        handle.longValue();
    }

    @Override
    public String encrypt(String certificate, String inputData) {
        operationCode = OperationType.ENCRYPT;
        // Reads sessionToken, so importKeyPair must already have set it.
        algorithm = AlgorithmMapper.getAsymmetricName(sessionToken);
        // Output room is the input length plus 1000 bytes, so a 24-character input gets a
        // 1024-byte buffer. outputLength carries that size to the key store, and then the ciphertext's.
        int BUFFER_SIZE = 1000 + inputData.length();
        byte[] cipherData = new byte[BUFFER_SIZE];
        outputLength = cipherData.length;
        // verifyCert puts its own failure into LastResult, but this branch then overwrites it with
        // the generic encryption failure.
        if (!verifyCert(certificate, inputData, null)) {
            ResultCode resultCode = ResultCode.SAR_ASYM_ENC_FAILED;
            LastResult.code = resultCode.getCode();
            LastResult.desc = resultCode.getDescription();
            return null;
        }
        //解析证书，获取证书中的公钥
        byte[] pubKey = decodeCertPublicKey(certificate);
        if (pubKey == null) {
            ResultCode resultCode = ResultCode.SAR_ASYM_ENC_FAILED;
            LastResult.code = resultCode.getCode();
            LastResult.desc = resultCode.getDescription();
            return null;
        }
        int rc = 0;
        try {
            // Input text is encoded as gb2312 before encryption; an unsupported encoding or a
            // KeyFactory failure lands in the catch below as SAR_UNKNOWN_ERR, without an
            // OperationLogger record.
            byte[] inputBytes = inputData.getBytes("gb2312");
            // RSA goes through verifyBlock and every other algorithm through hashData, both called
            // with the public key, the input bytes and the output buffer.
            if (algorithm.equals("RSA")) {
                rc = deviceKeyStore.verifyBlock(pubKey, pubKey.length, inputBytes, inputBytes.length, cipherData, outputLength);
            } else {
                rc = deviceKeyStore.hashData(pubKey, pubKey.length, inputBytes, inputBytes.length, cipherData, outputLength);
            }
            if (rc != ResultCode2.SAR_OK.getCode()) {
                ResultCode resultCode = ResultCode.SAR_ASYM_ENC_FAILED;
                LastResult.code = resultCode.getCode();
                LastResult.desc = resultCode.getDescription();
                OperationLogger.record(appId, deviceId, operationName, operationCode, 2, LastResult.code + "", "失败");
                return null;
            }
            // the key store cannot write the ciphertext's length back through the Integer: an SM2 ciphertext is
            // C1 (65 bytes), C3 (32) and C2 (as long as the input); an RSA block is as long as the key's modulus
            if (!algorithm.equals("RSA")) outputLength = 65 + 32 + inputBytes.length;
            else outputLength = (((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pubKey))).getModulus().bitLength() + 7) / 8;
            Logger2.log("--------cipherData------->", "...." + Arrays.toString(cipherData));
            Logger2.log("--------cipherDataLen------->", "...." + outputLength);
            Logger2.log("---------secure外来公钥加密结果-------->", "....." + rc);
            Logger2.log("---------inputData-------->", "...." + inputBytes.length);
            // Only the first outputLength bytes are encoded: a 2048-bit RSA key gives (2048 + 7) /
            // 8 = 256, and a 24-byte SM2 input gives 65 + 32 + 24 = 121.
            String result = Base64Util.bytesToString(cipherData, outputLength);
            // Success is recorded only when encoding produced a string; a null return leaves
            // LastResult as it was.
            if (result != null) {
                ResultCode resultCode = ResultCode.SAR_OK;
                LastResult.code = resultCode.getCode();
                LastResult.desc = resultCode.getDescription();
                OperationLogger.record(appId, deviceId, operationName, operationCode, 1, LastResult.code + "", "成功");
            }
            return result;
        } catch (Exception e) {
            ResultCode resultCode = ResultCode.SAR_UNKNOWN_ERR;
            LastResult.code = resultCode.getCode();
            LastResult.desc = resultCode.getDescription() + ":公钥加密";
            return null;
        }
    }

    @Override
    public String decrypt(String encData, String pin) {
        // digest below does the same steps and differs only in the format string it passes to
        // decryptAsym.
        operationCode = OperationType.DECRYPT;
        String data = null;
        // The callBack is null here, so a validation failure is stored in LastResult and the
        // method returns null.
        boolean isTurn = verifyPin(encData, null, pin, null);
        Logger2.log("------pin值-------->>", "******");
        if (isTurn) {
            // The returned PinResultVo decides whether decryption may go ahead, and its getSetPin
            // value is the PIN decryptAsym gives the key store.
            PinResultVo pinResultVo = pinVerifier.getPinResult(pin, 0);
            int resultCode = pinResultVo.getResultCode();
            String resultDesc = pinResultVo.getResultDesc();
            if (resultCode == ResultCode.SAR_OK.getCode()) {
                // KIND_A means updatePinIfChanged leaves the stored PIN alone; the empty format
                // string chooses the gb2312 text output in decryptAsym.
                result = decryptAsym(CertConstants.KIND_A, encData, null, pinResultVo, "");
                resultCode = result.getResultCode();
                resultDesc = result.getResultDesc();
                if (resultCode == ResultCode.SAR_OK.getCode()) {
                    LastResult.code = resultCode;
                    LastResult.desc = resultDesc;
                    data = result.getData();
                } else {
                    LastResult.code = resultCode;
                    LastResult.desc = resultDesc;
                }
            } else {
                LastResult.code = resultCode;
                LastResult.desc = resultDesc;
                // Only the PIN failure is logged here; decryptAsym writes its own log records.
                OperationLogger.record(appId, deviceId, operationName, operationCode, 2, resultCode + "", pinResultVo.getResultDesc());
            }
        }
        return data;
    }

    @Override
    public String digest(String encData, String pin) {
        // Also logged under the DECRYPT operation type.
        operationCode = OperationType.DECRYPT;
        String data = null;
        boolean isTurn = verifyPin(encData, null, pin, null);
        Logger2.log("------pin值-------->>", "******");
        if (isTurn) {
            PinResultVo pinResultVo = pinVerifier.getPinResult(pin, 0);
            int resultCode = pinResultVo.getResultCode();
            String resultDesc = pinResultVo.getResultDesc();
            if (resultCode == ResultCode.SAR_OK.getCode()) {
                // "Base64Result" is non-empty, so decryptAsym returns the plaintext through
                // Base64Util.bytesToStringGb rather than as gb2312 text.
                result = decryptAsym(CertConstants.KIND_A, encData, null, pinResultVo, "Base64Result");
                resultCode = result.getResultCode();
                resultDesc = result.getResultDesc();
                if (resultCode == ResultCode.SAR_OK.getCode()) {
                    LastResult.code = resultCode;
                    LastResult.desc = resultDesc;
                    data = result.getData();
                } else {
                    LastResult.code = resultCode;
                    LastResult.desc = resultDesc;
                }
            } else {
                LastResult.code = resultCode;
                LastResult.desc = resultDesc;
                OperationLogger.record(appId, deviceId, operationName, operationCode, 2, resultCode + "", pinResultVo.getResultDesc());
            }
        }
        return data;
    }

    @Override
    public void importKeyPair(String keyId, String operationName, String appId, Long handle, String deviceId, Long sessionHandle, String algorithmMapperType) {
        this.keyId = keyId;
        this.operationName = operationName;
        this.appId = appId;
        // Overwritten two lines below by sessionHandle, so the field keeps the session handle and
        // the handle argument only reaches setPinWithDevice.
        this.handle = handle;
        this.deviceId = deviceId;
        this.handle = sessionHandle;
        // The algorithm type becomes sessionToken, which later calls map to the algorithm name.
        this.sessionToken = algorithmMapperType;
        pinVerifier.setPinWithDevice(handle, appId, operationName, algorithmMapperType, deviceId);
    }

    /**
     * 入参校验，失败时写入结果或通过回调返回
     */
    public final boolean verifyPin(String encData, byte[] byteData, String pin, PriKeyDecryptCallBack callBack) {
        // Sets the algorithm field as a side effect; decryptAsym reads that field, so this check
        // has to run before it.
        algorithm = AlgorithmMapper.getAsymmetricName(sessionToken);
        Logger2.log("---------alg------->", algorithm);
        //----入参校验----
        Map<String, Object> param = new HashMap<String, Object>();
        // The string form is checked when given; otherwise the byte form is checked under the same
        // "encData" key.
        if (encData != null) {
            param.put("encData", encData);
        } else {
            param.put("encData", byteData);
        }
        param.put("pin", pin);
        ResultVo resultVo = SofParamUtils.validateParams(param);
        if (resultVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
            // When the pin equals KIND_B or KIND_A and a callBack is given, the failure goes to callBack and LastResult is
            // left untouched; otherwise it goes to LastResult.
            if (pin != null && callBack != null && (pin.equals(CertConstants.KIND_B) || pin.equals(CertConstants.KIND_A))) {
                this.result.setResultCode(resultVo.getResultCode());
                this.result.setResultDesc(resultVo.getResultDesc());
                callBack.priKeyDecryptCallBack(this.result);
            } else {
                LastResult.code = resultVo.getResultCode();
                LastResult.desc = resultVo.getResultDesc();
            }
            return false;
        }
        return true;
    }

    /**
     * 非对称解密操作
     */
    public final AsymdencryptResultVo decryptAsym(final String kind, String hexOrBase64_resultStr,
                                                  byte[] data, PinResultVo pinResultVo, final String sm2Base64Result) {
        // Scratch buffer and length passed to setAuthState and setUsage; only their return codes
        // are used.
        byte[] A2 = new byte[200];
        Integer A2Len = 202;
        int resultCode = pinResultVo.getResultCode();
        String pin = pinResultVo.getSetPin();
        // Each call starts from a fresh result, so no data from an earlier call stays in it.
        result = new AsymdencryptResultVo();
        try {
            if (hexOrBase64_resultStr != null) {
                // The output buffer is sized to the encoded string, not to the decoded bytes: a
                // 344-character string that decodes to 256 bytes gets a 344-byte buffer.
                this.plainBuffer = new byte[hexOrBase64_resultStr.length()];
                plainLength = plainBuffer.length;
                this.encryptedData = Base64Util.stringToBytes(hexOrBase64_resultStr);
            } else {
                // With no string, data must be given; its bytes are used as they are.
                this.plainBuffer = new byte[data.length]; //字节数据无需base64解码
                plainLength = plainBuffer.length;
                this.encryptedData = data;
            }
            Logger2.log("-------encDateByte------------>", "....." + this.encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
            result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDescription());
            OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "解base64失败");
            return result;
        }
        Logger2.log("-------pin------------>", "******");
        Logger2.log("-------encDateByte------------>", "....." + hexOrBase64_resultStr);
        if (algorithm.equals("RSA")) {
            // RSA calls setAuthState and then exportKey; a failure in the first step is reported
            // as SAR_CERT_NOT_EXIST, and in the second as a decryption failure.
            resultCode = deviceKeyStore.setAuthState(handle, false, A2, A2Len);
            Logger2.log("-------------resultCode--------------->", "返回的结果" + resultCode);
            if (resultCode != ResultCode2.SAR_OK.getCode()) {
                result.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                result.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDescription());
                OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "导出公钥失败");
                return result;
            }
            final String finalPin = pin;
            // Writes the plaintext into plainBuffer; the Integer plainLength is passed in but its
            // value is not read back.
            resultCode = deviceKeyStore.exportKey(handle, finalPin, encryptedData, encryptedData.length, plainBuffer, plainLength);
            Logger2.log("-------------resultCode1--------------->", "返回的结果1" + resultCode);
            if (resultCode != ResultCode2.SAR_OK.getCode()) {
                result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDescription());
                OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "私钥解密失败");
                return result;
            }
        } else if (algorithm.equals("SM2")) {
            // SM2 uses the same two-step pattern through setUsage and then signRaw.
            resultCode = deviceKeyStore.setUsage(handle, false, A2, A2Len);
            Logger2.log("--------导出公钥结果--------->", "........" + resultCode);
            if (resultCode != ResultCode2.SAR_OK.getCode()) {
                result.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                result.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDescription());
                OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "导出公钥失败");
                return result;
            }
            Logger2.log("-------cipherDataLen-------->", "....." + this.encryptedData.length);
            final String finalPin = pin;
            resultCode = deviceKeyStore.signRaw(handle, finalPin, encryptedData, encryptedData.length, plainBuffer, plainLength);
            Logger2.log("--------私钥解密结果--------->", "........" + resultCode);
            if (resultCode != ResultCode2.SAR_OK.getCode()) {
                result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDescription());
                OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "私钥解密失败");
                return result;
            }
        } else {
            // One-element arrays let the anonymous Runnable report a status and a code back, since
            // it can only capture effectively final locals.
            final String[] resultStatu = {"decry"};
            final int[] result2 = {1};
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // First pass: a partial decryption of the ciphertext into plainBuffer.
                        int code = deviceKeyStore.exportKey(handle, pin, encryptedData, encryptedData.length, plainBuffer, plainLength);
                        Logger2.log("---------部分解密数据结果------->", "...." + code);
                        if (code == ResultCode2.SAR_OK.getCode()) {
                            // The container found for this app and device supplies the threshold
                            // number sent with the request.
                            String thresoldNumber = pinStore.findContainer(appId, deviceId).getThresholdNo(); //门限算法唯一标识
                            // T1 encodes the whole buffer, plainLength bytes, which is sized from
                            // the input and not from the partial result.
                            String T1 = Base64Util.bytesToString(plainBuffer, plainLength);
                            Logger2.log("---------私钥解密------->", "---门限算法唯一标识thresholdNo--->>>" + thresoldNumber);
                            Logger2.log("---------T1------->", "...." + T1);
                            Logger2.log("---------T1------->", "...." + T1);
                            // An empty T1 counts as a finished attempt with a failure code, so the
                            // check after join reports the threshold failure.
                            if (SofParamUtils.isEmpty(T1) == true) {
                                result2[0] = ResultCode.SAR_ASYM_DEC_FAILED.getCode();
                                resultStatu[0] = "decrySuccess";
                                Logger2.log("-------------非对称解密失败--------------->",
                                        "返回的结果StringUtil.isEmpty(T1)：" + SofParamUtils.isEmpty(T1));
                            } else {
                                // The remote reply's T2 is used only when its code equals
                                // NET_SUCCESS; otherwise status stays "decry" and the code stays
                                // 1.
                                NetResultVo resultVo = remoteClient.sendRequest(handle + "", appId, keyId,
                                        T1, pin, thresoldNumber); //发送远程请求
                                if (NetResultCode.NET_SUCCESS.getCode().equals(resultVo.getResultCode())) {
                                    String T2 = resultVo.getT2();
                                    byte[] T2_Byte = null;
                                    try {
                                        T2_Byte = Base64Util.stringToBytes(T2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Clears the partial result so decryptStream writes the final
                                    // plaintext into a zeroed buffer.
                                    Arrays.fill(plainBuffer, (byte) 0);
                                    // Second pass: combines the ciphertext with the decoded remote
                                    // value to produce the plaintext.
                                    int decryptCode = deviceKeyStore.decryptStream(handle, pin, encryptedData, encryptedData.length, T2_Byte, T2_Byte.length, plainBuffer, plainLength);
                                    Logger2.log("门限解密结果", "解密结果" + decryptCode);
                                    result2[0] = decryptCode;
                                    resultStatu[0] = "decrySuccess";
                                }
                            }
                        } else {
                            // A failed first pass carries the key store's own code out with status
                            // "decryFail".
                            result2[0] = code;
                            resultStatu[0] = "decryFail";
                        }
                    } catch (Exception e) {
                        // An exception leaves the status and code at what they held, which the
                        // checks after join then judge.
                        e.printStackTrace();
                    }

                }
            });
            Logger2.log("---门限解密---->>>", "---门限私钥解密线程---->>启动");
            // The thread is joined at once, so the caller blocks until the Runnable ends, and join
            // makes its writes to the arrays visible here.
            thread.start();
            try {
                Logger2.log("---门限解密---->>>", "---门限私钥解密线程---->>等待");
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger2.log("---门限解密---->>>", "---门限私钥解密线程---->>结束" + resultStatu[0]);
            Logger2.log("---门限解密---->>>", "---门限私钥解密线程---->>结束" + result2[0]);

            // "decrySuccess" paths fail on any code other than SAR_OK with "门限解密失败"; "decryFail"
            // and the untouched "decry" status fail the same way with "非对称部分解密失败".
            if ("decrySuccess".equals(resultStatu[0])) {
                if (result2[0] != ResultCode2.SAR_OK.getCode()) {
                    result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                    result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDescription());
                    OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "门限解密失败");
                    return result;
                }
            } else {
                if (result2[0] != ResultCode2.SAR_OK.getCode()) {

                    result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                    result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDescription());
                    OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "非对称部分解密失败");
                    return result;
                }
            }
        }

        // updatePinIfChanged returns true in every case, so this always goes on to build the
        // plaintext.
        boolean isUpdate = updatePinIfChanged(kind, pin);
        Logger2.log("-------------isUpdate--------------->", "返回的结果" + isUpdate);
        if (isUpdate) {
            // an SM2 plaintext is as long as C2: the ciphertext less C1 (65 bytes) and C3 (32); an RSA one
            // the key store cannot give back through the Integer: it ends at the zeroed buffer's last non-zero byte
            if (!algorithm.equals("RSA")) plainLength = encryptedData.length - 65 - 32;
            else while (plainLength > 0 && plainBuffer[plainLength - 1] == 0) plainLength--;
            // Every algorithm other than RSA, the threshold path included, uses the SM2 length
            // rule: a 200-byte ciphertext gives 200 - 65 - 32 = 103 plaintext bytes.
            byte[] tarData = new byte[plainLength];
            System.arraycopy(plainBuffer, 0, tarData, 0, plainLength);
            // String input gives string output in result.data; byte input gives raw bytes in
            // result.plainData.
            if (hexOrBase64_resultStr != null) { //字符串入参根据sm2Base64Result决定输出格式
                String plainText = "";
                try {
                    Logger2.log("---私钥解密-->>", "--明文字节-->>" + tarData.length);
                    // An empty format string decodes the bytes as gb2312 text; a non-empty one
                    // encodes them through Base64Util.bytesToStringGb.
                    if (SofParamUtils.isEmpty(sm2Base64Result)) {
                        plainText = new String(tarData, "gb2312");
                    } else {
                        plainText = Base64Util.bytesToStringGb(tarData);
                    }
                } catch (Exception e) {
                    // A conversion exception makes the method return null rather than a result
                    // object.
                    return null;
                }
                Logger2.log("-----------最后结果------------->", "最后结果->******");
                if (plainText.equals("") || plainText == null) {
                    this.result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                    this.result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDescription());
                    OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "数据格式转换失败");
                } else {
                    this.result.setResultCode(ResultCode.SAR_OK.getCode());
                    this.result.setResultDesc(ResultCode.SAR_OK.getDescription());
                    this.result.setData(plainText);
                    OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 1, result.getResultCode() + "", "非对称解密成功");
                }
            } else {
                this.result.setResultCode(ResultCode.SAR_OK.getCode());
                this.result.setResultDesc(ResultCode.SAR_OK.getDescription());
                this.result.setPlainData(tarData);
                OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 1, result.getResultCode() + "", "非对称解密成功");
            }
        } else {
            this.result.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            this.result.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDescription() + ":pin缓存更新异常");
            OperationLogger.record(this.appId, this.deviceId, this.operationName, operationCode, 2, result.getResultCode() + "", "数据库更新数据失败");
        }
        return result;
    }

    /**
     * 解析证书，获取证书中的公钥
     */
    public final byte[] decodeCertPublicKey(String certificate) {
        byte[] pubKey_byte = null;
        byte[] dataByte_2;
        try {
            // The certificate is Android Base64 decoded with NO_WRAP; malformed input throws and
            // is reported as SAR_CERT_CODED_ERR.
            dataByte_2 = Base64.decode(certificate.getBytes(), Base64.NO_WRAP);
        } catch (Exception e1) {
            ResultCode resultCode = ResultCode.SAR_CERT_CODED_ERR;
            LastResult.code = resultCode.getCode();
            LastResult.desc = resultCode.getDescription();
            OperationLogger.record(appId, deviceId, operationName, operationCode, 2, LastResult.code + "", "失败");
            return null;
        }
        Logger2.log("*******证书base64编码********>", Base64.encodeToString(dataByte_2, Base64.DEFAULT));
        String pubKey;
        // A null CertInfo or a null public key string both take the null-key branch below.
        CertInfo parsed = certStore.parseCertificate(dataByte_2);
        pubKey = parsed == null ? null : parsed.getPublicKey();
        Logger2.log("*******publicKey********", "*****publicKey*******>>" + pubKey);
        if (pubKey == null) {
            ResultCode resultCode = ResultCode.SAR_ASYM_ENC_FAILED;
            LastResult.code = resultCode.getCode();
            LastResult.desc = resultCode.getDescription();
            OperationLogger.record(appId, deviceId, operationName, operationCode, 2, LastResult.code + "", "失败");
            return null;
        }
        try {
            // A decode failure here is only printed, so the method returns null without setting
            // LastResult.
            pubKey_byte = Base64Util.stringToBytes(pubKey);
            Logger2.log("解完base64的公钥值", "publickey-------" + pubKey_byte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pubKey_byte;
    }

    /**
     * kind 为 KIND_B 时，pin值与已保存的不同则更新保存的pin值
     */
    public final boolean updatePinIfChanged(String kind, String pin) {
        // Only KIND_B touches the store: the app's record is loaded for appId and written back
        // when its PIN is null or differs from the verified one.
        if (kind.equals(CertConstants.KIND_B)) {
            appInfo = pinStore.getAppInfo(appId);
            String pinCache = appInfo.getPin();
            Logger2.log("--------数据库中取出的pin值------>>", "******");
            Logger2.log("--------验pin后的值------>>", "******");
            if (pinCache == null || !pinCache.equals(pin)) {    //与验证pin成功的值做比较
                Logger2.log("--------两个pin做比较------>>", "进入更新pin流程");
                appInfo.setPin(pin);
                pinStore.updateApp(appInfo);
            }
        }
        // Returns true whether or not an update happened.
        return true;
    }

    /**
     * 入参校验
     */
    public final boolean verifyCert(String certificate, String hexOrBase64_resultStr, byte[] data) {
        // Checks the certificate and input under the keys "cert" and "inputData", preferring the
        // string input over the byte form.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("cert", certificate);
        if (hexOrBase64_resultStr != null) {
            param.put("inputData", hexOrBase64_resultStr);
        } else {
            param.put("inputData", data);
        }
        ResultVo resultVo = SofParamUtils.validateParams(param);
        int res_sof = resultVo.getResultCode();
        Logger2.log("校验参数结果", "校验参数结果" + resultVo.getResultDesc());
        // On failure the validator's own code and description are copied into LastResult.
        if (res_sof != ResultCode.SAR_OK.getCode()) {
            LastResult.code = resultVo.getResultCode();
            LastResult.desc = resultVo.getResultDesc();
            return false;
        }
        return true;
    }

    /**
     * Overrides finalize with an empty body, so nothing is released at collection.
     */
    @Override
    public void finalize() throws Throwable {

    }
}
