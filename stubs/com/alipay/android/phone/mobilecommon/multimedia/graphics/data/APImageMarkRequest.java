// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the watermark to put on an image.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageMarkRequest {
    private String markId;
    private int markWidth;
    private int markHeight;
    private int paddingX;
    private int paddingY;
    private int position;
    private int transparency = 100;
    private int percent;

    public APImageMarkRequest(String markId, int position, int transparency, int markWidth, int markHeight,
                              int paddingX, int paddingY, int percent) {
        this.markId = markId;
        this.position = position;
        this.transparency = transparency;
        this.markWidth = markWidth;
        this.markHeight = markHeight;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.percent = percent;
    }

    public String getMarkId() { return markId; }

    public int getMarkWidth() { return markWidth; }

    public int getMarkHeight() { return markHeight; }

    public int getPaddingX() { return paddingX; }

    public int getPaddingY() { return paddingY; }

    public int getPosition() { return position; }

    public int getTransparency() { return transparency; }

    public int getPercent() { return percent; }
}
