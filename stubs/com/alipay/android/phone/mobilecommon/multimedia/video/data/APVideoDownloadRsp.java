// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the result of a video download.
package com.alipay.android.phone.mobilecommon.multimedia.video.data;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;

public class APVideoDownloadRsp {
    private String fullVideoId;
    private int retCode;
    private String msg;
    private String sourcePath;

    /** Takes over the result of the image (thumbnail) download it follows. */
    public void from(APImageDownloadRsp rsp) {
        if (rsp == null) return;
        APImageRetMsg retmsg = rsp.getRetmsg();
        if (retmsg != null) {
            retCode = retmsg.getCode().value();
            msg = retmsg.getMsg();
        }
        sourcePath = rsp.getSourcePath();
    }

    public void setFullVideoId(String fullVideoId) { this.fullVideoId = fullVideoId; }

    public void setRetCode(int retCode) { this.retCode = retCode; }
}
