/*
 * Wraps the user-info callback chosen by PinCheckCallbackB so the progress dialog shown after a
 * good PIN is hidden before the result reaches the caller.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

/**
 * Thin wrapper: hides progress dialog then delegates to PinCheckCallbackB's userCallback.
 */
class UserInfoUpdateAltCallback implements UpdateUserInfoCallBack {
    private final PinCheckCallbackB pinCheckCallback;
    private final UpdateUserInfoCallBack callback;

    UserInfoUpdateAltCallback(PinCheckCallbackB pinCheckCallback, UpdateUserInfoCallBack updateUserInfoCallBack) {
        this.pinCheckCallback = pinCheckCallback;
        this.callback = updateUserInfoCallBack;
    }

    @Override
    public void updateUserInfoCallBack(ApplyCertResultVo applyCertResultVo) {
        // Dismissing the dialog first means the caller's handler never runs while it is still
        // showing.
        CertManager.hideProgressDialog(pinCheckCallback.certManager.context);
        callback.updateUserInfoCallBack(applyCertResultVo);
    }
}
