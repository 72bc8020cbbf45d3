package multimedia.download;

import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId;
import com.alipay.mobile.framework.MpaasClassInfo;

import multimedia.localid.LocalIdManager;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public enum LocalIdResolver implements APMToolLocalId {
    INS;

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final String decodeToPath(String str) {
        return LocalIdManager.getInstance().decodeToPath(str);
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final String encodeToLocalId(String str) {
        return LocalIdManager.getInstance().encodeToLocalId(str);
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final void saveIdWithPath(String str, String str2) {
        // TextUtils.isEmpty is true for null as well as "", so both are rejected before
        // LocalIdManager is touched. The second argument is passed on unchecked.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("path is empty!!!");
        }
        LocalIdManager.getInstance().saveIdWithPath(str, str2);
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId
    public final boolean isLocalIdRes(String str) {
        return LocalIdManager.getInstance().isLocalIdRes(str);
    }
}
