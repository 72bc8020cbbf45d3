/*
 * Adds a server confirmation step to the signing operations of SignSession. Each async override
 * wraps the caller's callback, and each sync override inspects the value it gets back. Results
 * other than SAR_OK pass through untouched. A SAR_OK result made offline is audit-logged and kept
 * as it is; online it is replaced by the outcome of signWithServer. That method sends the
 * signature to the server through loginSync on a worker thread, joins the thread and builds a
 * fresh SignResultVo, which is SAR_OK only when the server answers NET_SUCCESS. The verification
 * methods delegate straight to the parent.
 */
package app.cert.apply;

import android.content.Context;

import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;
import app.netutil.AuditLogger;
import log.core.Logger2;
import app.netutil.NetUtils;

import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;

public class SignWithServerClient extends SignSession {
    /**
     * Network bridge used only by signWithServer, for the loginSync call.
     */
    private final NetApi client;
    /**
     * Source of the AppInfo, looked up by container name, that supplies the business and
     * application numbers sent to the server.
     */
    private final MKeyManager configService;

    public SignWithServerClient(Context c) {
        super(c);
        ServiceProvider sl = ServiceLocator.getProvider();
        this.client = sl.getNetApi();
        this.configService = sl.getMKeyManager();
    }

    /**
     * Keeps the parent's signing and changes only what reaches callback. The decision runs inside
     * the parent's callback, and the wrapper calls callback once each time it is invoked.
     */
    @Override
    public void signStringAsync(String toBeSigned, final SignDataCallBack callback) {
        super.signStringAsync(toBeSigned, new SignDataCallBack() {
            @Override
            public void signDataCallBack(SignResultVo resultVo) {
                // Only a successful local signature goes on to the audit or server step; a failure
                // is forwarded unchanged.
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    int resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
                    // 检查网络是否可用
                    if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                        // Offline, the local signature is kept and logged with status 1, and the
                        // result code is written in hexadecimal, so a code of 255 appears as ff.
                        AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                                SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                                SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
                    } else {
                        final String signData = resultVo.getSignData();
                        final String cert = resultVo.getCert();
                        final byte[] signByteData = resultVo.getSignByteData();
                        // Online, the local result is replaced. The server's verdict sets the
                        // code, and on failure signData becomes null while signByteData is kept.
                        resultVo = doSignPrepared(cert, signData, signByteData);
                    }
                }
                // Reached for every outcome: a local failure, an offline success or a
                // server-checked result.
                callback.signDataCallBack(resultVo);
            }
        });
    }


    /**
     * Same wrapping as signStringAsync, around the parent's P7 signing.
     */
    @Override
    public void signStringByP7Async(String toBeSigned, final SignDataCallBack callback) {
        super.signStringByP7Async(toBeSigned, new SignDataCallBack() {
            @Override
            public void signDataCallBack(SignResultVo resultVo) {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    int resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
                    // 检查网络是否可用
                    if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                        AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                                SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                                SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
                    } else {
                        final String signData = resultVo.getSignData();
                        final String cert = resultVo.getCert();
                        final byte[] signByteData = resultVo.getSignByteData();
                        resultVo = doSignPrepared(cert, signData, signByteData);
                    }
                }
                callback.signDataCallBack(resultVo);
            }
        });
    }


    /**
     * Differs from signStringAsync only offline, where a cached PIN is released before the audit
     * record is written.
     */
    @Override
    public void signStringWithHashAsync(String toBeSigned, final SignDataCallBack callback) {
        super.signStringWithHashAsync(toBeSigned, new SignDataCallBack() {

            @Override
            public void signDataCallBack(SignResultVo resultVo) {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    int resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
                    // 检查网络是否可用
                    if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                        // releasePin runs only when pinCacheStatus equals PIN_CACHED.
                        // pinCacheStatus must be non-null here, or equals throws.
                        if (SignWithServerClient.this.pinCacheStatus.equals(CertConstants.PIN_CACHED)) {
                            SignWithServerClient.this.releasePin();
                        }
                        AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                                SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                                SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
                    } else {
                        final String signData = resultVo.getSignData();
                        final String cert = resultVo.getCert();
                        final byte[] signByteData = resultVo.getSignByteData();
                        resultVo = doSignPrepared(cert, signData, signByteData);
                    }
                }
                callback.signDataCallBack(resultVo);
            }
        });
    }

    /**
     * Same wrapping as signStringAsync, around the parent's raw signing; offline, no PIN is
     * released.
     */
    @Override
    public void signStringRawAsync(String toBeSigned, final SignDataCallBack callback) {

        super.signStringRawAsync(toBeSigned, new SignDataCallBack() {

            @Override
            public void signDataCallBack(SignResultVo resultVo) {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    int resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
                    // 检查网络是否可用
                    if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                        AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                                SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                                SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
                    } else {
                        final String signData = resultVo.getSignData();
                        final String cert = resultVo.getCert();
                        // Logs a fixed label only, not the signature value itself.
                        Logger2.log("-------签名结果------------>>", "签名值");
                        final byte[] signByteData = resultVo.getSignByteData();
                        resultVo = doSignPrepared(cert, signData, signByteData);
                    }
                }
                callback.signDataCallBack(resultVo);
            }
        });
    }


    /**
     * Detached variant; like signStringWithHashAsync, it releases a cached PIN when offline.
     */
    @Override
    public void signStringDetachedAsync(String toBeSigned, final SignDataCallBack callback) {
        super.signStringDetachedAsync(toBeSigned, new SignDataCallBack() {
            @Override
            public void signDataCallBack(SignResultVo resultVo) {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    int resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
                    if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                        if (SignWithServerClient.this.pinCacheStatus.equals(CertConstants.PIN_CACHED)) {
                            SignWithServerClient.this.releasePin();
                        }
                        AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                                SignWithServerClient.this.appName,
                                SignWithServerClient.this.userName,
                                SignWithServerClient.this.logOperation, 1,
                                Integer.toString(resultCode, 16), resultDesc);
                    } else {
                        final String signData = resultVo.getSignData();
                        final String cert = resultVo.getCert();
                        final byte[] signByteData = resultVo.getSignByteData();
                        resultVo = doSignPrepared(cert, signData, signByteData);
                    }
                }
                callback.signDataCallBack(resultVo);
            }
        });
    }

    /**
     * Delegates to the parent's signStringAsync and adds the offline PIN release used by the hash
     * and detached variants.
     */
    @Override
    public void signStringWithPolicyAsync(String toBeSigned, final SignDataCallBack callback) {
        // the parent's P7 signing without the text (SIGN_P7_DE), as signBytesWithPolicyAsync signs bytes
        super.signStringAsync(toBeSigned, new SignDataCallBack() {
            @Override
            public void signDataCallBack(SignResultVo resultVo) {
                if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    int resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
                    if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                        if (SignWithServerClient.this.pinCacheStatus.equals(CertConstants.PIN_CACHED)) {
                            SignWithServerClient.this.releasePin();
                        }
                        AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                                SignWithServerClient.this.appName,
                                SignWithServerClient.this.userName,
                                SignWithServerClient.this.logOperation, 1,
                                Integer.toString(resultCode, 16), resultDesc);
                    } else {
                        final String signData = resultVo.getSignData();
                        final String cert = resultVo.getCert();
                        final byte[] signByteData = resultVo.getSignByteData();
                        resultVo = doSignPrepared(cert, signData, signByteData);
                    }
                }
                callback.signDataCallBack(resultVo);
            }
        });
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Synchronous counterpart with the same offline/online split. The caller blocks for the server
     * round trip, because signWithServer joins its worker thread. None of the sync methods
     * releases a cached PIN offline.
     */
    @Override
    public SignResultVo signData(String data, String signAlg) {
        SignResultVo resultVo = super.signData(data, signAlg);

        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                int resultCode = resultVo.getResultCode();
                String resultDesc = resultVo.getResultDesc();
                AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                        SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                        SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
            } else {
                final String signData = resultVo.getSignData();
                final String cert = resultVo.getCert();
                final byte[] signByteData = resultVo.getSignByteData();
                resultVo = doSignPrepared(cert, signData, signByteData);
            }
        }
        return resultVo;
    }

    /**
     * P7 form of signData, with identical post-processing of the parent's result.
     */
    @Override
    public SignResultVo signDataByP7(String data, String signAlg) {
        SignResultVo resultVo = super.signDataByP7(data, signAlg);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                int resultCode = resultVo.getResultCode();
                String resultDesc = resultVo.getResultDesc();
                AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                        SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                        SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
            } else {
                final String signData = resultVo.getSignData();
                final String cert = resultVo.getCert();
                final byte[] signByteData = resultVo.getSignByteData();
                resultVo = doSignPrepared(cert, signData, signByteData);
            }
        }
        return resultVo;
    }

    /**
     * Detached P7 form, with the same post-processing as signData.
     */
    @Override
    public SignResultVo signDataByP7De(String data, String signAlg) {
        SignResultVo resultVo = super.signDataByP7De(data, signAlg);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                int resultCode = resultVo.getResultCode();
                String resultDesc = resultVo.getResultDesc();
                AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                        SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                        SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
            } else {
                final String signData = resultVo.getSignData();
                final String cert = resultVo.getCert();
                final byte[] signByteData = resultVo.getSignByteData();
                resultVo = doSignPrepared(cert, signData, signByteData);
            }
        }
        return resultVo;
    }

    /**
     * Byte input; the parent's signByteData is what signWithServer copies into its new result.
     */
    @Override
    public SignResultVo signDataWithByte(byte[] data, String signAlg) {
        SignResultVo resultVo = super.signDataWithByte(data, signAlg);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                int resultCode = resultVo.getResultCode();
                String resultDesc = resultVo.getResultDesc();
                AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                        SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                        SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
            } else {
                final String signData = resultVo.getSignData();
                final String cert = resultVo.getCert();
                final byte[] signByteData = resultVo.getSignByteData();
                resultVo = doSignPrepared(cert, signData, signByteData);
            }
        }
        return resultVo;
    }

    /**
     * Hash-of-bytes form, with the same post-processing as signData.
     */
    @Override
    public SignResultVo signDataWithHashByte(byte[] data, String signAlg) {
        SignResultVo resultVo = super.signDataWithHashByte(data, signAlg);
        if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            if (!NetUtils.isNetworkAvailable(SignWithServerClient.this.context)) {
                int resultCode = resultVo.getResultCode();
                String resultDesc = resultVo.getResultDesc();
                AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                        SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                        SignWithServerClient.this.logOperation, 1, Integer.toString(resultCode, 16), resultDesc);
            } else {
                final String signData = resultVo.getSignData();
                final String cert = resultVo.getCert();
                final byte[] signByteData = resultVo.getSignByteData();
                resultVo = doSignPrepared(cert, signData, signByteData);
            }
        }
        return resultVo;
    }

    // 以下采用父类实现的验签验证方法

    @Override
    public boolean verifySignedData(String signData, String signDataValue, String b64Cert) {
        return super.verifySignedData(signData, signDataValue, b64Cert);
    }

    @Override
    public boolean verifySignedDataByP7(String b64P7Base64SignedData) {
        return super.verifySignedDataByP7(b64P7Base64SignedData);
    }


    @Override
    public boolean verifySignedDataByP7De(String b64P7Base64SignedData, String b64Raw) {
        return super.verifySignedDataByP7De(b64P7Base64SignedData, b64Raw);
    }

    /**
     * Single path from every signing override to the server step.
     */
    private SignResultVo doSignPrepared(String cert, String signData, byte[] signByteData) {
        return signWithServer(cert, signData, signByteData);
    }

    /**
     * Builds the result from scratch, and only signByteData is copied up front. signData and cert
     * are set only when the server accepts. The code is set by the worker thread or, if join is
     * interrupted, by the catch branch.
     */
    private SignResultVo signWithServer(final String cert, final String signData, final byte[] signByteData) {
        // 定义一个SignResultVo对象--->用于保存--->签名结果信息--->
        final SignResultVo resultVo = new SignResultVo();
        resultVo.setSignByteData(signByteData);
        // 获取应用信息
        final AppInfo appInfo = this.configService.getAppInfo(this.containerName);
        final String businessNo = appInfo.getBusinessNo();
        Logger2.log("--------busiNo--------->>", "结果" + businessNo);
        final String applicationNo = appInfo.getApplicationNo();
        Logger2.log("--------applicationNo--------->>", "结果" + applicationNo);
        Logger2.log("---appInfo---->>", appInfo + "....");
        // The worker runs loginSync off the calling thread, but the join below blocks the caller
        // until it ends, so the method still returns synchronously.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 同步调用网络接口
                NetResultVo netResultVo = null;
                try {
                    // The exception is printed to stderr and swallowed, and netResultVo stays
                    // null.
                    netResultVo = SignWithServerClient.this.client.loginSync(businessNo, applicationNo, SignWithServerClient.this.appName, signData, SignWithServerClient.this.userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A call that throws, or a missing result code, counts as failure. Only NET_SUCCESS
                // counts as success, and every other code becomes SAR_SIGNATURE_FAILED.
                if (netResultVo != null && netResultVo.getResultCode() != null
                        && netResultVo.getResultCode().equals(NetResultCode.NET_SUCCESS.getCode())) {
                    // 网络响应成功
                    resultVo.setResultCode(ResultCode.SAR_OK.getCode());
                    resultVo.setResultDesc(ResultCode.SAR_OK.getDescription());
                    // The signature and certificate from the local step are handed back only after
                    // the server has accepted them.
                    resultVo.setSignData(signData);
                    resultVo.setCert(cert);
                    // A cached PIN is released only when the server accepts; on failure it stays
                    // cached.
                    if (SignWithServerClient.this.pinCacheStatus.equals(CertConstants.PIN_CACHED)) {
                        SignWithServerClient.this.releasePin();
                    }

                    // Audit record with status 1 and the code in decimal through String.valueOf,
                    // unlike the hexadecimal form on the offline paths.
                    AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                            SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                            SignWithServerClient.this.logOperation, 1, String.valueOf(ResultCode.SAR_OK.getCode())
                            , ResultCode.SAR_OK.getDescription());
                    Logger2.log("---netResultVo.getResultCode()---->>", netResultVo.getResultCode() + "....");
                } else {
                    // 网络或服务器响应失败
                    resultVo.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    resultVo.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                    // A failed result carries no signature, so the caller cannot use the local
                    // value.
                    resultVo.setSignData(null);
                    AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                            SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                            SignWithServerClient.this.logOperation, 2, String.valueOf(ResultCode.SAR_SIGNATURE_FAILED.getCode())
                            , ResultCode.SAR_SIGNATURE_FAILED.getDescription());
                }
            }
        });
        thread.start();
        try {
            Logger2.log("---门限签名---->>>", "---门限生成部分签名值线程---->>等待");
            // Under the Java memory model, join makes every write the worker made to resultVo
            // visible here once it returns.
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            resultVo.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            resultVo.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDescription());

            AuditLogger.OperationLogger.record(SignWithServerClient.this.containerName,
                    SignWithServerClient.this.appName, SignWithServerClient.this.userName,
                    SignWithServerClient.this.logOperation, 2, String.valueOf(ResultCode.SAR_SIGNATURE_FAILED.getCode())
                    , ResultCode.SAR_SIGNATURE_FAILED.getDescription());
        }
        return resultVo;
    }
}
