// Stand-in for mPaaS xmedia (com.alipay.xmedia): one file in the disk cache.
package com.alipay.xmedia.cache.api.disk.model;

public class FileCacheModel {
    public String key;
    public String path;
    public long fileSize;
    public long createTime;
    public int businessType;
}
