// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): a stored entity that refreshes its cache bookkeeping before it is saved.
package com.alipay.android.phone.mobilecommon.multimedia.api.cache;

public interface APStorageCacheInfo {
    void updateStorageCacheInfo();
}
