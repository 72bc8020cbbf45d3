/*
 * Receives the backend's answer to a user info update. A success hands the response, alias,
 * container name and certBase64 to CertManager.applyUserCert, with a UserInfoApplyCallback that
 * wraps this object and the caller's callback. A failure maps the network result into the
 * manager's shared applyResult, gives it to the caller, and then writes an audit record with
 * status 2.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import app.config2.NetResultCode;
import app.netutil.log.OperationLogger;

/**
 * Network callback of a user info update: the certificates that the backend returns are saved
 * (UserInfoApplyCallback sets the updated flag); a failure goes to the caller and the audit log.
 */
class UpdateUserCallback implements NetResultCallBack {
    final UpdateCertInfoCallback owner;
    private final String certBase64;
    private final String alias;
    private final UpdateUserInfoCallBack callback;

    UpdateUserCallback(UpdateCertInfoCallback owner, String certBase64, String alias, UpdateUserInfoCallBack callback) {
        this.owner = owner;
        this.certBase64 = certBase64;
        this.alias = alias;
        this.callback = callback;
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        CertManager manager = owner.manager;
        // Unlike the enterprise path, the handling of the outcome lives in UserInfoApplyCallback
        // rather than in an inline adapter.
        manager.applyUserCert(netResultVo, alias, manager.containerName2, certBase64,
                new UserInfoApplyCallback(new UpdateCertInfoCallback.CertApplyOwner(this), callback));
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        CertManager manager = owner.manager;
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        manager.applyResult.setResultCode(resultVo.getResultCode());
        manager.applyResult.setResultDesc(resultVo.getResultDesc());
        // The caller gets the shared object itself, before the audit record is written.
        callback.updateUserInfoCallBack(manager.applyResult);
        OperationLogger.record(manager.appName, manager.containerName2, manager.certName,
                manager.operationType, 2, resultVo.getResultCode() + "", resultVo.getResultDesc());
    }
}
