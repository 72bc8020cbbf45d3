// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): how an image is cut to the requested size.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public enum CutScaleType {
    NONE(0), KEEP_RATIO(1), CENTER_CROP(2), SMART_CROP(3);

    private final int value;

    CutScaleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
