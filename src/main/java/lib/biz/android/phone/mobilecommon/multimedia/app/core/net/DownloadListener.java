package lib.biz.android.phone.mobilecommon.multimedia.app.core.net;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;

/**
 * Passes a download's progress on to the image callback as a percentage.
 */
public class DownloadListener {
    private final APImageDownLoadCallback callback;

    public DownloadListener(APImageDownLoadCallback callback) {
        this.callback = callback;
    }

    public void onProgress(String taskId, long done, long total) {
        if (callback != null && total > 0) {
            callback.onProcess(taskId, (int) (done * 100 / total));
        }
    }
}
