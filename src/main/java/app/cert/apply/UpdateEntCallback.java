/*
 * Receives the backend's answer to an enterprise info update. On success the returned certificates
 * go through CertManager.applyUserCert under alias into containerName2. The inner callback then
 * stores FLAG_CERT_UPDATED or FLAG_USER_INFO_UPDATE_FAILED in appDataStore, depending on that
 * import. On a network failure the mapped result is written into the manager's shared applyResult.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;

import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.log.OperationLogger;

/**
 * Network callback of an enterprise info update: the certificates that the backend returns are
 * saved and the updated (or failed) flag stored; every outcome reaches the caller.
 */
class UpdateEntCallback implements NetResultCallBack {
    final UpdateCertInfoCallback owner;
    private final String certBase64;
    private final String alias;
    private final UpdateEntInfoCallBack callback;

    UpdateEntCallback(UpdateCertInfoCallback owner, String certBase64, String alias, UpdateEntInfoCallBack callback) {
        this.owner = owner;
        this.certBase64 = certBase64;
        this.alias = alias;
        this.callback = callback;
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        final CertManager manager = owner.manager;
        manager.applyUserCert(netResultVo, alias, manager.containerName2, certBase64, new ApplyUserCertCallBack() {
            @Override
            public void applyUserCertCallBack(ApplyCertResultVo result) {
                if (result.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    manager.appDataStore.authenticate(manager.appName, manager.containerName2, CertConstants.FLAG_CERT_UPDATED);
                    // The application number on the result is blanked before the result reaches
                    // the caller.
                    result.setApplicationNo("");
                } else {
                    // A failed import is reported with the enterprise-update failure code and
                    // text, which replace the import's own, and the failure flag is stored.
                    ResultCode errorCode = ResultCode.SAR_CERT_UPDATE_ENT_INFO_FAILED;
                    result.setResultCode(errorCode.getCode());
                    result.setResultDesc(errorCode.getDescription());
                    manager.appDataStore.authenticate(manager.appName, manager.containerName2, CertConstants.FLAG_USER_INFO_UPDATE_FAILED);
                    OperationLogger.record(manager.appName, manager.containerName2, manager.certName, manager.operationType,
                            2, Integer.toString(errorCode.getCode(), 16), errorCode.getDescription());
                }
                callback.updateEntInfoCallBack(result);
            }
        });
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        CertManager manager = owner.manager;
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        // applyResult is shared on the manager. Its code and description are overwritten before
        // the caller receives it.
        manager.applyResult.setResultCode(resultVo.getResultCode());
        manager.applyResult.setResultDesc(resultVo.getResultDesc());
        callback.updateEntInfoCallBack(manager.applyResult);
        OperationLogger.record(manager.appName, manager.containerName2, manager.certName,
                manager.operationType, 2, resultVo.getResultCode() + "", resultVo.getResultDesc());
    }
}
