// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): how an image is shown: the business type, priority and watermark.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.load;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;

public class DisplayImageOptions {
    private String bizType = "";
    private int priority = Thread.NORM_PRIORITY;
    private APImageMarkRequest imageMarkRequest;

    public String getBizType() { return bizType; }

    public void setBizType(String bizType) { this.bizType = bizType; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }

    public APImageMarkRequest getImageMarkRequest() { return imageMarkRequest; }

    public void setImageMarkRequest(APImageMarkRequest imageMarkRequest) { this.imageMarkRequest = imageMarkRequest; }
}
