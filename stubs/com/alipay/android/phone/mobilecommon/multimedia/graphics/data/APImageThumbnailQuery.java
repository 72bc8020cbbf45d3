// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): a cache query for a thumbnail of a path at a size.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageThumbnailQuery {
    public String path;
    public int width;
    public int height;

    public APImageThumbnailQuery(String path) {
        this.path = path;
    }
}
