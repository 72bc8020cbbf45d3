// Stand-in for mPaaS xmedia (com.alipay.xmedia): maps local paths to local ids and back, and cleans the mapping.
package com.alipay.xmedia.serviceapi.local;

public interface APMLocalId {
    void clean();

    String decodeToPath(String localId);

    String encodeToLocalId(String path);

    boolean isLocalIdRes(String localId);

    void saveIdWithPath(String path, String localId);
}
