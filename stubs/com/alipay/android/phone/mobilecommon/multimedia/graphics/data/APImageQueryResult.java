// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): what a cache query found for its query.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageQueryResult<T> {
    public boolean success;
    public String path;
    public T query;
}
