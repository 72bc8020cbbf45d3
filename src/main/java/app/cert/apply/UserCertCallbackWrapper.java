/*
 * Forwards a user-certificate result to the wrapped callback after hiding the progress dialog,
 * using the context of the CertManager reached through the owning ApplyCertFallback.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

public class UserCertCallbackWrapper implements ApplyUserCertCallBack {
    public final ApplyCertFallback owner;
    public final ApplyUserCertCallBack userCallBack;

    public UserCertCallbackWrapper(ApplyCertFallback owner, ApplyUserCertCallBack userCallBack) {
        this.owner = owner;
        this.userCallBack = userCallBack;
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        // The dialog is closed first so the caller's callback runs with no dialog showing.
        CertManager.hideProgressDialog(ApplyCertFallback.getOwner(owner).context);
        userCallBack.applyUserCertCallBack(applyCertResultVo);
    }
}
