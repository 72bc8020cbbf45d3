/*
 * Finishes a threshold certificate reissue on a background thread started by
 * KeyPairCertNetCallback. It decodes the first certificate string as p1 and stores the decoded
 * encryption public key in the owning CertManager's certBytes2. It then calls signAndGenerateCert
 * with the container name in both container positions. The ReApplyUserCertCallBack receives either
 * the successful result with encCert attached or a reapply-failed result.
 */
package app.cert.apply;

import static app.cert.apply.CertManager.*;

import app.config2.ResultCode;
import app.netutil.Base64Util;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;

public class CertReapplyTask implements Runnable {
    private final KeyPairCertNetCallback owner;
    private final String[] certs;
    private final String encCert;
    private final String pin;
    private final ReApplyUserCertCallBack userCallback;

    public CertReapplyTask(KeyPairCertNetCallback t, String[] c, String e, String p, ReApplyUserCertCallBack cb) {
        owner = t;
        certs = c;
        encCert = e;
        pin = p;
        userCallback = cb;
    }

    @Override
    public void run() {
        byte[] p1 = null;
        try {
            p1 = Base64Util.stringToBytes(certs[0]);
        } catch (Exception e) {
        }
        // 补办证书
        KeyPairCertNetCallback.getOwner(owner).certBytes2 = Base64Util.stringToBytes(encCert);
        ApplyCertResultVo applyCertResultVo = KeyPairCertNetCallback.getOwner(owner).signAndGenerateCert(pin,
                KeyPairCertNetCallback.getOwner(owner).containerName2,
                KeyPairCertNetCallback.getOwner(owner).containerName2,
                KeyPairCertNetCallback.getOwner(owner).appName,
                p1, KeyPairCertNetCallback.getOwner(owner).certBytes2);
        // A result code of 0 means success; the Base64 encryption key string is then attached as
        // encCert.
        if (applyCertResultVo.getResultCode() == 0) {
            applyCertResultVo.setEncCert(encCert);
            userCallback.reApplyUserCertCallBack(applyCertResultVo);
        } else {
            String description = applyCertResultVo.getResultDesc();
            applyCertResultVo.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
            // The device's own description is appended to the reapply-failed text, for example
            // "<reapply-failed text><device text>", so the underlying cause is kept.
            applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc() + description);
            userCallback.reApplyUserCertCallBack(applyCertResultVo);
        }
    }
}
