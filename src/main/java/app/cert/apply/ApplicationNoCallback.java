/*
 * Finishes a certificate application once an inner step reports back. A non-OK result is collapsed
 * to the generic application-failed code and forwarded. An OK result triggers a store update, and
 * if that update succeeds, the result is filled with both certificates and the stored application
 * number. All state is read through ApplyCertNetCallback.getOwner(outer), so the owner's appName,
 * containerName2 and certNo must be set before this runs. The caller's callback is invoked once on
 * every path.
 */
package app.cert.apply;

import app.config2.ResultCode;
import log.core.Logger2;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

public class ApplicationNoCallback implements ApplyUserCertCallBack {
    public final ApplyCertNetCallback outer;
    public final String encCert;
    public final String signCert;
    public final ApplyUserCertCallBack callback;

    public ApplicationNoCallback(ApplyCertNetCallback outer, String encCert, String signCert, ApplyUserCertCallBack callback) {
        this.outer = outer;
        this.encCert = encCert;
        this.signCert = signCert;
        this.callback = callback;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        int resultCode = applyCertResultVo.getResultCode();

        //失败
        if (resultCode != ResultCode.SAR_OK.getCode()) {
            applyCertResultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
            callback.applyUserCertCallBack(applyCertResultVo);
            return;
        }

        // Read before the status update; the number is attached to the result only when the update
        // below returns true.
        String applicationNo = ApplyCertNetCallback.getOwner(outer).appDataStore.getAppInfo(ApplyCertNetCallback.getOwner(outer).appName).getApplicationNo();
        Logger2.log("获取数据库中的应用编号->>", "应用编号" + applicationNo);

        // Marks the record for this app, container and certificate number with status 1 and an
        // empty extra value; a false return turns an otherwise successful application into
        // SAR_CERT_APPLY_FAILED.
        boolean updateCertStatus = ApplyCertNetCallback.getOwner(outer).appDataStore.configureAccess(ApplyCertNetCallback.getOwner(outer).appName, ApplyCertNetCallback.getOwner(outer).containerName2,
                ApplyCertNetCallback.getOwner(outer).certNo, 1, "");
        if (updateCertStatus) {
            applyCertResultVo.setEncCert(encCert);
            applyCertResultVo.setSignCert(signCert);
            applyCertResultVo.setApplicationNo(applicationNo);

            applyCertResultVo.setResultCode(ResultCode.SAR_OK.getCode());
            applyCertResultVo.setResultDesc(ResultCode.SAR_OK.getDescription());
        } else {
            applyCertResultVo.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            applyCertResultVo.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDescription());
        }

        callback.applyUserCertCallBack(applyCertResultVo);
    }
}
