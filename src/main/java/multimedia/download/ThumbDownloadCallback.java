/*
 * Receives the image loader's events for a video's thumbnail and turns them into video download
 * events. Success is handed to a ThumbDispatchTask. That task runs on TaskService when the event
 * arrives on the main thread and inline otherwise, so the main thread does none of its work.
 * Failure is handled here: the manager's download entry for the video id is removed, the listener
 * gets an error, and real failures are reported once with timing and a network flag. Progress
 * events are ignored.
 */
package multimedia.download;

import android.os.Looper;
import android.os.SystemClock;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.video.APVideoDownloadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoReq;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.thread.TaskService;

import java.util.concurrent.atomic.AtomicLong;

import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import multimedia.report.DownloadReporter;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class ThumbDownloadCallback implements APImageDownLoadCallback {
    public final VideoDownloadManager manager;
    public final DownloadRequest request;
    public final APVideoDownloadCallback videoCallback;
    public final String videoId;
    public final APVideoReq videoReq;
    /**
     * Wall-clock start in milliseconds, subtracted from the current time to give the reported
     * duration.
     */
    public final long startMillis;
    /**
     * Passed with the return code to failedBeforeNetwork; the negated result is what gets
     * reported.
     */
    public final boolean forceFlag;
    /**
     * Elapsed-realtime start held in a shared AtomicLong and read only at report time, so any
     * value stored in it after construction is the one used.
     */
    public final AtomicLong startRealtime;

    public ThumbDownloadCallback(VideoDownloadManager manager, DownloadRequest request, APVideoDownloadCallback videoCallback, String videoId, APVideoReq videoReq, long startMillis, boolean forceFlag, AtomicLong startRealtime) {
        this.manager = manager;
        this.request = request;
        this.videoCallback = videoCallback;
        this.videoId = videoId;
        this.videoReq = videoReq;
        this.startMillis = startMillis;
        this.forceFlag = forceFlag;
        this.startRealtime = startRealtime;
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback
    public void onSucc(APImageDownloadRsp thumbRsp) {
        Runnable thumbDispatchTask = new ThumbDispatchTask(this, thumbRsp);
        // Looper.myLooper() is null on a thread without a looper, so such threads count as not
        // main and run the task inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskService.INS.execute(thumbDispatchTask);
        } else {
            thumbDispatchTask.run();
        }
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback
    public void onError(APImageDownloadRsp thumbRsp, Exception exc) {
        // Unlike success, errors are converted and delivered right away on the calling thread.
        APVideoDownloadRsp videoRsp = new APVideoDownloadRsp();
        videoRsp.from(thumbRsp);
        videoRsp.setFullVideoId(this.videoId);
        // The download entry is removed before the caller is notified, so the caller already sees
        // it gone.
        VideoDownloadManager.getDownloads(this.manager).remove(this.videoId);
        if (this.videoCallback != null) {
            this.videoCallback.onDownloadError(videoRsp);
        }
        // retmsg may be null, and the condition below checks that before calling getCode.
        APImageRetMsg retmsg = thumbRsp.getRetmsg();
        // Reports only real failures: no return message, CANCEL and REUSE are skipped. The unreported
        // entry is removed at the same time and must have been present, so each videoId is
        // reported at most once.
        if (retmsg != null && retmsg.getCode().ordinal() != APImageRetMsg.RETCODE.CANCEL.ordinal() && retmsg.getCode().ordinal() != APImageRetMsg.RETCODE.REUSE.ordinal() && VideoDownloadManager.getUnreported(this.manager).remove(this.videoId) != null) {
            // The duration is wall time cast to int, for example a start at 1000 ms and a failure
            // at 1450 ms give 450. The realtime figure uses SystemClock.elapsedRealtime, so
            // wall-clock changes do not affect it.
            DownloadReporter.reportVideoDownload(thumbRsp.getRetmsg().getCode().ordinal(), VideoDownloadManager.getDownloadCount(this.manager), (int) (System.currentTimeMillis() - this.startMillis), this.videoId, "", 0, thumbRsp.getRetmsg().getMsg(), this.videoReq.getBizType(), !VideoDownloadManager.failedBeforeNetwork(this.manager, this.forceFlag, thumbRsp.getRetmsg().getCode().ordinal()), SystemClock.elapsedRealtime() - this.startRealtime.get());
        }
    }

    @Override // com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback
    public void onProcess(String id, int progress) {
    }
}
