/*
 * Handles the server reply for a delayed certificate. On success it decodes the signing
 * certificate, the encryption certificate and the certificate number into fields on the shared
 * CertManager. It then calls saveCert with a DelayCertApplyCallback, which reads those same fields
 * back. Any decode or parse failure is routed through getFailureResult. On failure the network
 * reply is converted to a result code, written into the shared applyResult, the save is marked
 * failed, the caller is notified and an audit log is uploaded.
 */
package app.cert.apply;

import static app.cert.apply.CertManager.*;

import app.config2.CertConstants;
import app.config2.LastResult;
import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

public class DelayCertNetCallback implements NetResultCallBack {
    private final CertManager outer;
    private final DelayCertCallBack callback;

    public DelayCertNetCallback(CertManager cm, DelayCertCallBack cb) {
        outer = cm;
        callback = cb;
    }

    public static CertManager getOwner(DelayCertNetCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ResultVo vo = NetResultCode.toResultVo(netResultVo);
        outer.applyResult.setResultCode(vo.getResultCode());
        outer.applyResult.setResultDesc(vo.getResultDesc());

        // pinValue and newPin here hold the result code as text and its description; they become
        // the code and message of the audit upload.
        String pinValue = vo.getResultCode() + "";
        String newPin = vo.getResultDesc();

        Logger2.log("保存标识->>", "结果" + outer.appDataStore.authenticate(outer.appName, outer.containerName2, CertConstants.SAVE_FAILED));
        // The caller is notified before the audit upload, so it learns of the failure even if the
        // upload is slow.
        callback.delayCertCallBack(outer.applyResult);

        Logger2.log("上传日志->>", "operation值" + outer.operationType);
        AuditLogger.upload(outer.appName,
                outer.containerName2,
                outer.certName,
                outer.operationType,
                2,
                pinValue,
                newPin);
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        try {
            // Decode errors are printed and handled as a failed reply.
            outer.certBytes = Base64Util.stringToBytes(netResultVo.getSignCert());
        } catch (Exception e) {
            e.printStackTrace();
            getFailureResult(netResultVo);
            return;
        }
        try {
            outer.certBytes2 = Base64Util.stringToBytes(netResultVo.getEncCert());
        } catch (Exception e) {
            e.printStackTrace();
            // certBytes2 is cleared so a value from an earlier run is not handed to saveCert.
            outer.certBytes2 = null;
            // A bad encryption certificate is tolerated only in single-certificate mode; with
            // doubleCert set the whole reply counts as failed.
            if (outer.doubleCert) {
                getFailureResult(netResultVo);
                return;
            }
        }
        // A null or non-numeric certificate number is handled as a failed reply.
        try {
            outer.certNo = Long.parseLong(netResultVo.getCertNo());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            getFailureResult(netResultVo);
            return;
        }

        // LastResult.code is a static shared value and is set to OK before saving starts.
        LastResult.code = ResultCode.SAR_OK.getCode();

        String passWord = "";
        String authCode = "";
        String inNerSaveType;
        // The save type string follows doubleCert and goes to saveCert along with an empty
        // password and an empty auth code.
        if (outer.doubleCert) {
            inNerSaveType = "doubleCert";
        } else {
            inNerSaveType = "signleCert";
        }
        outer.saveCert(passWord, authCode, inNerSaveType, outer.certBytes, outer.certBytes2, new DelayCertApplyCallback(this, callback));
    }
}
