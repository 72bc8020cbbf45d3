/*
 * Signs and verifies data with a key container through a crypto device, and reports each outcome
 * in a result object or callback, in the static LastResult and in an audit record.
 * signWithKeyPacket must run first, because it stores the container handle, algorithm names and
 * hash id that the sign and verify calls read. Each sign entry point sets its operation kind and
 * signMode, validates input, checks that the container has an imported certificate, gets a PIN
 * result synchronously or through a PinService callback, and hands off to doSign. doSign hashes
 * and signs on the device; for threshold keys it makes a partial signature that signWithRemotePin
 * completes over the network on a worker thread it joins. Verification decodes the Base64
 * certificate, key and signature, digests the data on the device and checks it, with the PKCS7
 * variants unpacking a package first and steering input decoding through verifyStep.
 */
package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;

import android.content.Context;
import android.util.Base64;

import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.P7SignDataInfo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.LastResult;
import app.config2.NetResultCode;
import app.config2.OperationType;
import app.config2.ResultCode;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.P7SignApi;
import app.mkey.bridge.SofCryptoApi;
import app.netutil.AuditLogger;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.SofParamUtils;
import app.sof.api.PinService;
import app.sof.api.SignService;

/**
 * Mutable fields carry state between calls: the container setup from signWithKeyPacket, the
 * signMode and logOperation chosen by each entry point, the pinResult and outResult written by
 * doSign and its helpers, and the verifyStep set by the PKCS7 verifiers. A second call started on
 * the same instance before the first finishes overwrites these fields, so an async callback reads
 * whatever values they hold when it runs.
 */
public abstract class SignSession implements SignService {
    /**
     * Container registry. checkContainer and the threshold worker look containers up by name and
     * app name, and releasePin reopens the container with the cached PIN.
     */
    private MKeyManager containerService;
    /**
     * Device interface for the key step, hashing, signing and checking calls. Each call whose
     * status is tested treats zero as success and any other value as failure.
     */
    private SofCryptoApi cryptoDevice;
    /**
     * Handle of the open container, set by signWithKeyPacket. It is passed to each device call
     * that reads the key or the certificate and to certService.sign during verification.
     */
    private Long containerHandle;
    /**
     * Asymmetric algorithm name. AlgorithmMapper turns it into the key type that picks the doSign
     * branch (SM2, RSA or THRESHOLD) and into the numeric algorithm id given to certService.sign
     * and to the PKCS7 builders.
     */
    private String algorithmName;
    /**
     * Signature algorithm name. signWithKeyPacket derives hashAlgorithm from it, and the verifiers
     * derive their key type from it, while doSign takes its key type from algorithmName instead.
     */
    private String signAlgorithm;
    /**
     * Device hash handle. It is set to the fixed value 247 before each deriveKey and released
     * after the digest or signature step, so it only means something within one call.
     */
    private Long hashHandle;
    /**
     * Hash id from AlgorithmMapper.getHashId. A value of 1 turns on the key step in doSign and the
     * key-input step in the verifiers; any other value skips both.
     */
    private int hashAlgorithm;
    /**
     * PIN result of the sign in progress. doSign stores it so the device signing calls and the
     * threshold worker thread can read getSetPin() without it being passed along.
     */
    private PinResultVo pinResult;
    /**
     * Chooses the finisher: 1 uses finishP1Sign, 2 uses finishP7Sign, and any other value uses
     * finishDigestSign. Each entry point sets it before the PIN step, so a delayed async callback
     * uses the value from the latest call.
     */
    private int signMode;
    Context context;
    /**
     * Shared result object. The invalid-input branches of several async methods fill it and pass
     * it to the callback, two async methods replace it with doSign's result, and finishDigestSign
     * and finishP7Sign write the certificate into it.
     */
    private SignResultVo signResult = new SignResultVo();
    /**
     * Result slot written by the finishers. doSign replaces it with a fresh object at its start
     * and returns it, and the threshold worker sets it to null to signal failure.
     */
    private SignResultVo outResult = new SignResultVo();
    /**
     * Parses the decoded certificate during verification and, for SM2 and threshold keys, produces
     * the key input that deriveKey and decryptBlock receive.
     */
    private CertApi certService;
    /**
     * Builds PKCS7 output in finishP7Sign and finishDigestSign, and unpacks packages for
     * verifySignedDataByP7 and the two detached verifiers.
     */
    private P7SignApi signatureBuilder;
    /**
     * Gets the PIN. The async paths receive the outcome through CheckPinResultCallBack, and the
     * synchronous ones call getPinResult directly on the calling thread.
     */
    private PinService pinService;
    /**
     * Operation kind written into each audit record. Sign entry points set it. The verifiers
     * replace it unless it is already 24 or 26, and they reset it to 0 when they finish.
     */
    int logOperation;
    private String deviceId;//设备Id
    /**
     * Application name. Together with containerName it identifies the container in findContainer,
     * in audit records and in the threshold network query.
     */
    String appName;
    private boolean sessionFlag = true;//会话还是库
    /**
     * Holds the clientCert string given to signWithKeyPacket. It is used only as the user field of
     * audit records.
     */
    String userName;
    /**
     * Length of userId, kept beside it because the device calls take the array and its length as
     * separate arguments.
     */
    private static int userIdLength;
    /**
     * Fixed signer id shared by all instances. It is passed with its length to deriveKey in both
     * signing and verification.
     */
    private static byte[] userId;
    /**
     * Empty name passed to certService.sign when verification builds the key input for SM2 and
     * threshold keys.
     */
    private String signerName = "";
    /**
     * Set to CertConstants.PIN_CACHE after a checkPinAsync sign succeeds with a PIN whose cache
     * was not effective. It is cleared when the cache was already effective, and again by
     * releasePin.
     */
    String pinCacheStatus = "";
    /**
     * Steers how verifySignedData reads its input. 20 makes it Base64-decode the input, as
     * verifySignedDataByP7 needs; 10 and 30 make it use UTF-8 bytes. verifySignedData sets it back
     * to 10 after the signature check.
     */
    private int verifyStep;
    /**
     * Container name from signWithKeyPacket. It is used for registry lookups, audit records and
     * the threshold network query.
     */
    String containerName;
    /**
     * PIN captured after a checkPinAsync sign so that releasePin can reopen the container later.
     * releasePin empties it.
     */
    private String pin;

    /**
     * Does nothing with the handle it is given. The device hash handle is released inside the sign
     * and verify paths.
     */
    @Override
    public void release(Long handle) {
    }

    /**
     * Pulls the five collaborators from the provider returned by ServiceLocator. The container,
     * algorithm names and hash id stay unset until signWithKeyPacket runs, and the sign and verify
     * calls read those values.
     */
    public SignSession(Context context) {
        ServiceProvider serviceProvider = ServiceLocator.getProvider();
        cryptoDevice = serviceProvider.getSofCryptoApi();
        signatureBuilder = serviceProvider.getP7SignApi();
        certService = serviceProvider.getCertApi();
        containerService = serviceProvider.getMKeyManager();
        pinService = serviceProvider.getPinService();
        this.context = context;
    }

    static {
        // Fixed ASCII id: getBytes gives 16 bytes, so userIdLength starts at 16.
        String userIdStr = "1234567812345678";
        userId = userIdStr.getBytes();
        userIdLength = userId.length;
    }

