// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): how an image is kept in the disk cache.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class CacheImageOptions {
    public String format = "jpg";
    public int quality = 80;
}
