// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): a cache query for a cut of the source image at a size.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageSourceCutQuery {
    public String path;
    public int width;
    public int height;

    public APImageSourceCutQuery(String path) {
        this.path = path;
    }
}
