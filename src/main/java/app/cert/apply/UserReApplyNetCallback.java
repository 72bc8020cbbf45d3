/*
 * Handles the CA's answer to a user certificate reapplication. On success the response goes with
 * the serial number, container name and PIN to CertManager.applyUserCert, and the import result is
 * forwarded as received. On failure NetResultCode turns the network result into a code and
 * description. These are written into the manager's shared applyResult2 before the caller gets it
 * and an audit entry with status 2 is recorded.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;

import app.config2.NetResultCode;
import app.netutil.AuditLogger;

/**
 * 补办用户证书网络回调: the CA answered the reapplication. On success the reissued certificates
 * are imported into the container as for a new application; either way the caller gets the
 * outcome as a reapply result.
 */
class UserReApplyNetCallback implements NetResultCallBack {
    final CertManager outer;
    private final String containerName;
    private final String pin;
    private final String serialNo;
    private final ReApplyUserCertCallBack callBack;

    UserReApplyNetCallback(CertManager outer, String containerName, String pin, String serialNo, ReApplyUserCertCallBack callBack) {
        this.outer = outer;
        this.containerName = containerName;
        this.pin = pin;
        this.serialNo = serialNo;
        this.callBack = callBack;
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        outer.applyUserCert(netResultVo, serialNo, containerName, pin, new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo result) {
                // No code translation or audit happens on this path; the callback receives
                // whatever the import produced.
                callBack.reApplyUserCertCallBack(result);
            }
        });
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        outer.applyResult2.setResultCode(resultVo.getResultCode());
        outer.applyResult2.setResultDesc(resultVo.getResultDesc());
        // The caller runs before the audit record and receives the shared object rather than a
        // copy, so its contents change with the next failure.
        callBack.reApplyUserCertCallBack(outer.applyResult2);
        AuditLogger.OperationLogger.record(outer.appName, outer.containerName2, outer.certName, outer.operationType, 2,
                String.valueOf(resultVo.getResultCode()), resultVo.getResultDesc());
    }
}
