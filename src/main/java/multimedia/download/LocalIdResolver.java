/*
 * A single enum instance that serves as the local-id tool by forwarding each call to the
 * LocalIdManager singleton. It converts between file paths and local ids and checks whether an id
 * is a local-id resource. Only saving adds its own check, rejecting an empty path before it
 * delegates.
 */
package multimedia.download;

import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId;
import com.alipay.mobile.framework.MpaasClassInfo;

import multimedia.localid.LocalIdManager;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public enum LocalIdResolver implements APMToolLocalId {
    /**
     * The only constant; MediaServiceRegistry registers it as the local-id tool, so every caller
     * shares this instance.
     */
    INS;

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final String decodeToPath(String localId) {
        return LocalIdManager.getInstance().decodeToPath(localId);
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final String encodeToLocalId(String path) {
        return LocalIdManager.getInstance().encodeToLocalId(path);
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final void saveIdWithPath(String path, String localId) {
        // TextUtils.isEmpty is true for both null and "", so either one throws here, while localId
        // is passed on without a check.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is empty!!!");
        }
        LocalIdManager.getInstance().saveIdWithPath(path, localId);
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final boolean isLocalIdRes(String localId) {
        return LocalIdManager.getInstance().isLocalIdRes(localId);
    }
}
