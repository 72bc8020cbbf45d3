// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the stages of a video download.
package com.alipay.android.phone.mobilecommon.multimedia.video;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoDownloadRsp;

public interface APVideoDownloadCallback {
    void onThumbDownloadFinished(APVideoDownloadRsp rsp);

    void onDownloadError(APVideoDownloadRsp rsp);
}
