/*
 * Forwards an enterprise-certificate result to the wrapped callback after hiding the progress
 * dialog, using the context of the CertManager reached through the owning ApplyCertFallback.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;

public class EnterpriseCertCallbackWrapper  implements ApplyEnterpriseCertCallBack {
    public final ApplyCertFallback owner;
    public final ApplyEnterpriseCertCallBack enterCallBack;

    public EnterpriseCertCallbackWrapper(ApplyCertFallback owner, ApplyEnterpriseCertCallBack enterCallBack) {
        this.owner = owner;
        this.enterCallBack = enterCallBack;
    }

    @Override
    public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
        // The dialog is hidden before forwarding, so it is already closed when the caller's
        // callback runs.
        CertManager.hideProgressDialog(ApplyCertFallback.getOwner(owner).context);
        enterCallBack.applyEnterpriseCertCallBack(applyCertResultVo);
    }
}
