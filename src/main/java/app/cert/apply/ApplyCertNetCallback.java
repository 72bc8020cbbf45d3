/*
 * Handles the network reply to a certificate application. On failure it reports a fixed
 * apply-failed result to the caller's ApplyUserCertCallBack and ignores the reply itself. On
 * success it copies the returned SM4 digital envelope into the key info. It then passes the
 * subject, both certificate strings, the key type and that key info to CertManager.importCert,
 * chaining an ApplicationNoCallback that carries the same caller callback onward.
 */
package app.cert.apply;

import app.config2.ResultCode;
import log.core.Logger2;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

public class ApplyCertNetCallback implements NetResultCallBack {
    private final CertManager outer;
    private final EncKeyInfo keyInfo;
    private final String subject;
    private final String sign;
    private final String enc;
    private final String keyType;

    private final ApplyUserCertCallBack callback;

    public ApplyCertNetCallback(CertManager cm, EncKeyInfo info, String sub, String sign,
                                String enc, String type, ApplyUserCertCallBack cb) {
        outer = cm;
        keyInfo = info;
        subject = sub;
        this.sign = sign;
        this.enc = enc;
        keyType = type;
        callback = cb;
    }

    /**
     * Static accessor so that companion callbacks can reach the owning CertManager and its shared
     * fields.
     */
    public static CertManager getOwner(ApplyCertNetCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo result) {
        final ApplyCertResultVo fail = new ApplyCertResultVo();
        // The reply is not inspected, so every network failure ends up with the same
        // SAR_CERT_APPLY_FAILED code and description.
        final ResultCode e = ResultCode.SAR_CERT_APPLY_FAILED;
        fail.setResultCode(e.getCode());
        fail.setResultDesc(e.getDesc());
        callback.applyUserCertCallBack(fail);
    }

    @Override
    public void getSuccessResult(NetResultVo result) {
        String sm4 = result.getSm4DigitalEnvelope();
        // The envelope must be set before importCert, because the same keyInfo object is handed to
        // the import.
        keyInfo.setEncKey(sm4);

        Logger2.log("->>", "内不保存：开始");
        outer.importCert(subject, sign, enc, keyType, keyInfo, new ApplicationNoCallback(this, keyType, enc, callback));
    }
}
