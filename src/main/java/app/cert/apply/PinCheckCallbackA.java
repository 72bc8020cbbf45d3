/*
 * Reacts to a PIN check made before a user or enterprise info update. On SAR_OK it stores the
 * entered PIN on CertManager, shows the progress dialog and calls updateInfoByFlag. It wraps the
 * callback in EntInfoUpdateCallback or UserInfoUpdateCallback so the dialog is hidden when the
 * update reports back. On any other code it sets a user-info or enterprise-info failure code on
 * the shared applyResult, notifies the matching callback and writes an audit entry with the code
 * in hexadecimal.
 */
package app.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import app.config2.ResultCode;
import app.netutil.AuditLogger;

/**
 * Callback after PIN check. Variant A (uses updateEntInfoCallBack / updateUserInfoCallBack).
 */
class PinCheckCallbackA implements CheckPinResultCallBack {
    /**
     * Package-visible so the wrapper callbacks can reach CertManager.context to hide the dialog.
     */
    final CertManager certManager;
    private final UpdateEntInfoCallBack entCallback;
    /**
     * Chooses the failure code and which callback receives a failed PIN check; the callback it
     * selects must be non-null.
     */
    private final boolean isUserInfo;
    private final String serialNo;
    private final long userId;
    private final String certLabel;
    private final int certType;
    private final String extInfo;
    private final UpdateUserInfoCallBack userCallback;

    PinCheckCallbackA(CertManager certManager, UpdateEntInfoCallBack updateEntInfoCallBack,
                      boolean isUserInfo, String serialNo, long userId,
                      String certLabel, int certType, String extInfo,
                      UpdateUserInfoCallBack updateUserInfoCallBack) {
        this.certManager = certManager;
        this.entCallback = updateEntInfoCallBack;
        this.isUserInfo = isUserInfo;
        this.serialNo = serialNo;
        this.userId = userId;
        this.certLabel = certLabel;
        this.certType = certType;
        this.extInfo = extInfo;
        this.userCallback = updateUserInfoCallBack;
    }

    @Override
    public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            certManager.pin = pinResultVo.getSetPin();
            certManager.showProcessDialog(certManager.context);
            // The enterprise callback is checked first. When both are set, only it is wrapped and
            // the user callback is passed through unwrapped. When neither is set, no update
            // starts.
            if (entCallback != null) {
                certManager.updateInfoByFlag(isUserInfo, serialNo, userId, certLabel,
                        certType, extInfo, userCallback, new EntInfoUpdateCallback(this, entCallback));
            } else if (userCallback != null) {
                certManager.updateInfoByFlag(isUserInfo, serialNo, userId, certLabel,
                        certType, extInfo, new UserInfoUpdateCallback(this, userCallback), entCallback);
            }
            // Returning here keeps a good PIN from falling into the failure reporting below.
            return;
        }

        String hexCode;
        String desc;
        if (isUserInfo) {
            ResultCode errorCode = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
            // Radix 16 makes the audit code hexadecimal, e.g. a code of 26 is logged as "1a".
            hexCode = Integer.toString(errorCode.getCode(), 16);
            desc = errorCode.getDescription();
            certManager.applyResult.setResultCode(errorCode.getCode());
            certManager.applyResult.setResultDesc(errorCode.getDescription());
            userCallback.updateUserInfoCallBack(certManager.applyResult);
        } else {
            ResultCode errorCode = ResultCode.SAR_CERT_UPDATE_ENT_INFO_FAILED;
            hexCode = Integer.toString(errorCode.getCode(), 16);
            desc = errorCode.getDescription();
            certManager.applyResult.setResultCode(errorCode.getCode());
            certManager.applyResult.setResultDesc(errorCode.getDescription());
            entCallback.updateEntInfoCallBack(certManager.applyResult);
        }
        AuditLogger.OperationLogger.log(certManager.appName,
                certManager.appName,
                certManager.certName,
                certManager.operationType,
                2,
                hexCode, desc);
    }
}
