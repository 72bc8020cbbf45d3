/*
 * Delivers a finished thumbnail download to the video caller, either on TaskService or inline, as
 * ThumbDownloadCallback.onSucc decides. It reads the manager, request, listener, video id and
 * video request from that callback and holds only the thumbnail response itself. Cancellation is
 * checked first. When the request is cancelled, or no full video is wanted, the video id is
 * dropped from the manager's downloads. When the full video is forced, that download starts with a
 * wrapped callback and the entry stays.
 */
package multimedia.download;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoReq;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class ThumbDispatchTask implements Runnable {
    /**
     * Shared source of context for the task; none of its fields are changed here.
     */
    public final ThumbDownloadCallback callback;
    public final APImageDownloadRsp thumbRsp;

    public ThumbDispatchTask(ThumbDownloadCallback callback, APImageDownloadRsp thumbRsp) {
        this.callback = callback;
        this.thumbRsp = thumbRsp;
    }

    @Override // java.lang.Runnable
    public void run() {
        // When the caller cancelled this request, the thumbnail result is reported as
        // an error with return code 8 instead of as a finished thumbnail.
        if (VideoDownloadManager.isCancelled(this.callback.manager, this.callback.request)) {
            // A null listener only skips the notification; the download entry is still removed
            // below.
            if (this.callback.videoCallback != null) {
                APVideoDownloadRsp videoRsp = new APVideoDownloadRsp();
                // The video response is built from the thumbnail response and tagged with the full
                // video id so the listener can match it to its request.
                videoRsp.from(this.thumbRsp);
                videoRsp.setFullVideoId(this.callback.videoId);
                videoRsp.setRetCode(8);
                this.callback.videoCallback.onDownloadError(videoRsp);
            }
            VideoDownloadManager.getDownloads(this.callback.manager).remove(this.callback.videoId);
        } else {
            if (this.callback.videoCallback != null) {
                APVideoDownloadRsp videoRsp = new APVideoDownloadRsp();
                videoRsp.from(this.thumbRsp);
                videoRsp.setFullVideoId(this.callback.videoId);
                this.callback.videoCallback.onThumbDownloadFinished(videoRsp);
            }
            // With isForceVideo the thumbnail is only the first step, and the full video download
            // follows.
            if (this.callback.videoReq.isForceVideo()) {
                // The callback is set on a clone, so the request object held by the callback is
                // not changed.
                APVideoReq clone = this.callback.videoReq.clone();
                // manager.new creates an inner-class instance bound to this manager; it also
                // carries the request, so later video events stay tied to it.
                clone.setVideoDownloadCallback(this.callback.manager.new VideoCallbackWrapper(this.callback.videoCallback, this.callback.request));
                VideoDownloadManager.downloadFullVideo(this.callback.manager, clone);
                // Returns before the download entry is removed, so the videoId stays registered
                // while the full video downloads.
                return;
            }
            VideoDownloadManager.getDownloads(this.callback.manager).remove(this.callback.videoId);
        }
    }
}
