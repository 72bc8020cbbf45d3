/*
 * Links the threshold reissue step to the final server request. When the key-pair step reports
 * SAR_OK, it takes the sign and encryption strings from the result and sends them through
 * CertManager.requestUserReapply or requestEnterpriseReapply. Otherwise it passes the failing
 * result to the caller and uploads an audit log with status 2. The user callback takes priority
 * whenever both callbacks are set.
 */
package app.cert.apply;

import app.config2.ResultCode;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;

public class ReApplyCertCallback implements ReApplyUserCertCallBack {
    private final ReApplyCertNetCallback owner;
    private final String userId;
    private final String certName;
    private final String pin;
    private final String extra;
    private final ReApplyUserCertCallBack userCallback;
    private final ReApplyEnterpriseCertCallBack entCallback;

    public ReApplyCertCallback(ReApplyCertNetCallback s,
                               ReApplyUserCertCallBack callback,
                               String id, String name, String pin, String extra,
                               ReApplyEnterpriseCertCallBack ec) {
        owner = s;
        userCallback = callback;
        userId = id;
        certName = name;
        this.pin = pin;
        this.extra = extra;
        entCallback = ec;
    }

    @Override
    public void reApplyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        int code = applyCertResultVo.getResultCode();

        // On success it returns without an audit upload; the caller's final outcome then comes
        // from the reissue request, which receives the same callback.
        if (code == ResultCode.SAR_OK.getCode()) {
            String sign = applyCertResultVo.getSignCert();
            String enc = applyCertResultVo.getEncCert();
            if (userCallback != null) {
                ReApplyCertNetCallback.getOwner(owner).requestUserReapply(userId, certName, pin, sign, enc, extra, userCallback);
            } else if (entCallback != null) {
                ReApplyCertNetCallback.getOwner(owner).requestEnterpriseReapply(userId, certName, pin, sign, enc, extra, entCallback);
            }
            return;
        }

        // If both callbacks are null, nobody is notified, but the audit log below is still
        // uploaded.
        if (userCallback != null) {
            userCallback.reApplyUserCertCallBack(applyCertResultVo);
        } else if (entCallback != null) {
            entCallback.reApplyEnterpriseCertCallBack(applyCertResultVo);
        }
        // 上传日志
        AuditLogger.upload(ReApplyCertNetCallback.getOwner(owner).appName,
                ReApplyCertNetCallback.getOwner(owner).containerName2,
                ReApplyCertNetCallback.getOwner(owner).certName,
                ReApplyCertNetCallback.getOwner(owner).operationType, 2,
                "" + applyCertResultVo.getResultCode(),
                applyCertResultVo.getResultDesc());
    }
}