    /**
     * Async sign of a string in mode 3, so the signature goes through finishDigestSign and is
     * logged as SIGN_P7_DE. Failed validation answers at once through the shared signResult. A
     * container without an imported certificate answers with checkVo and an audit record.
     * Otherwise verifyPinAsync calls back, and doSign signs the string's UTF-8 bytes.
     */
    @Override
    public void signStringAsync(final String input, final SignDataCallBack callback) {
        // The audit kind and signMode are set as a pair: SIGN_P7_DE with 3, SIGN_P7 with 2 and
        // SIGN with 1 across all entry points.
        logOperation = OperationType.SIGN_P7_DE;
        signMode = 3;
        // validateParams receives a one-entry map keyed inputData. The same key carries strings
        // and byte arrays.
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        // Only SAR_OK from the validator goes on. The caller then sees SAR_IN_DATA_ERR, not the
        // validator's own code.
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            // The callback is answered before the audit record is written. Status 2 marks failure,
            // and the code is written in hex, so a code of 255 becomes "ff".
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            // This callback runs whenever PinService delivers its result. doSign then reads
            // signMode, pinResult and the container fields as they are at that moment.
            pinService.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    SignResultVo sign = new SignResultVo();
                    // Only a SAR_OK PIN result reaches doSign. Any other code goes to the callback
                    // unchanged with its description and is audited.
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        sign = doSign(input, null, pin, false);
                    } else {
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                    callback.signDataCallBack(sign);
                }
            });

        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            // In this branch the callback runs before the method returns, so callers must accept a
            // synchronous callback as well as a delayed one.
            callback.signDataCallBack(signResult);
        }
    }

    /**
     * Async sign of bytes in mode 2, so the signature goes through finishP7Sign and is logged as
     * SIGN_P7. doSign gets the bytes as inputDate with a null string. For the PKCS7 step the bytes
     * are turned back into a String with the platform charset.
     */
    @Override
    public void signBytesAsync(final byte[] input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN_P7;
        signMode = 2;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    SignResultVo sign = new SignResultVo();
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        sign = doSign(null, input, pin, false);
                    } else {
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                    callback.signDataCallBack(sign);
                }
            });

        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(signResult);
        }
    }

    /**
     * Same flow as signBytesAsync but for a string: mode 2 through finishP7Sign, and doSign hashes
     * the string's UTF-8 bytes.
     */
    @Override
    public void signStringByP7Async(final String input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN_P7;
        signMode = 2;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    SignResultVo sign = new SignResultVo();
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        sign = doSign(input, null, pin, false);
                    } else {
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                    callback.signDataCallBack(sign);
                }
            });

        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(signResult);
        }
    }

    /**
     * Configures the session rather than signing. It stores the identifiers and algorithm names
     * the other methods read, derives hashAlgorithm, and passes the device handle and names to
     * pinService. deviceHandle itself is not kept in a field. Call it before any sign or verify
     * method.
     */
    @Override
    public void signWithKeyPacket(String deviceId, String containerName, String clientCert, Long deviceHandle, String appName, Long containerHandle, String algorithm, String signAlgorithm) {
        this.deviceId = deviceId;
        this.containerName = containerName;
        this.appName = appName;
        this.containerHandle = containerHandle;
        this.algorithmName = algorithm;
        this.signAlgorithm = signAlgorithm;
        // The clientCert argument is stored as the user name that appears in audit records.
        this.userName = clientCert;
        // Whether doSign and the verifiers run their key step depends on this id being 1.
        hashAlgorithm = AlgorithmMapper.getHashId(signAlgorithm);
        pinService.setPinWithDevice(deviceHandle, containerName, clientCert, algorithm, appName);
    }

    /**
     * The bytes go to doSign with isUsePin false, the same as in signBytesAsync, so they are still
     * digested on the device. Mode 3 routes the result through finishDigestSign, logged as
     * SIGN_P7_DE.
     */
    @Override
    public void signBytesByHashAsync(final byte[] input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN_P7_DE;
        signMode = 3;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    SignResultVo sign = new SignResultVo();
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        sign = doSign(null, input, pin, false);
                    } else {
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                    callback.signDataCallBack(sign);
                }
            });

        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(signResult);
        }
    }

    /**
     * Mode 1 sign of a string: finishP1Sign returns the raw Base64 signature and the certificate.
     * The outcome is stored in the shared signResult field before the callback, and the PIN test
     * compares the code with 0.
     */
    @Override
    public void signStringWithHashAsync(final String inData, final SignDataCallBack callBack) {
        logOperation = OperationType.SIGN;
        signMode = 1;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", inData);
        ResultVo res = SofParamUtils.validateParams(map);
        Logger2.log("------结果描述----->", "0");
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callBack.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    Logger2.log("-----pinResultVo----->", pinResultVo.getResultDesc() + "...");
                    if (pinResultVo.getResultCode() == 0) {
                        // Assigning doSign's result to the shared field means a later
                        // invalid-input call on this instance writes its error into this same
                        // object.
                        signResult = doSign(inData, null, pinResultVo, false);
                    } else {
                        signResult = new SignResultVo();
                        signResult.setResultCode(pinResultVo.getResultCode());
                        signResult.setResultDesc(pinResultVo.getResultDesc());
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }
                    callBack.signDataCallBack(signResult);
                }
            });
        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callBack.signDataCallBack(signResult);
        }
    }

    /**
     * Mode 1 string sign that uses checkPinAsync instead of verifyPinAsync. After a successful
     * signature it keeps the PIN for releasePin, or clears the cache status, depending on whether
     * the PIN cache was effective.
     */
    @Override
    public void signStringRawAsync(final String inData, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN;
        signMode = 1;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", inData);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.checkPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        SignResultVo sign = doSign(inData, null, pin, false);
                        if (sign.getResultCode() == ResultCode.SAR_OK.getCode()) {
                            if (!pin.isCacheEffective()) {//如果pin没有短暂缓存密码则录入密码缓存
                                // PIN_CACHE tells callers that pin now holds a value releasePin
                                // can use to reopen the container.
                                pinCacheStatus = CertConstants.PIN_CACHE;
                                SignSession.this.pin = pin.getSetPin();
                            } else {
                                // With the cache already effective, only the status is cleared;
                                // pin keeps any value stored by an earlier call.
                                pinCacheStatus = "";
                            }
                        }
                        callback.signDataCallBack(sign);
                    } else {
                        SignResultVo sign = new SignResultVo();
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        callback.signDataCallBack(sign);
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                }
            });

        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(signResult);
        }
    }

    /**
     * Byte version of signStringRawAsync. doSign receives an empty string together with the bytes,
     * and in the non-threshold digest step the bytes replace the encoded string.
     */
    @Override
    public void signBytesRawAsync(final byte[] input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN;
        signMode = 1;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.checkPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        SignResultVo sign = doSign("", input, pin, false);
                        if (sign.getResultCode() == ResultCode.SAR_OK.getCode()) {
                            if (!pin.isCacheEffective()) {//如果pin没有短暂缓存密码则录入密码缓存
                                pinCacheStatus = CertConstants.PIN_CACHE;
                                SignSession.this.pin = pin.getSetPin();
                            } else {
                                pinCacheStatus = "";
                            }
                        }
                        callback.signDataCallBack(sign);
                    } else {
                        SignResultVo sign = new SignResultVo();
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        callback.signDataCallBack(sign);
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                }
            });

        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(signResult);
        }
    }

    /**
     * Byte version of signStringWithHashAsync: mode 1, verifyPinAsync, and the result kept in
     * signResult. The bytes are still digested on the device because isUsePin is false.
     */
    @Override
    public void signBytesWithHashAsync(final byte[] input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN;
        signMode = 1;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        Logger2.log("------结果描述----->", "0");
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    Logger2.log("-----pinResultVo----->", pinResultVo.getResultDesc() + "...");
                    if (pinResultVo.getResultCode() == 0) {
                        signResult = doSign(null, input, pinResultVo, false);
                    } else {
                        signResult = new SignResultVo();
                        signResult.setResultCode(pinResultVo.getResultCode());
                        signResult.setResultDesc(pinResultVo.getResultDesc());
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }
                    callback.signDataCallBack(signResult);
                }
            });
        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(signResult);
        }
    }

    /**
     * Mode 2 string sign through finishP7Sign, using checkPinAsync with the same PIN caching as
     * the raw variants. Invalid input is answered with a fresh local SignResultVo rather than the
     * shared field.
     */
    @Override
    public void signStringDetachedAsync(final String input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN_P7;
        signMode = 2;
        SignResultVo sign = new SignResultVo();
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.checkPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        // This sign belongs to the callback and shadows the outer sign, which is
                        // used only for the invalid-input answer.
                        SignResultVo sign = doSign(input, null, pin, false);
                        if (sign.getResultCode() == ResultCode.SAR_OK.getCode()) {
                            if (!pin.isCacheEffective()) {//如果pin没有短暂缓存密码则录入密码缓存
                                pinCacheStatus = CertConstants.PIN_CACHE;
                                SignSession.this.pin = pin.getSetPin();
                            } else {
                                pinCacheStatus = "";
                            }
                        }
                        callback.signDataCallBack(sign);
                    } else {
                        SignResultVo sign = new SignResultVo();
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        callback.signDataCallBack(sign);
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                }
            });

        } else {
            sign.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            sign.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(sign);
        }
    }

    /**
     * Byte version of signStringDetachedAsync. The bytes reach finishP7Sign as a platform-charset
     * String.
     */
    @Override
    public void signBytesDetachedAsync(final byte[] input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN_P7;
        signMode = 2;
        SignResultVo sign = new SignResultVo();
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.checkPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        SignResultVo sign = doSign(null, input, pin, false);
                        if (sign.getResultCode() == ResultCode.SAR_OK.getCode()) {
                            if (!pin.isCacheEffective()) {//如果pin没有短暂缓存密码则录入密码缓存
                                pinCacheStatus = CertConstants.PIN_CACHE;
                                SignSession.this.pin = pin.getSetPin();
                            } else {
                                pinCacheStatus = "";
                            }
                        }
                        callback.signDataCallBack(sign);
                    } else {
                        SignResultVo sign = new SignResultVo();
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        callback.signDataCallBack(sign);
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                }
            });

        } else {
            sign.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            sign.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(sign);
        }
    }

    /**
     * Same flow as signBytesByHashAsync: mode 3 through finishDigestSign, verifyPinAsync, and the
     * bytes digested on the device.
     */
    @Override
    public void signBytesWithPolicyAsync(final byte[] input, final SignDataCallBack callback) {
        logOperation = OperationType.SIGN_P7_DE;
        signMode = 3;
        Map<String, Object> map = new HashMap<>();
        map.put("inputData", input);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                callback.signDataCallBack(checkVo);
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return;
            }
            pinService.verifyPinAsync(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pin) {
                    SignResultVo sign = new SignResultVo();
                    if (pin.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        sign = doSign(null, input, pin, false);
                    } else {
                        sign.setResultCode(pin.getResultCode());
                        sign.setResultDesc(pin.getResultDesc());
                        AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(pin.getResultCode(), 16), pin.getResultDesc());
                    }
                    callback.signDataCallBack(sign);
                }
            });

        } else {
            signResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            signResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
            callback.signDataCallBack(signResult);
        }
    }


    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 数据签名
     *
     * @param inData 需要签名的数据
     * @param pin    用户pin码
     * @return SignResultVo 结果对象
     */

    @Override
    public SignResultVo signData(String inData, String pin) {
        // Synchronous mode 1 sign. getPinResult(pin, 0) checks the PIN on the calling thread, so
        // the result is returned rather than called back. A container failure updates LastResult
        // and writes an audit record. Input and PIN failures are returned without updating
        // LastResult, while failures inside doSign do update it.
        logOperation = OperationType.SIGN;
        signMode = 1;
        SignResultVo vo = new SignResultVo();
        //参数检查
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("inputData", inData);
        map.put("pin", pin);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                LastResult.code = checkVo.getResultCode();
                LastResult.desc = checkVo.getResultDesc();
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return checkVo;
            }
            PinResultVo pinVo = pinService.getPinResult(pin, 0);
            if (pinVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                //签名
                vo = doSign(inData, null, pinVo, false);
            } else {
                vo.setResultCode(pinVo.getResultCode());
                vo.setResultDesc(pinVo.getResultDesc());
            }
        } else {
            vo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            vo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
        }
        return vo;
    }

    /**
     * 验证数据签名
     *
     * @param signedValue 签名值
     * @param inData      签名的数据
     * @param cert        签名证书
     * @return 验证结果，如果为true则代表验证通过
     */

    @Override
    public boolean verifySignedData(String signedValue, String inData, String cert) {
        // Verifies a signature over a string. It decodes the certificate and its public key,
        // builds the key input for deriveKey, digests the data under handle 247, then checks the
        // signature with verifySignature for RSA or decryptBlock for SM2 and threshold keys. Each
        // return writes one audit record and resets logOperation to 0.
        if (this.logOperation != 24 && this.logOperation != 26) {
            this.logOperation = OperationType.VERIFY;
        }
        byte[] sInputDataHash = null;
        int eccSignResult;
        // The key type here comes from signAlgorithm, while doSign takes it from algorithmName.
        String keyType = AlgorithmMapper.getSignatureKeyType(this.signAlgorithm);
        Map<String, Object> map = new HashMap();
        map.put("signature", signedValue);
        map.put("inputData", inData);
        map.put("cert", cert);
        // Any rejection by validateParams goes straight to the shared tail with SAR_IN_DATA_ERR.
        ResultVo res = SofParamUtils.validateParams(map);
        byte[] decodedSign;
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            try {
                decodedSign = Base64Util.stringToBytes(cert);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                // The audit status is 2 unless the code equals SAR_OK, the same rule every audit
                // line in this class follows.
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            // parseCertificate receives the DER bytes decoded from the Base64 certificate text.
            // Its CertInfo supplies the Base64 public key and the subject CN used below.
            CertInfo certInfo = this.certService.parseCertificate(decodedSign);
            String publicKey = certInfo.getPublicKey();
            // A parsed certificate with no public key ends verification with
            // SAR_SIGNATURE_VERIFY_FAILED.
            if (certInfo.getPublicKey() == null) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            byte[] eccEncoded;
            try {
                eccEncoded = Base64Util.stringToBytes(publicKey);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            Integer eccEncodedLen = eccEncoded.length;
            // With hash id 1, keys other than SM2 and threshold feed their decoded public key to
            // deriveKey directly. SM2 and threshold keys first go through certService.sign with
            // the subject CN and the algorithm id, and the Base64 result becomes the key input.
            if (this.hashAlgorithm == 1) {
                if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                    sInputDataHash = eccEncoded;
                } else {
                    String sInputData = certInfo.getSubjectCN();
                    eccSignResult = AlgorithmMapper.getAlgorithmId(this.algorithmName);
                    String sSignResult = this.certService.sign(this.containerHandle, this.signerName, 1, eccEncoded, eccEncodedLen, sInputData, eccSignResult, 1);

                    try {
                        sInputDataHash = Base64Util.stringToBytes(sSignResult);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }
                }
            } else {
                // With any other hash id a fresh 100-byte buffer stands in as the key input, and
                // its length of 100 is passed on.
                sInputDataHash = new byte[100];
            }

            Integer iInputDataHash = sInputDataHash.length;
            // Fixed handle value: deriveKey, loadKeyBlob and releaseHandle all receive this same
            // number.
            this.hashHandle = 247L;
            // For threshold keys the static id is set to the fixed 16 bytes just before deriveKey
            // reads it.
            if ("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(this.algorithmName))) {
                String userIdStr = "1234567812345678";
                userId = userIdStr.getBytes();
                userIdLength = userId.length;
            }

            Logger2.log("----验证签名--->>>", "---签名者公钥--->>" + Arrays.toString(sInputDataHash) + "--签名者公钥长度-->>" + iInputDataHash);
            Logger2.log("----验证签名--->>>", "---签名者id--->>" + Arrays.toString(userId) + "--签名者id长度-->>" + userIdLength);
            // A zero status means the device accepted the key input and id. Any other status skips
            // the digest and ends with SAR_IN_DATA_ERR.
            eccSignResult = this.cryptoDevice.deriveKey(this.hashAlgorithm, sInputDataHash, iInputDataHash, userId, userIdLength, this.hashHandle);
            Logger2.log("----验证签名--->>>", "---摘要初始化结果--->>" + eccSignResult + "--摘要句柄--" + this.hashHandle);
            if (eccSignResult == 0) {
                byte[] hashData = new byte[2048];
                // Integer is immutable, so loadKeyBlob cannot change this variable. hashData32
                // below is therefore the first 252 bytes of hashData, whatever the device wrote.
                Integer hashDataLen = 252;
                byte[] inDataBytes;
                // P7 verification passes Base64-encoded plain data
                if (this.verifyStep == 20) {
                    Logger2.log("-------inputData--------->", inData + "...");
                    try {
                        inDataBytes = Base64Util.stringToBytes(inData);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }
                } else {
                    // Steps other than 20 hash the UTF-8 bytes of inData; only the log line uses
                    // the platform charset.
                    Logger2.log("-------inputData--------->", inData + "-----getBytes----->" + new String(inData.getBytes()));
                    inDataBytes = SofParamUtils.toBytes(inData, "utf-8");
                }
                // loadKeyBlob takes the handle and the input bytes and writes into hashData. A
                // zero status continues; any other status fails verification and releases the
                // handle.
                if (this.cryptoDevice.loadKeyBlob(this.hashHandle, inDataBytes, inDataBytes.length, hashData, hashDataLen) == 0) {
                    byte[] hashData32 = new byte[hashDataLen];
                    System.arraycopy(hashData, 0, hashData32, 0, hashDataLen);
                    int iHashData = hashDataLen;
                    Logger2.log("-----hashData32----->", android.util.Base64.encodeToString(hashData32, 2) + "...");
                    byte[] eccSignature;
                    try {
                        eccSignature = Base64Util.stringToBytes(signedValue);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }

                    Logger2.log("-------signature--------->", "---->>>" + signedValue);
                    int iSignature = eccSignature.length;
                    // The value -1 stays for key types other than RSA, SM2 and THRESHOLD, so such
                    // keys fail the check below.
                    eccSignResult = -1;
                    if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                        if ("RSA".equals(keyType)) {
                            // RSA checks against the raw decoded public key, not the key input
                            // built above.
                            eccSignResult = this.cryptoDevice.verifySignature(eccEncoded, eccEncodedLen, hashData32, iHashData, eccSignature, iSignature);
                        }
                    } else {
                        // SM2 and threshold keys check against the key input built above, the
                        // 252-byte digest copy and the decoded signature.
                        eccSignResult = this.cryptoDevice.decryptBlock(sInputDataHash, iInputDataHash, hashData32, iHashData, eccSignature, iSignature);
                    }

                    // Reset before the result test, so a step of 20 set by a PKCS7 caller does not
                    // carry over once the check has run.
                    this.verifyStep = 10;
                    Logger2.log("-------验证签名--------->", "---摘要值Base64-->>" + Base64Util.bytesToStringGb(hashData32));
                    Logger2.log("-------验证签名--------->", "---摘要值-->>" + Arrays.toString(hashData32));
                    Logger2.log("-------验证签名--------->", "---摘要长度-->>" + iHashData);
                    Logger2.log("-------验证签名--------->", "---公钥Base64-->>" + Base64Util.bytesToStringGb(sInputDataHash));
                    Logger2.log("-------验证签名--------->", "---公钥-->>" + Arrays.toString(sInputDataHash));
                    Logger2.log("-------验证签名--------->", "---公钥长度-->>" + iInputDataHash);
                    Logger2.log("-------验证签名--------->", "---签名值Base64-->>" + Base64Util.bytesToStringGb(eccSignature));
                    Logger2.log("-------验证签名--------->", "---签名值-->>" + Arrays.toString(eccSignature));
                    Logger2.log("-------验证签名--------->", "---签名值长度-->>" + iSignature);
                    Logger2.log("----签名验证---->>>", "----验签结果---->>" + eccSignResult);
                    // Success releases the hash handle, sets LastResult to SAR_OK and writes a
                    // status 1 record before returning true.
                    if (eccSignResult == 0) {
                        LastResult.code = ResultCode.SAR_OK.getCode();
                        LastResult.desc = ResultCode.SAR_OK.getDescription();
                        this.cryptoDevice.releaseHandle(this.hashHandle);
                        int errorCode = LastResult.code;
                        String errorDesc = LastResult.desc;
                        int status = errorCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(errorCode, 16), errorDesc);
                        this.logOperation = 0;
                        return true;
                    }

                    // A rejected signature falls through to the shared tail with
                    // SAR_SIGNATURE_VERIFY_FAILED after the handle is released.
                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                    this.cryptoDevice.releaseHandle(this.hashHandle);
                } else {
                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                    this.cryptoDevice.releaseHandle(this.hashHandle);
                }
            } else {
                // A deriveKey failure is reported as an input error rather than a verification
                // failure.
                LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
                LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
            }
        } else {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
        }

        // Shared tail for failures that did not return early: one audit record built from
        // LastResult, then logOperation back to 0.
        eccSignResult = LastResult.code;
        String lastDesc = LastResult.desc;
        int status = eccSignResult != ResultCode.SAR_OK.getCode() ? 2 : 1;
        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(eccSignResult, 16), lastDesc);
        this.logOperation = 0;
        return false;
    }


    /**
     * 数据签名:pkcs7格式
     *
     * @param inData 需要签名的数据
     * @param pin    签名密码
     * @return 签名结果对象
     */

    @Override
    public SignResultVo signDataByP7(String inData, String pin) {
        // Synchronous mode 2 sign through finishP7Sign. Unlike signData, every failure placed in
        // the result also goes to LastResult, and a validation failure keeps the validator's own
        // code and description.
        logOperation = OperationType.SIGN_P7;
        signMode = 2;
        SignResultVo vo = new SignResultVo();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("inputData", inData);
        map.put("pin", pin);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                LastResult.code = checkVo.getResultCode();
                LastResult.desc = checkVo.getResultDesc();
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return checkVo;
            }
            PinResultVo pinVo = pinService.getPinResult(pin, 0);
            if (pinVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                //签名
                vo = doSign(inData, null, pinVo, false);
            } else {
                LastResult.code = pinVo.getResultCode();
                LastResult.desc = pinVo.getResultDesc();
                vo.setResultCode(LastResult.code);
                vo.setResultDesc(LastResult.desc);
            }
        } else {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            vo.setResultCode(LastResult.code);
            vo.setResultDesc(LastResult.desc);
        }
        return vo;
    }

    /**
     * 数据签名:pkcs7格式,签名结果不含原文
     *
     * @param inData 需要签名的数据
     * @param pin    签名密码
     * @return 签名结果对象
     */

    @Override
    public SignResultVo signDataByP7De(String inData, String pin) {
        // Synchronous mode 3 string sign through finishDigestSign, logged as SIGN_P7_DE. Its
        // failure handling matches signDataByP7.
        logOperation = OperationType.SIGN_P7_DE;
        signMode = 3;
        SignResultVo vo = new SignResultVo();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("inputData", inData);
        map.put("pin", pin);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                LastResult.code = checkVo.getResultCode();
                LastResult.desc = checkVo.getResultDesc();
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return checkVo;
            }
            PinResultVo pinVo = pinService.getPinResult(pin, 0);
            if (pinVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                //签名
                vo = doSign(inData, null, pinVo, false);
            } else {
                LastResult.code = pinVo.getResultCode();
                LastResult.desc = pinVo.getResultDesc();
                vo.setResultCode(LastResult.code);
                vo.setResultDesc(LastResult.desc);
            }
        } else {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            vo.setResultCode(LastResult.code);
            vo.setResultDesc(LastResult.desc);
        }
        return vo;
    }

    @Override
    public SignResultVo signDataByP7DeWithByte(byte[] inData, String pin) {
        // Byte version of signDataByP7De. The bytes reach doSign as inputDate with a null string,
        // and finishDigestSign gets them back as a platform-charset String.
        logOperation = OperationType.SIGN_P7_DE;
        signMode = 3;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("inputData", inData);
        map.put("pin", pin);
        ResultVo res = SofParamUtils.validateParams(map);
        SignResultVo vo = new SignResultVo();
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                LastResult.code = checkVo.getResultCode();
                LastResult.desc = checkVo.getResultDesc();
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return checkVo;
            }
            PinResultVo pinVo = pinService.getPinResult(pin, 0);
            if (pinVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                //签名
                vo = doSign(null, inData, pinVo, false);
            } else {
                LastResult.code = pinVo.getResultCode();
                LastResult.desc = pinVo.getResultDesc();
                vo.setResultCode(LastResult.code);
                vo.setResultDesc(LastResult.desc);
            }
        } else {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            vo.setResultCode(LastResult.code);
            vo.setResultDesc(LastResult.desc);
        }
        return vo;
    }

    @Override
    public SignResultVo signDataByP7WithByte(byte[] inData, String pin) {
        // Byte version of signDataByP7 in mode 2. doSign gets an empty string with the bytes, and
        // the bytes replace it in the non-threshold digest step.
        logOperation = OperationType.SIGN_P7;
        signMode = 2;
        SignResultVo vo = new SignResultVo();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("inputData", inData);
        map.put("pin", pin);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                LastResult.code = checkVo.getResultCode();
                LastResult.desc = checkVo.getResultDesc();
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return checkVo;
            }
            PinResultVo pinVo = pinService.getPinResult(pin, 0);
            if (pinVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                //签名
                vo = doSign("", inData, pinVo, false);
            } else {
                LastResult.code = pinVo.getResultCode();
                LastResult.desc = pinVo.getResultDesc();
                vo.setResultCode(LastResult.code);
                vo.setResultDesc(LastResult.desc);
            }
        } else {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            vo.setResultCode(LastResult.code);
            vo.setResultDesc(LastResult.desc);
        }
        return vo;
    }

    @Override
    public SignResultVo signDataWithByte(byte[] inData, String pin) {
        // Synchronous mode 1 byte sign. Like signData, it returns input and PIN failures without
        // updating LastResult.
        logOperation = OperationType.SIGN;
        signMode = 1;
        SignResultVo vo = new SignResultVo();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("inputData", inData);
        map.put("pin", pin);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                LastResult.code = checkVo.getResultCode();
                LastResult.desc = checkVo.getResultDesc();
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return checkVo;
            }
            PinResultVo pinVo = pinService.getPinResult(pin, 0);
            if (pinVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                //签名
                vo = doSign(null, inData, pinVo, false);
            } else {
                vo.setResultCode(pinVo.getResultCode());
                vo.setResultDesc(pinVo.getResultDesc());
            }
        } else {
            vo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            vo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
        }
        return vo;
    }

    @Override
    public SignResultVo signDataWithHashByte(byte[] inData, String pin) {
        // Mode 1 byte sign with isUsePin set to true. For threshold keys, doSign sends the bytes
        // straight to signWithRemotePin with no device digest. RSA and SM2 keys ignore the flag
        // and are still digested on the device.
        logOperation = OperationType.SIGN;
        signMode = 1;
        SignResultVo vo = new SignResultVo();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("inputData", inData);
        map.put("pin", pin);
        ResultVo res = SofParamUtils.validateParams(map);
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            // check container is available or not
            SignResultVo checkVo = checkContainer();
            if (checkVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
                LastResult.code = checkVo.getResultCode();
                LastResult.desc = checkVo.getResultDesc();
                AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(checkVo.getResultCode(), 16), checkVo.getResultDesc());
                return checkVo;
            }
            PinResultVo pinVo = pinService.getPinResult(pin, 0);
            if (pinVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                //签名，传入数据已经hash
                vo = doSign(null, inData, pinVo, true);
                // Decodes the Base64 signData of the result into signByteData, so callers get raw
                // signature bytes alongside the text.
                vo.setSignByteData(Base64Util.stringToBytes(vo.getSignData()));
            } else {
                vo.setResultCode(pinVo.getResultCode());
                vo.setResultDesc(pinVo.getResultDesc());
            }
        } else {
            vo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            vo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDescription());
        }
        return vo;
    }

    /**
     * 验证数据签名
     *
     * @param signedValue 签名值
     * @param inData      签名的数据
     * @param cert        签名证书
     * @return 验证结果，如果为true则代表验证通过
     */

    @Override
    public boolean verifySignedDataWithByte(String signedValue, byte[] inData, String cert) {
        // Same steps as verifySignedData, except that the caller's bytes are digested as given:
        // verifyStep is not consulted and no text decoding happens.
        if (this.logOperation != 24 && this.logOperation != 26) {
            this.logOperation = OperationType.VERIFY;
        }
        byte[] sInputDataHash = null;
        int eccSignResult;
        String keyType = AlgorithmMapper.getSignatureKeyType(this.signAlgorithm);
        Map<String, Object> map = new HashMap();
        map.put("signature", signedValue);
        map.put("inputData", inData);
        map.put("cert", cert);
        ResultVo res = SofParamUtils.validateParams(map);
        byte[] decodedSign;
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            try {
                decodedSign = Base64Util.stringToBytes(cert);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            CertInfo certInfo = this.certService.parseCertificate(decodedSign);
            String publicKey = certInfo.getPublicKey();
            if (certInfo.getPublicKey() == null) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            byte[] eccEncoded;
            try {
                eccEncoded = Base64Util.stringToBytes(publicKey);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            Integer eccEncodedLen = eccEncoded.length;
            // The key input is chosen exactly as in verifySignedData: the raw key for RSA, the
            // certService.sign result for SM2 and threshold keys, or a 100-byte buffer when the
            // hash id is not 1.
            if (this.hashAlgorithm == 1) {
                if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                    sInputDataHash = eccEncoded;
                } else {
                    String sInputData = certInfo.getSubjectCN();
                    eccSignResult = AlgorithmMapper.getAlgorithmId(this.algorithmName);
                    String sSignResult = this.certService.sign(this.containerHandle, this.signerName, 1, eccEncoded, eccEncodedLen, sInputData, eccSignResult, 1);

                    try {
                        sInputDataHash = Base64Util.stringToBytes(sSignResult);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }
                }
            } else {
                sInputDataHash = new byte[100];
            }

            Integer iInputDataHash = sInputDataHash.length;
            this.hashHandle = 247L;
            if ("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(this.algorithmName))) {
                String userIdStr = "1234567812345678";
                userId = userIdStr.getBytes();
                userIdLength = userId.length;
            }

            Logger2.log("----验证签名--->>>", "---签名者公钥--->>" + Arrays.toString(sInputDataHash) + "--签名者公钥长度-->>" + iInputDataHash);
            Logger2.log("----验证签名--->>>", "---签名者id--->>" + Arrays.toString(userId) + "--签名者id长度-->>" + userIdLength);
            eccSignResult = this.cryptoDevice.deriveKey(this.hashAlgorithm, sInputDataHash, iInputDataHash, userId, userIdLength, this.hashHandle);
            Logger2.log("----验证签名--->>>", "---摘要初始化结果--->>" + eccSignResult + "--摘要句柄--" + this.hashHandle);
            if (eccSignResult == 0) {
                byte[] hashData = new byte[2048];
                Integer hashDataLen = 252;
                Logger2.log("验签原文数组", "inputData值为：" + Arrays.toString(inData));
                // The bytes go to loadKeyBlob unchanged, and hashData32 again holds the first 252
                // bytes of the output.
                if (this.cryptoDevice.loadKeyBlob(this.hashHandle, inData, inData.length, hashData, hashDataLen) == 0) {
                    byte[] hashData32 = new byte[hashDataLen];
                    System.arraycopy(hashData, 0, hashData32, 0, hashDataLen);
                    int iHashData = hashDataLen;
                    Logger2.log("-----hashData32----->", android.util.Base64.encodeToString(hashData32, 2) + "...");
                    byte[] eccSignature;
                    try {
                        eccSignature = Base64Util.stringToBytes(signedValue);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }

                    Logger2.log("-------signature--------->", "---->>>" + signedValue);
                    int iSignature = eccSignature.length;
                    eccSignResult = -1;
                    if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                        if ("RSA".equals(keyType)) {
                            eccSignResult = this.cryptoDevice.verifySignature(eccEncoded, eccEncodedLen, hashData32, iHashData, eccSignature, iSignature);
                        }
                    } else {
                        eccSignResult = this.cryptoDevice.decryptBlock(sInputDataHash, iInputDataHash, hashData32, iHashData, eccSignature, iSignature);
                    }

                    this.verifyStep = 10;
                    Logger2.log("-------验证签名--------->", "---摘要值Base64-->>" + Base64Util.bytesToStringGb(hashData32));
                    Logger2.log("-------验证签名--------->", "---摘要值-->>" + Arrays.toString(hashData32));
                    Logger2.log("-------验证签名--------->", "---摘要长度-->>" + iHashData);
                    Logger2.log("-------验证签名--------->", "---公钥Base64-->>" + Base64Util.bytesToStringGb(sInputDataHash));
                    Logger2.log("-------验证签名--------->", "---公钥-->>" + Arrays.toString(sInputDataHash));
                    Logger2.log("-------验证签名--------->", "---公钥长度-->>" + iInputDataHash);
                    Logger2.log("-------验证签名--------->", "---签名值Base64-->>" + Base64Util.bytesToStringGb(eccSignature));
                    Logger2.log("-------验证签名--------->", "---签名值-->>" + Arrays.toString(eccSignature));
                    Logger2.log("-------验证签名--------->", "---签名值长度-->>" + iSignature);
                    Logger2.log("----签名验证---->>>", "----验签结果---->>" + eccSignResult);
                    if (eccSignResult == 0) {
                        LastResult.code = ResultCode.SAR_OK.getCode();
                        LastResult.desc = ResultCode.SAR_OK.getDescription();
                        this.cryptoDevice.releaseHandle(this.hashHandle);
                        int errorCode = LastResult.code;
                        String errorDesc = LastResult.desc;
                        int status = errorCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(errorCode, 16), errorDesc);
                        this.logOperation = 0;
                        return true;
                    }

                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                    this.cryptoDevice.releaseHandle(this.hashHandle);
                } else {
                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                    this.cryptoDevice.releaseHandle(this.hashHandle);
                }
            } else {
                LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
                LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
            }
        } else {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
        }

        eccSignResult = LastResult.code;
        String lastDesc = LastResult.desc;
        int status = eccSignResult != ResultCode.SAR_OK.getCode() ? 2 : 1;
        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(eccSignResult, 16), lastDesc);
        this.logOperation = 0;
        return false;
    }


    /**
     * 验证摘要数据的签名，传入数据已经hash
     *
     * @param signedValue 签名值
     * @param inData      签名数据的摘要
     * @param cert        签名证书
     * @return 验证结果，如果为true则代表验证通过
     */

    @Override
    public boolean verifySignedHashData(String signedValue, byte[] inData, String cert) {
        // Verifies a signature over a digest the caller already computed. Certificate and key
        // handling match verifySignedData, but deriveKey and loadKeyBlob are not called; inData
        // itself goes to verifySignature or decryptBlock with its own length.
        if (this.logOperation != 24 && this.logOperation != 26) {
            this.logOperation = OperationType.VERIFY;
        }
        byte[] sInputDataHash = null;
        int eccSignResult;
        String keyType = AlgorithmMapper.getSignatureKeyType(this.signAlgorithm);
        Map<String, Object> map = new HashMap();
        map.put("signature", signedValue);
        map.put("inputData", inData);
        map.put("cert", cert);
        ResultVo res = SofParamUtils.validateParams(map);
        byte[] decodedSign;
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            try {
                decodedSign = Base64Util.stringToBytes(cert);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            CertInfo certInfo = this.certService.parseCertificate(decodedSign);
            String publicKey = certInfo.getPublicKey();
            if (certInfo.getPublicKey() == null) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            byte[] eccEncoded;
            try {
                eccEncoded = Base64Util.stringToBytes(publicKey);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            Integer eccEncodedLen = eccEncoded.length;
            if (this.hashAlgorithm == 1) {
                if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                    sInputDataHash = eccEncoded;
                } else {
                    String sInputData = certInfo.getSubjectCN();
                    eccSignResult = AlgorithmMapper.getAlgorithmId(this.algorithmName);
                    String sSignResult = this.certService.sign(this.containerHandle, this.signerName, 1, eccEncoded, eccEncodedLen, sInputData, eccSignResult, 1);

                    try {
                        sInputDataHash = Base64Util.stringToBytes(sSignResult);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }
                }
            } else {
                sInputDataHash = new byte[100];
            }

            Integer iInputDataHash = sInputDataHash.length;
            // The handle value is still set because the failure path below releases it, although
            // no digest runs under it in this method.
            this.hashHandle = 247L;
            if ("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(this.algorithmName))) {
                String userIdStr = "1234567812345678";
                userId = userIdStr.getBytes();
                userIdLength = userId.length;
            }

            Logger2.log("----验证签名--->>>", "---签名者公钥--->>" + Arrays.toString(sInputDataHash) + "--签名者公钥长度-->>" + iInputDataHash);
            Logger2.log("----验证签名--->>>", "---签名者id--->>" + Arrays.toString(userId) + "--签名者id长度-->>" + userIdLength);
            Logger2.log("验签原文数组", "inputData值为：" + Arrays.toString(inData));
            byte[] eccSignature;
            try {
                eccSignature = Base64Util.stringToBytes(signedValue);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            Logger2.log("-------signature--------->", "---->>>" + signedValue);
            int iSignature = eccSignature.length;
            // RSA checks against the raw public key and the caller's digest. Key types other than
            // RSA, SM2 and THRESHOLD get -1 and fail.
            if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                if ("RSA".equals(keyType)) {
                    eccSignResult = this.cryptoDevice.verifySignature(eccEncoded, eccEncodedLen, inData, inData.length, eccSignature, iSignature);
                } else {
                    eccSignResult = -1;
                }
            } else {
                // SM2 and threshold keys check the caller's digest against the key input built
                // above.
                eccSignResult = this.cryptoDevice.decryptBlock(sInputDataHash, iInputDataHash, inData, inData.length, eccSignature, iSignature);
            }

            this.verifyStep = 10;
            Logger2.log("-------验证签名--------->", "---摘要值Base64-->>" + Base64Util.bytesToStringGb(inData));
            Logger2.log("-------验证签名--------->", "---摘要值-->>" + Arrays.toString(inData));
            Logger2.log("-------验证签名--------->", "---摘要长度-->>" + inData);
            Logger2.log("-------验证签名--------->", "---公钥Base64-->>" + Base64Util.bytesToStringGb(sInputDataHash));
            Logger2.log("-------验证签名--------->", "---公钥-->>" + Arrays.toString(sInputDataHash));
            Logger2.log("-------验证签名--------->", "---公钥长度-->>" + iInputDataHash);
            Logger2.log("-------验证签名--------->", "---签名值Base64-->>" + Base64Util.bytesToStringGb(eccSignature));
            Logger2.log("-------验证签名--------->", "---签名值-->>" + Arrays.toString(eccSignature));
            Logger2.log("-------验证签名--------->", "---签名值长度-->>" + iSignature);
            Logger2.log("----签名验证---->>>", "----验签结果---->>" + eccSignResult);
            // Success sets SAR_OK in LastResult, writes a status 1 record, resets logOperation and
            // returns true.
            if (eccSignResult == 0) {
                LastResult.code = ResultCode.SAR_OK.getCode();
                LastResult.desc = ResultCode.SAR_OK.getDescription();
                int errorCode = LastResult.code;
                String errorDesc = LastResult.desc;
                int status = errorCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(errorCode, 16), errorDesc);
                this.logOperation = 0;
                return true;
            }
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
            this.cryptoDevice.releaseHandle(this.hashHandle);
        } else {
            // Validation failure: the tail only sets the input error and logs it.
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
        }

        eccSignResult = LastResult.code;
        String lastDesc = LastResult.desc;
        int status = eccSignResult != ResultCode.SAR_OK.getCode() ? 2 : 1;
        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(eccSignResult, 16), lastDesc);
        this.logOperation = 0;
        return false;
    }

    /**
     * 验证 数据签名 PKCS7格式
     *
     * @param singedDate Base64编码的签名pkcs7格式字符串
     * @return boolean
     */

    @Override
    public boolean verifySignedDataByP7(String singedDate) {
        // Verifies an attached PKCS7 package. It decodes the Base64 text, unpacks it into
        // signature blob, plain data and certificate, then delegates to verifySignedData. Step 20
        // makes the delegate Base64-decode the plain data, and each return sets verifyStep back to
        // 10.
        verifyStep = 20;
        logOperation = OperationType.VERIFY_P7;
        // 签名结果
        boolean flag = false;
        // Null or empty input returns false with SAR_IN_DATA_ERR but writes no audit record.
        if (singedDate == null || singedDate.equals("")) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
            verifyStep = 10;
            return flag;
        }
        byte[] singedDateByte = null;
        try {
            // Base64解码pkcs7格式字符串
            singedDateByte = Base64Util.stringToBytes(singedDate);
        } catch (Exception e1) {
            // Text that is not valid Base64 is audited with status 2 under VERIFY_P7 before
            // returning false.
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
            int errorCode = LastResult.code;
            String errorDesc = LastResult.desc;
            int status = errorCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, status, Integer.toString(errorCode, 16), errorDesc);
            verifyStep = 10;
            return flag;
        }
        // 验签
        P7SignDataInfo signDataInfo = signatureBuilder.unpackEnvelope(singedDateByte);
        // A null result from unpackEnvelope fails with SAR_SIGNATURE_VERIFY_FAILED and no audit
        // record.
        if (signDataInfo != null) {
            String eccSignatureBlob = signDataInfo.getSignBlob();
            String inData = signDataInfo.getPlainData();
            String certData = signDataInfo.getCert();
            Logger2.log("----eccSignatureBlob---->", ":" + eccSignatureBlob);
            Logger2.log("----inputData---->", ":" + inData);
            Logger2.log("----certDataNew---->", ":" + certData);
            // The delegate keeps logOperation only if it is 24 or 26; otherwise it writes the
            // record as VERIFY.
            flag = verifySignedData(eccSignatureBlob, inData, certData);
        } else {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
        }
        verifyStep = 10;
        return flag;
    }

    /**
     * 验签 PKCS7格式签名，签名详情和原文分离
     *
     * @param singedValue 签名值
     * @param inData      签名的数据
     * @return 验证结果，如果为true则代表验证通过
     */

    @Override
    public boolean verifySignedDataByP7De(String singedValue, String inData) {
        // Verifies a detached PKCS7 package, which holds only the signature blob and certificate;
        // the caller's inData is passed alongside. Because step 30 is not 20, the delegate hashes
        // the UTF-8 bytes of inData rather than Base64-decoding them.
        verifyStep = 30;
        logOperation = OperationType.VERIFY_P7_DE;
        boolean eccSignResult = false;
        // An empty signature or empty data returns false with SAR_IN_DATA_ERR and no audit record.
        if (singedValue == null || singedValue.equals("") || inData == null || inData.equals("")) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
            return eccSignResult;
        }
        P7SignDataInfo signDataInfo;
        byte[] eccDecodedSignature = null;
        try {
            eccDecodedSignature = Base64Util.stringToBytes(singedValue);
        } catch (Exception e1) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
            int errorCode = LastResult.code;
            String errorDesc = LastResult.desc;
            int status = errorCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, status, Integer.toString(errorCode, 16), errorDesc);
            return eccSignResult;
        }
        // 验签
        signDataInfo = signatureBuilder.unpackSignature(eccDecodedSignature);
        if (signDataInfo != null) {
            String eccSignatureBlob = signDataInfo.getSignBlob();
            String certData = signDataInfo.getCert();
            Logger2.log("----eccSignatureBlob---->", eccSignatureBlob + "...");
            Logger2.log("----inputData---->", inData + "...");
            Logger2.log("----certDataNew---->", certData + "...");
            eccSignResult = verifySignedData(eccSignatureBlob, inData, certData);
        } else {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
        }

        return eccSignResult;
    }

    /**
     * 验签 PKCS7格式签名，签名详情和原文分离
     *
     * @param singedValue 签名值
     * @param inData      签名的数据
     * @return 验证结果，如果为true则代表验证通过
     */

    @Override
    public boolean verifySignedDataByP7DeWithByte(String singedValue, byte[] inData) {
        // Byte version of verifySignedDataByP7De. It delegates to verifyBytesSignature, which
        // digests inData as given.
        verifyStep = 30;
        logOperation = OperationType.VERIFY_P7_DE;
        boolean flag = false;
        // Rejects a null or empty signature or a null inData with SAR_IN_DATA_ERR, without writing
        // an audit record.
        if (singedValue == null || singedValue.equals("") || inData == null || singedValue.equals("")) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
            return flag;
        }
        P7SignDataInfo signDataInfo;
        byte[] eccDecodedSignature = null;
        try {
            eccDecodedSignature = Base64Util.stringToBytes(singedValue);
        } catch (Exception e1) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
            int errorCode = LastResult.code;
            String errorDesc = LastResult.desc;
            int status = errorCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, status, Integer.toString(errorCode, 16), errorDesc);
            return flag;
        }
        // 验签
        signDataInfo = signatureBuilder.unpackSignature(eccDecodedSignature);
        if (signDataInfo != null) {
            String eccSignatureBlob = signDataInfo.getSignBlob();
            String certData = signDataInfo.getCert();
            Logger2.log("----eccSignatureBlob---->", eccSignatureBlob + "...");
            // Concatenating an array with a string logs the array's reference, not its bytes.
            Logger2.log("----inputData---->", inData + "...");
            Logger2.log("----certDataNew---->", certData + "...");
            flag = verifyBytesSignature(eccSignatureBlob, inData, certData);
        } else {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
        }

        return flag;
    }

    /**
     * 作用：将签名结果信息填充到签名结果对象的逻辑代码
     */
    public boolean finishP1Sign(int eccSignResult, byte[] eccSignature) {
        // Mode 1 finisher. On a zero status it reads the certificate with setPolicy, trims it with
        // derLength, releases the hash handle for non-threshold keys, and stores the Base64
        // signature and certificate in outResult. It returns true only when outResult was set to
        // SAR_OK, but doSign and the threshold worker ignore the return and read outResult.
        boolean flag = false;
        if (eccSignResult == 0) {
            int iEccEncodedLen;
            byte[] certData = new byte[2048];
            // Fallback certificate length, used when the buffer does not begin with a DER
            // SEQUENCE. A header of 30 82 03 1A gives 4 + 794 = 798 bytes instead.
            Integer certDataLen = 256;
            iEccEncodedLen = cryptoDevice.setPolicy(containerHandle, sessionFlag, certData, certDataLen);
            certDataLen = derLength(certData, certDataLen);
            // Threshold keys keep the hash handle here; only other key types release it.
            if (!"THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(algorithmName))) {
                cryptoDevice.releaseHandle(hashHandle);
            }
            if (iEccEncodedLen == 0) {
                String encapP1Data = Base64Util.bytesToString(eccSignature, eccSignature.length);
                Logger2.log("----encapP1Data--->", encapP1Data + "...");
                // If isEmpty reports the Base64 text as empty, the sign fails rather than
                // returning empty data.
                if (SofParamUtils.isEmpty(encapP1Data)) {
                    outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                    return false;
                }

                outResult.setSignData(encapP1Data);
                outResult.setCert(Base64Util.bytesToString(certData, certDataLen));
                outResult.setResultCode(ResultCode.SAR_OK.getCode());
                outResult.setResultDesc(ResultCode.SAR_OK.getDescription());
                flag = true;
            } else {
                // A non-zero setPolicy status fails the whole sign, and no signature text is
                // stored.
                outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
            }
        } else {
            outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
        }
        return flag;
    }


    /**
     * 作用：将签名结果信息填充到签名结果对象的逻辑代码
     */
    public boolean finishDigestSign(int eccSignResult, byte[] eccSignature, String inputData) {
        // Mode 3 finisher. It reads and trims the certificate as finishP1Sign does, with a
        // fallback length of 262, then hands signature, certificate, input text and algorithm id
        // to signatureBuilder.signData and puts its non-null text into outResult. The certificate
        // also goes into the shared signResult, and the hash handle is released on both branches.
        int iEccEncodedLen;
        byte[] certData = new byte[2048];

        Integer certDataLen = 262;

        boolean result = false;
        if (eccSignResult == 0) {
            iEccEncodedLen = this.cryptoDevice.setPolicy(this.containerHandle, this.sessionFlag, certData, certDataLen);
            certDataLen = derLength(certData, certDataLen);
            if (iEccEncodedLen == 0) {
                this.signResult.setCert(Base64Util.bytesToString(certData, certDataLen));
                // Copying to the trimmed length gives the builder only the certificate bytes,
                // without the rest of the 2048-byte buffer.
                byte[] certDataNew = copyBytes(certData, certDataLen);
                iEccEncodedLen = AlgorithmMapper.getAlgorithmId(this.algorithmName);
                Logger2.log("----eccSignatureBlob---->", Base64.encodeToString(eccSignature, 2));
                Logger2.log("----certDataNew---->", Base64.encodeToString(certDataNew, 2));
                Logger2.log("----inputData---->", inputData + "...");
                // An algorithm id of 196864 reaches the builder as 131328; every other id passes
                // unchanged.
                if (iEccEncodedLen == 196864) {
                    iEccEncodedLen = 131328;
                }

                String encapSignData = this.signatureBuilder.signData(eccSignature, certDataNew, inputData, iEccEncodedLen);
                // A null from the builder fails the sign. A non-zero setPolicy status leaves
                // outResult as it was and returns false.
                if (encapSignData != null) {
                    this.outResult.setSignData(encapSignData);
                    this.outResult.setCert(Base64Util.bytesToString(certData, certDataLen));
                    this.outResult.setResultCode(ResultCode.SAR_OK.getCode());
                    this.outResult.setResultDesc(ResultCode.SAR_OK.getDescription());
                    result = true;
                } else {
                    this.outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    this.outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                }
            }

            this.cryptoDevice.releaseHandle(this.hashHandle);
        } else {
            this.outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            this.outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
            this.cryptoDevice.releaseHandle(this.hashHandle);
        }
        return result;
    }

    /**
     * 作用：将签名结果信息填充到签名结果对象的逻辑代码
     */
    public boolean finishP7Sign(int eccSignResult, byte[] eccSignature, Integer eccSignatureBlobLen, String inputData) {
        // Mode 2 finisher. It handles the certificate the same way, with a fallback length of 257,
        // but calls signatureBuilder.signHash, which also receives the signature length, and maps
        // algorithm id 196864 to 65536 instead.
        int iEccEncodedLen;
        byte[] certData = new byte[2048];

        Integer certDataLen = 257;

        boolean result = false;
        if (eccSignResult == 0) {
            iEccEncodedLen = this.cryptoDevice.setPolicy(this.containerHandle, this.sessionFlag, certData, certDataLen);
            certDataLen = derLength(certData, certDataLen);
            if (iEccEncodedLen == 0) {
                this.signResult.setCert(Base64Util.bytesToString(certData, certDataLen));
                byte[] certDataNew = copyBytes(certData, certDataLen);
                iEccEncodedLen = AlgorithmMapper.getAlgorithmId(this.algorithmName);
                Logger2.log("----eccSignatureBlob---->", Base64.encodeToString(eccSignature, 2));
                Logger2.log("----certDataNew---->", Base64.encodeToString(certDataNew, 2));
                Logger2.log("----inputData---->", inputData + "...");
                if (iEccEncodedLen == 196864) {
                    iEccEncodedLen = 65536;
                }

                // eccSignatureBlobLen is either the trimmed DER length from doSign or 312 from the
                // threshold worker.
                String encapRandom = this.signatureBuilder.signHash(eccSignature, eccSignatureBlobLen, certDataNew, inputData, iEccEncodedLen);
                if (encapRandom != null) {
                    this.outResult.setSignData(encapRandom);
                    this.outResult.setCert(Base64Util.bytesToString(certData, certDataLen));
                    this.outResult.setResultCode(ResultCode.SAR_OK.getCode());
                    this.outResult.setResultDesc(ResultCode.SAR_OK.getDescription());
                    result = true;
                } else {
                    this.outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    this.outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                }
            }

            this.cryptoDevice.releaseHandle(this.hashHandle);
        } else {
            this.outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            this.outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
            this.cryptoDevice.releaseHandle(this.hashHandle);
        }
        return result;
    }

    /**
     * 作用：以缓存的pin打开容器后清空pin缓存
     */
    public void releasePin() {
        // Opens the container with the cached PIN and then clears both cache fields whatever
        // openContainer returns. It is meant to follow a raw or detached async sign that cached
        // the PIN.
        containerService.openContainer(containerName, pin);
        pin = "";
        pinCacheStatus = "";
    }

    /**
     * 作用：通过Pin码以及容器（通过容器名称和应用名称来确定）对签名原文签名的逻辑代码
     */

    private SignResultVo doSign(String inData, byte[] inputDate, PinResultVo pinResultVo, boolean isUsePin) {
        // Core signing used by every sign entry point. pinResult and a fresh outResult are set
        // first because the helpers and the threshold worker read them from fields. Non-threshold
        // keys get the optional key step, a device digest under handle 247, a device signature, a
        // DER trim and a finisher chosen by signMode. Threshold keys get input checks, an optional
        // digest and signWithRemotePin.
        pinResult = pinResultVo;
        // The key type from algorithmName picks the branch: THRESHOLD goes to the remote path, and
        // SM2 and RSA go to device signing.
        String keyType = AlgorithmMapper.getAsymmetricName(algorithmName);
        outResult = new SignResultVo();
        Logger2.log("----hashAlg----->", hashAlgorithm + "...");
        byte[] eccPublicKeyBlob = null;
        // Integer is immutable, so the device calls cannot change this value. It stays 2048 and is
        // reused below as the digest and copy length.
        Integer eccPublicKeyBlobLen = 2048;
        eccPublicKeyBlob = new byte[2048];
        int eccSignResult = -1;
        // With hash id 1 the key step runs: setUsage for SM2 and threshold keys, setAuthState for
        // RSA. Other key types keep -1 and fail as SAR_CERT_NOT_EXIST. With any other hash id the
        // blob is left as allocated.
        if (hashAlgorithm == 1) {
            Logger2.log("----数据签名----->", "---容器句柄--->>>" + containerHandle);
            if ("SM2".equals(keyType) || "THRESHOLD".equals(keyType)) {
                eccSignResult = cryptoDevice.setUsage(containerHandle, sessionFlag, eccPublicKeyBlob, eccPublicKeyBlobLen);
            } else if ("RSA".equals(keyType)) {
                eccSignResult = cryptoDevice.setAuthState(containerHandle, sessionFlag, eccPublicKeyBlob, eccPublicKeyBlobLen);
            }
            Logger2.log("----eccPublicKeyBlob----->", Base64.encodeToString(eccPublicKeyBlob, 2) + "...");
            Logger2.log("----eccPublicKeyBlobLen----->", eccPublicKeyBlobLen + "...");
            if (eccSignResult != 0) {
                outResult.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                outResult.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDescription());
                logFailure();
                return outResult;
            }
        }
        if (!"THRESHOLD".equals(keyType)) {
            // Fixed hash handle value, the same one the verifiers use.
            hashHandle = 247L;
            Logger2.log("----签名----->", "----摘要算法---->>" + Integer.toString(hashAlgorithm, 16));
            // deriveKey gets the 2048-byte blob and the 16-byte id. A non-zero status ends the
            // sign before any digest is made.
            eccSignResult = cryptoDevice.deriveKey(hashAlgorithm, eccPublicKeyBlob, eccPublicKeyBlobLen, userId, userIdLength, hashHandle);
            if (eccSignResult != 0) {
                outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                logFailure();
                return outResult;
            }
            byte[] hashData = new byte[2048];
            // The string's UTF-8 bytes are computed even when bytes were supplied; inputDate then
            // replaces them.
            byte[] hashInData = SofParamUtils.toBytes(inData, "utf-8");
            if (inputDate != null) {
                hashInData = inputDate;
                Logger2.log("数据签名->", "-->字节数组签名");
            }
            Logger2.log("----签名原文---byte[]-->", Arrays.toString(hashInData));
            // The output length passed is 2048, so hashData32 below is a full 2048-byte copy of
            // hashData.
            eccSignResult = cryptoDevice.loadKeyBlob(hashHandle, hashInData, hashInData.length, hashData, eccPublicKeyBlobLen);
            if (eccSignResult != 0) {
                outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                logFailure();
                // From here on each failure releases the hash handle before returning.
                cryptoDevice.releaseHandle(hashHandle);
                return outResult;
            }
            byte[] eccSignature = new byte[2048];
            // Fallback signature length. A header of 30 45 trims the signature to 2 + 69 = 71
            // bytes; output that does not start with 0x30 keeps 253.
            Integer eccSignatureLen = 253;
            byte[] hashData32 = new byte[eccPublicKeyBlobLen];
            System.arraycopy(hashData, 0, hashData32, 0, eccPublicKeyBlobLen);
            Logger2.log("-----hashData32----->", android.util.Base64.encodeToString(hashData32, 2) + "...");
            Logger2.log("------- hashData32.length------->", eccPublicKeyBlobLen + "...");
            // SM2 keys produce the signature through computeMac and RSA keys through unwrapKey.
            // Both take the container handle, the PIN from pinResult and the 2048-byte digest
            // copy. Any other key type gets status 1 and fails.
            if ("SM2".equals(keyType)) {
                Logger2.log("-------hashData------->", Arrays.toString(hashData) + "...");
                Logger2.log("-------hashDataLen------->", eccPublicKeyBlobLen + "...");
                eccSignResult = cryptoDevice.computeMac(containerHandle, pinResult.getSetPin(), hashData32, eccPublicKeyBlobLen, eccSignature, eccSignatureLen);
            } else if ("RSA".equals(keyType)) {
                Logger2.log("-------AsyNameAlg------->", ".RSA.");
                eccSignResult = cryptoDevice.unwrapKey(containerHandle, pinResult.getSetPin(), hashData32, eccPublicKeyBlobLen, eccSignature, eccSignatureLen);
                Logger2.log("-------AsyNameAlg----eccSignResult--->", eccSignResult + "");
            } else {
                eccSignResult = 1;
            }
            if (eccSignResult != 0) {
                outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                logFailure();
                cryptoDevice.releaseHandle(hashHandle);
                return outResult;
            }
            // Trim to the DER length, then copy only those bytes so the finisher receives the
            // exact signature.
            eccSignatureLen = derLength(eccSignature, eccSignatureLen);
            byte[] eccSignatureNew = copyBytes(eccSignature, eccSignatureLen);
            String inputData;
            // The finishers' boolean is ignored; the outcome is whatever they wrote into
            // outResult.
            if (signMode == 1) {
                finishP1Sign(eccSignResult, eccSignatureNew);
            } else if (signMode == 2) {
                // For byte input the finisher gets the bytes as a platform-charset String; for
                // string input it gets the original text.
                inputData = inputDate != null ? new String(hashInData) : inData;
                finishP7Sign(eccSignResult, eccSignatureNew, eccSignatureLen, inputData);
            } else {
                inputData = inputDate != null ? new String(hashInData) : inData;
                finishDigestSign(eccSignResult, eccSignatureNew, inputData);
            }
            Logger2.log("-------getResultDesc------->", signResult.getResultDesc() + "...");
        } else {
            Logger2.log("-------调用门限------->", "生成SM2门限部分签名值");
            // Threshold input must be either bytes or a non-empty string: bytes together with a
            // non-empty string fail, and neither one fails too.
            if (inputDate != null && !SofParamUtils.isEmpty(inData)) {
                Logger2.log("-------调用门限1------->", "生成SM2门限部分签名值");
                Logger2.log("-------调用门限1.1------->", "签名原文：" + Arrays.toString(inputDate));
                Logger2.log("-------调用门限1.2------->", "签名原文：" + inData);
                outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                logFailure();
                return outResult;
            }
            if (inputDate == null && SofParamUtils.isEmpty(inData)) {
                Logger2.log("-------调用门限2------->", "生成SM2门限部分签名值");
                outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                logFailure();
                return outResult;
            }
            if (inputDate == null && inData != null) {
                // Here a string becomes bytes through the platform default charset, not the UTF-8
                // helper the other branch uses.
                inputDate = inData.getBytes();
            }
            // With isUsePin true the input goes straight to signWithRemotePin. With false it is
            // first digested on the device, as in the non-threshold branch, and the 2048-byte
            // digest copy is sent instead.
            if (isUsePin) {
                Logger2.log("----传入数据已经hash---->", isUsePin + "");
                outResult = signWithRemotePin(inputDate);
                // LastResult is copied from the threshold outcome while signResult is non-null;
                // signResult starts as a new object.
                if (signResult != null) {
                    LastResult.code = this.outResult.getResultCode();
                    LastResult.desc = this.outResult.getResultDesc();
                }
            } else {
                Logger2.log("----传入数据未hash---->", isUsePin + "");
                // Same digest steps as the non-threshold branch, using the blob from the key step
                // when the hash id is 1.
                hashHandle = 247L;
                Logger2.log("----签名----->", "----摘要算法---->>" + Integer.toString(hashAlgorithm, 16));
                eccSignResult = cryptoDevice.deriveKey(hashAlgorithm, eccPublicKeyBlob, eccPublicKeyBlobLen, userId, userIdLength, hashHandle);
                if (eccSignResult != 0) {
                    outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                    logFailure();
                    return outResult;
                }
                byte[] hashData = new byte[2048];
                byte[] hashInData = SofParamUtils.toBytes(inData, "utf-8");
                if (inputDate != null) {
                    hashInData = inputDate;
                    Logger2.log("数据签名->", "-->字节数组签名");
                }
                Logger2.log("----签名原文---byte[]-->", Arrays.toString(hashInData));
                eccSignResult = cryptoDevice.loadKeyBlob(hashHandle, hashInData, hashInData.length, hashData, eccPublicKeyBlobLen);
                if (eccSignResult != 0) {
                    outResult.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    outResult.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                    logFailure();
                    cryptoDevice.releaseHandle(hashHandle);
                    return outResult;
                }
                byte[] hashData32 = new byte[eccPublicKeyBlobLen];
                System.arraycopy(hashData, 0, hashData32, 0, eccPublicKeyBlobLen);
                Logger2.log("-----hashData32----->", android.util.Base64.encodeToString(hashData32, 2) + "...");
                Logger2.log("------- hashData32.length------->", eccPublicKeyBlobLen + "...");
                // Only the 2048-byte digest copy reaches signWithRemotePin, not the original
                // input.
                outResult = signWithRemotePin(hashData32);
                if (signResult != null) {
                    LastResult.code = this.outResult.getResultCode();
                    LastResult.desc = this.outResult.getResultDesc();
                }

            }
        }
        return outResult;
    }

    /**
     * 门限签名：本地生成部分签名值，经后台协同后生成完整签名
     *
     * @param inputData 待签名数据
     * @return 签名结果对象
     */

    public SignResultVo signWithRemotePin(final byte[] inputData) {
        // Threshold signing in two stages. signDigest writes a local partial result into buf. A
        // worker thread then sends parts of it to the server, combines the reply through
        // transformData and runs the finisher for signMode. The caller blocks on join, so the
        // method is synchronous. The worker signals failure by setting outResult to null, and that
        // becomes SAR_SIGNATURE_FAILED after the join.
        final byte[] buf = new byte[1024];
        // Integer is immutable, so signDigest cannot report a length through bufLen; the fixed
        // slices read below do not depend on it.
        final Integer bufLen = new Integer(1024);
        // Concatenating the array logs its reference, not its contents.
        Logger2.log("---门限签名---->>>", "---门限生成部分签名入参---->>" + inputData);
        int gmpt = cryptoDevice.signDigest(containerHandle, pinResult.getSetPin(), inputData, inputData.length, buf, bufLen);
        Logger2.log("---门限签名---->>>", "---门限生成部分签名值结果---->>" + gmpt);

        // A non-zero signDigest status fails at once, without starting the thread or making a
        // network call.
        if (gmpt == 0) {
            Thread signWithPinThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    //门限部分签名数据s1
                    String s1 = Base64Util.bytesToStringRange(buf, 0, 64);
                    // s1 and the digest text are Base64 of the buf slices given by (0, 64) and
                    // (64, 32).
                    Logger2.log("---门限签名---->>>", "---门限生成部分签名值---->>" + s1);
                    //摘要数据
                    String digestData = Base64Util.bytesToStringRange(buf, 64, 32);
                    Logger2.log("---门限签名---->>>", "---门限生成摘要值---->>" + digestData);
                    //获取容器对象信息
                    ContainerInfo certInfo = containerService.findContainer(containerName, appName);
                    //后台用于查询服务的key
                    String keyVlue = certInfo.getThresholdNo();
                    Logger2.log("---门限签名---->>>", "---门限唯一标识---->>" + keyVlue);
                    // The network API is fetched from the provider on each call rather than kept
                    // in a field.
                    NetApi netApi = ServiceLocator.getProvider().getNetApi();
                    // A blocking request on the worker thread. It sends the container identity,
                    // the device id, both Base64 slices, the PIN and the container's threshold
                    // number; its string result code is compared with NET_SUCCESS using equals.
                    NetResultVo netResultVo = netApi.queryStatusSync(appName, containerName, deviceId, s1, digestData, pinResult.getSetPin(), keyVlue);

                    if (NetResultCode.NET_SUCCESS.getCode().equals(netResultVo.getResultCode())) {
                        String s2Str = netResultVo.getS2();
                        String s3Str = netResultVo.getS3();
                        String rStr = netResultVo.getR();
                        try {
                            // S2, S3 and R arrive as Base64. A malformed value throws into the
                            // catch below, which fails the sign.
                            byte[] s2Arr = Base64Util.stringToBytes(s2Str);
                            byte[] s3Arr = Base64Util.stringToBytes(s3Str);
                            byte[] rArr = Base64Util.stringToBytes(rStr);
                            Logger2.log("---门限签名---->>>", "---后台返回s2---->>" + s2Str);
                            Logger2.log("---门限签名---->>>", "---解码后的s2字节数组---->>" + Arrays.toString(s2Arr));
                            Logger2.log("---门限签名---->>>", "---解码后的s2编码---->>" + Base64Util.bytesToStringGb(s2Arr));
                            Logger2.log("---门限签名---->>>", "---后台返回s3---->>" + s3Str);
                            Logger2.log("---门限签名---->>>", "---解码后的s3字节数组---->>" + Arrays.toString(s3Arr));
                            Logger2.log("---门限签名---->>>", "---解码后的s3编码---->>" + Base64Util.bytesToStringGb(s3Arr));
                            Logger2.log("---门限签名---->>>", "---后台返回r---->>" + rStr);
                            Logger2.log("---门限签名---->>>", "---解码后的r字节数组---->>" + Arrays.toString(rArr));
                            Logger2.log("---门限签名---->>>", "---解码后的r编码---->>" + Base64Util.bytesToStringGb(rArr));
                            // sigLen stays 312 because Integer is immutable, so exactly 312 bytes
                            // of sig are copied into sigNew whatever transformData writes.
                            Integer sigLen = 312;
                            byte[] sig = new byte[400];
                            // transformData takes the container, the PIN and the three decoded
                            // values and writes into sig, which is then treated as the complete
                            // signature.
                            int gmdp = cryptoDevice.transformData(containerHandle, pinResult.getSetPin(), s2Arr, s2Arr.length, s3Arr, s3Arr.length, rArr, rArr.length, sig, sigLen);
                            Logger2.log("---门限签名---->>>", "---门限生成全部签名值结果---->>" + gmdp);
                            if (gmdp == 0) {
                                byte[] sigNew = new byte[sigLen.intValue()];
                                System.arraycopy(sig, 0, sigNew, 0, sigLen.intValue());
                                // For modes 2 and 3 the finisher gets the signed input as text
                                // from Base64Util.bytesToStringGb rather than as the original
                                // string.
                                if (signMode == 1) {
                                    finishP1Sign(gmdp, sigNew);
                                } else if (signMode == 2) {
                                    finishP7Sign(gmdp, sigNew, sigLen, Base64Util.bytesToStringGb(inputData));
                                } else {
                                    finishDigestSign(gmdp, sigNew, Base64Util.bytesToStringGb(inputData));
                                }

                            } else {
                                // null is the worker's only failure signal, and it is read after
                                // the join.
                                outResult = null;

                            }
                        } catch (Exception e) {
                            // Any decode or device exception is folded into the same null failure.
                            outResult = null;
                        }
                    } else {
                        outResult = null;
                    }
                }
            });

            Logger2.log("---门限签名---->>>", "---门限生成部分签名值线程---->>启动");
            signWithPinThread.start();
            try {
                Logger2.log("---门限签名---->>>", "---门限生成部分签名值线程---->>等待");
                // Returning from join makes the worker's writes to outResult visible here. An
                // interrupt returns a fresh failure result instead.
                signWithPinThread.join();
            } catch (Exception e) {
                e.printStackTrace();
                SignResultVo sr = new SignResultVo();
                sr.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                sr.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                return sr;
            }
            Logger2.log("---门限签名---->>>", "---门限生成部分签名值线程---->>结束");
            // On success this is the object doSign created and the finisher filled.
            SignResultVo sr = this.outResult;
            if (sr == null) {
                sr = new SignResultVo();
                sr.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                sr.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
            }
            return sr;
        } else {
            // Failure results built in this method are not audited here; doSign only copies their
            // code into LastResult afterwards.
            SignResultVo sr = new SignResultVo();
            sr.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            sr.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
            return sr;
        }
    }


    /**
     * 记录最近一次结果，失败时写审计日志
     */
    private void logFailure() {
        // Copies outResult's code into LastResult and writes an audit record only when the code is
        // not SAR_OK, so it must run after outResult has been filled.
        int errorCode = outResult.getResultCode();
        String errorDesc = outResult.getResultDesc();
        LastResult.code = errorCode;
        LastResult.desc = errorDesc;
        if (errorCode != ResultCode.SAR_OK.getCode()) {
            AuditLogger.OperationLogger.record(containerName, appName, userName, logOperation, 2, Integer.toString(errorCode, 16), errorDesc);
        }
    }

    /**
     * 验证字节数组原文的数据签名
     *
     * @param signedValue 签名值
     * @param inData      签名的数据
     * @param cert        签名证书
     * @return 验证结果，如果为true则代表验证通过
     */
    public boolean verifyBytesSignature(String signedValue, byte[] inData, String cert) {
        // Byte-input verifier used by verifySignedDataByP7DeWithByte. It follows the same steps as
        // verifySignedDataWithByte: the same key input, the 252-byte digest copy, the key-type
        // dispatch and the audit tail.
        if (this.logOperation != 24 && this.logOperation != 26) {
            this.logOperation = OperationType.VERIFY;
        }
        byte[] sInputDataHash = null;
        int eccSignResult;
        String keyType = AlgorithmMapper.getSignatureKeyType(this.signAlgorithm);
        Map<String, Object> map = new HashMap();
        map.put("signature", signedValue);
        map.put("inputData", inData);
        map.put("cert", cert);
        ResultVo res = SofParamUtils.validateParams(map);
        byte[] decodedSign;
        if (res.getResultCode() == ResultCode.SAR_OK.getCode()) {
            try {
                decodedSign = Base64Util.stringToBytes(cert);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            CertInfo certInfo = this.certService.parseCertificate(decodedSign);
            String publicKey = certInfo.getPublicKey();
            if (certInfo.getPublicKey() == null) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            byte[] eccEncoded;
            try {
                eccEncoded = Base64Util.stringToBytes(publicKey);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                this.logOperation = 0;
                return false;
            }

            Integer eccEncodedLen = eccEncoded.length;
            if (this.hashAlgorithm == 1) {
                if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                    sInputDataHash = eccEncoded;
                } else {
                    String sInputData = certInfo.getSubjectCN();
                    eccSignResult = AlgorithmMapper.getAlgorithmId(this.algorithmName);
                    String sSignResult = this.certService.sign(this.containerHandle, this.signerName, 1, eccEncoded, eccEncodedLen, sInputData, eccSignResult, 1);

                    try {
                        sInputDataHash = Base64Util.stringToBytes(sSignResult);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }
                }
            } else {
                sInputDataHash = new byte[100];
            }

            Integer iInputDataHash = sInputDataHash.length;
            this.hashHandle = 247L;
            if ("THRESHOLD".equals(AlgorithmMapper.getAsymmetricName(this.algorithmName))) {
                String userIdStr = "1234567812345678";
                userId = userIdStr.getBytes();
                userIdLength = userId.length;
            }

            Logger2.log("----验证签名--->>>", "---签名者公钥--->>" + Arrays.toString(sInputDataHash) + "--签名者公钥长度-->>" + iInputDataHash);
            Logger2.log("----验证签名--->>>", "---签名者id--->>" + Arrays.toString(userId) + "--签名者id长度-->>" + userIdLength);
            eccSignResult = this.cryptoDevice.deriveKey(this.hashAlgorithm, sInputDataHash, iInputDataHash, userId, userIdLength, this.hashHandle);
            Logger2.log("----验证签名--->>>", "---摘要初始化结果--->>" + eccSignResult + "--摘要句柄--" + this.hashHandle);
            if (eccSignResult == 0) {
                byte[] hashData = new byte[2048];
                Integer hashDataLen = 252;
                // The caller's bytes are digested unchanged. verifyStep is not consulted here,
                // although it is reset to 10 after the check.
                if (this.cryptoDevice.loadKeyBlob(this.hashHandle, inData, inData.length, hashData, hashDataLen) == 0) {
                    byte[] hashData32 = new byte[hashDataLen];
                    System.arraycopy(hashData, 0, hashData32, 0, hashDataLen);
                    int iHashData = hashDataLen;
                    Logger2.log("-----hashData32----->", android.util.Base64.encodeToString(hashData32, 2) + "...");
                    byte[] eccSignature;
                    try {
                        eccSignature = Base64Util.stringToBytes(signedValue);
                    } catch (Exception e) {
                        LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                        LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                        eccSignResult = LastResult.code != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, eccSignResult, Integer.toString(LastResult.code, 16), LastResult.desc);
                        this.logOperation = 0;
                        return false;
                    }

                    Logger2.log("-------signature--------->", "---->>>" + signedValue);
                    int iSignature = eccSignature.length;
                    eccSignResult = -1;
                    if (!"SM2".equals(keyType) && !"THRESHOLD".equals(keyType)) {
                        if ("RSA".equals(keyType)) {
                            eccSignResult = this.cryptoDevice.verifySignature(eccEncoded, eccEncodedLen, hashData32, iHashData, eccSignature, iSignature);
                        }
                    } else {
                        eccSignResult = this.cryptoDevice.decryptBlock(sInputDataHash, iInputDataHash, hashData32, iHashData, eccSignature, iSignature);
                    }

                    this.verifyStep = 10;
                    Logger2.log("-------验证签名--------->", "---摘要值Base64-->>" + Base64Util.bytesToStringGb(hashData32));
                    Logger2.log("-------验证签名--------->", "---摘要值-->>" + Arrays.toString(hashData32));
                    Logger2.log("-------验证签名--------->", "---摘要长度-->>" + iHashData);
                    Logger2.log("-------验证签名--------->", "---公钥Base64-->>" + Base64Util.bytesToStringGb(sInputDataHash));
                    Logger2.log("-------验证签名--------->", "---公钥-->>" + Arrays.toString(sInputDataHash));
                    Logger2.log("-------验证签名--------->", "---公钥长度-->>" + iInputDataHash);
                    Logger2.log("-------验证签名--------->", "---签名值Base64-->>" + Base64Util.bytesToStringGb(eccSignature));
                    Logger2.log("-------验证签名--------->", "---签名值-->>" + Arrays.toString(eccSignature));
                    Logger2.log("-------验证签名--------->", "---签名值长度-->>" + iSignature);
                    Logger2.log("----签名验证---->>>", "----验签结果---->>" + eccSignResult);
                    if (eccSignResult == 0) {
                        LastResult.code = ResultCode.SAR_OK.getCode();
                        LastResult.desc = ResultCode.SAR_OK.getDescription();
                        this.cryptoDevice.releaseHandle(this.hashHandle);
                        int errorCode = LastResult.code;
                        String errorDesc = LastResult.desc;
                        int status = errorCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(errorCode, 16), errorDesc);
                        this.logOperation = 0;
                        return true;
                    }

                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                    this.cryptoDevice.releaseHandle(this.hashHandle);
                } else {
                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDescription();
                    this.cryptoDevice.releaseHandle(this.hashHandle);
                }
            } else {
                LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
                LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
            }
        } else {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDescription();
        }

        eccSignResult = LastResult.code;
        String lastDesc = LastResult.desc;
        int status = eccSignResult != ResultCode.SAR_OK.getCode() ? 2 : 1;
        AuditLogger.OperationLogger.record(this.containerName, this.appName, this.userName, this.logOperation, status, Integer.toString(eccSignResult, 16), lastDesc);
        this.logOperation = 0;
        return false;
    }

    /**
     * 查看容器是否可用
     *
     * @return SignResultVo 签名结果
     */
    private SignResultVo checkContainer() {
        // Only a registered container whose getIsCertImport() is 1 passes. A missing entry or any
        // other value yields SAR_CERT_NOT_FOUNT, which every sign entry point reports after
        // validation and before asking for a PIN.
        SignResultVo vo = new SignResultVo();
        // 从记录表中查询是否有此容器的信息,如果不存在则认定其未被生成
        ContainerInfo info = containerService.findContainer(containerName, appName);
        if (info != null && info.getIsCertImport() == 1) {// 容器信息存在并且已经导入证书
            vo.setResultCode(ResultCode.SAR_OK.getCode());
            vo.setResultDesc(ResultCode.SAR_OK.getDescription());
        } else {// 不存在或未导入证书
            vo.setResultCode(ResultCode.SAR_CERT_NOT_FOUNT.getCode());
            vo.setResultDesc(ResultCode.SAR_CERT_NOT_FOUNT.getDescription());
        }
        return vo;
    }

    /**
     * Empty, so garbage collection frees no device handles; they are released within the sign and
     * verify paths.
     */
    @Override
    public void finalize() throws Throwable {
    }

    /**
     * 按指定长度拷贝字节数组
     *
     * @param dst    源数组
     * @param length 拷贝长度
     * @return 拷贝后的新字节数组
     */
    /** The length of the DER structure (a certificate, a P7 package, a signature) at the head of a device output buffer, from its SEQUENCE header; else the given length. */
    public static int derLength(byte[] der, int given) {
        // Falls back to given unless the first byte is the SEQUENCE tag 0x30 and the second byte
        // is a short length or a long form with one to three length bytes. 0x80 and anything above
        // 0x83 are not parsed.
        if (der[0] != 0x30 || (der[1] & 0xff) == 0x80 || (der[1] & 0xff) > 0x83) return given;
        // n counts the extra length bytes. In the short form the length is the second byte itself,
        // so 30 45 gives len 69.
        int n = (der[1] & 0x80) == 0 ? 0 : der[1] & 0x7f, len = n == 0 ? der[1] : 0;
        // Length bytes are read big-endian: 30 82 01 0A gives n 2 and len 0x010A = 266.
        for (int i = 0; i < n; i++) len = (len << 8) | (der[2 + i] & 0xff);
        // Adds the tag byte, the first length byte and the n extra bytes to the content length: 2
        // + 2 + 266 = 270 for the example above.
        return 2 + n + len;
    }

    /**
     * Copies the first length bytes into a new array. length must not exceed dst.length, or
     * arraycopy throws.
     */
    private static byte[] copyBytes(byte[] dst, int length) {
        byte[] data = new byte[length];
        System.arraycopy(dst, 0, data, 0, length);
        return data;
    }

}
