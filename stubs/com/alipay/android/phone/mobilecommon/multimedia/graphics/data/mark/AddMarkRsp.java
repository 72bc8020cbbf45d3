// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the result of adding a watermark.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data.mark;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;

public class AddMarkRsp {
    private APImageRetMsg retmsg;

    public APImageRetMsg getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(APImageRetMsg retmsg) {
        this.retmsg = retmsg;
    }
}
