/*
 * Wraps the enterprise-info callback chosen by PinCheckCallbackA so the progress dialog shown
 * after a good PIN is hidden before the result reaches the caller.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;

/**
 * Thin wrapper: hides progress dialog then delegates to PinCheckCallbackA's entCallback.
 */
class EntInfoUpdateCallback implements UpdateEntInfoCallBack {
    private final PinCheckCallbackA pinCheckCallback;
    private final UpdateEntInfoCallBack callback;

    EntInfoUpdateCallback(PinCheckCallbackA pinCheckCallback, UpdateEntInfoCallBack updateEntInfoCallBack) {
        this.pinCheckCallback = pinCheckCallback;
        this.callback = updateEntInfoCallBack;
    }

    @Override
    public void updateEntInfoCallBack(ApplyCertResultVo applyCertResultVo) {
        // The dialog is hidden before delegating, so the caller's handler runs after it is gone.
        CertManager.hideProgressDialog(pinCheckCallback.certManager.context);
        callback.updateEntInfoCallBack(applyCertResultVo);
    }
}
