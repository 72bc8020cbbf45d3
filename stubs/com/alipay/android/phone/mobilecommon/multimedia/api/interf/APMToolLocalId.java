// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): maps local paths to local ids and back.
package com.alipay.android.phone.mobilecommon.multimedia.api.interf;

public interface APMToolLocalId {
    String decodeToPath(String localId);

    String encodeToLocalId(String path);

    void saveIdWithPath(String path, String localId);

    boolean isLocalIdRes(String localId);
}
