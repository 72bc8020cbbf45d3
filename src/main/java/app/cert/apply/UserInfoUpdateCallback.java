/*
 * Wraps the user-info callback chosen by PinCheckCallbackA so the progress dialog shown after a
 * good PIN is hidden before the result reaches the caller.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

/**
 * Thin wrapper: hides progress dialog then delegates to PinCheckCallbackA's userCallback.
 */
class UserInfoUpdateCallback implements UpdateUserInfoCallBack {
    private final PinCheckCallbackA pinCheckCallback;
    private final UpdateUserInfoCallBack callback;

    UserInfoUpdateCallback(PinCheckCallbackA pinCheckCallback, UpdateUserInfoCallBack updateUserInfoCallBack) {
        this.pinCheckCallback = pinCheckCallback;
        this.callback = updateUserInfoCallBack;
    }

    @Override
    public void updateUserInfoCallBack(ApplyCertResultVo applyCertResultVo) {
        // The dialog is hidden before delegating, so the caller sees no dialog when its handler
        // runs.
        CertManager.hideProgressDialog(pinCheckCallback.certManager.context);
        callback.updateUserInfoCallBack(applyCertResultVo);
    }
}
