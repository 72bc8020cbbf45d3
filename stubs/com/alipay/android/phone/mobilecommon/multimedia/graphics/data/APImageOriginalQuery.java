// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): a cache query for the original image of a path.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageOriginalQuery {
    public String path;
    public int width;
    public int height;

    public APImageOriginalQuery(String path) {
        this.path = path;
    }
}
