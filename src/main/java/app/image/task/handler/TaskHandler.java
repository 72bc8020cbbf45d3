/*
 * Reports one image task's result through a single gate. The running task hands over either a file
 * through onFileReady or an outcome through notifyError, notifyCancel or notifyFinish. Every one
 * of these paths ends in take(), which lets only the first report through and refuses all reports
 * after stopUpdate. A success decodes the file, caches the drawable, posts it to the view and then
 * calls onSucc. A failure calls onError with a response filled by rsp, and the timeout checks
 * measure the age since construction.
 */
package app.image.task.handler;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.xmedia.common.biz.cloud.CommonConfigManager;

import java.io.File;

import app.cache.twoqueue.CacheManager;
import app.image.load.ImageFactory;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;

/**
 * Carries one image task's outcome to its caller: decodes the ready file, keeps the drawable in
 * the memory cache, shows it in the target view on the main thread and tells the download
 * callback; or tells the callback of the error, the cancel or the timeout. It tells at most once.
 */
public class TaskHandler {
    /**
     * Bound to the main looper, so view updates posted from a worker thread run on the thread
     * where views may be touched.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final ImageRequest request;
    public final DownloadRequest<View> target;
    /**
     * Taken at construction from the monotonic clock, so the timeout checks don't move when the
     * wall clock changes.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    private volatile boolean handled;
    private volatile boolean stopped;

    public TaskHandler(ImageRequest request, DownloadRequest<View> target) {
        this.request = request;
        this.target = target;
    }

    public boolean isHandled() {
        return handled;
    }

    /** No more results go to the view or the callback. */
    public void stopUpdate() {
        stopped = true;
    }

    /**
     * A limit of 0 or less never times out; a task started at 5000 ms with a limit of 3000 reads
     * as timed out from 8001 ms on.
     */
    public boolean exceedsTimeout(long timeoutMillis) {
        return timeoutMillis > 0 && SystemClock.elapsedRealtime() - startTime > timeoutMillis;
    }

    public boolean isTimedOut() {
        return exceedsTimeout(CommonConfigManager.getTaskConf().checkTaskTimeout);
    }

    /**
     * Synchronized so that two threads reporting at once can't both pass; the first call flips
     * handled and wins.
     */
    private synchronized boolean take() {
        if (handled || stopped) {
            return false;
        }
        handled = true;
        return true;
    }

    public void onFileReady(File f, ImageRequest request, DownloadRequest target) {
        if (f == null || !f.exists()) {
            notifyFailure(request, APImageRetMsg.RETCODE.DOWNLOAD_FAILED, "no file", null);
            return;
        }
        // Decoding comes before the gate, so a decode failure can still be reported; the request's
        // width and height set how far the image is downsampled.
        Bitmap bitmap = ImageFactory.getInstance().decode(f.getAbsolutePath(), request.width, request.height);
        if (bitmap == null) {
            notifyFailure(request, APImageRetMsg.RETCODE.DOWNLOAD_FAILED, "not an image: " + f, null);
            return;
        }
        if (!take()) {
            return;
        }
        final Object view = target == null ? null : target.target;
        final BitmapDrawable drawable = new BitmapDrawable(
                view instanceof View ? ((View) view).getResources() : null, bitmap);
        if (target != null && target.cacheKey != null) {
            CacheManager.getDrawableCache().put(target.cacheKey.getKey(), drawable);
        }
        if (view instanceof ImageView) {
            // Posted rather than set directly, so onSucc below runs on the calling thread and can
            // run before the view shows the drawable.
            MAIN.post(() -> ((ImageView) view).setImageDrawable(drawable));
        }
        APImageDownloadRsp rsp = rsp(request, APImageRetMsg.RETCODE.SUC, null);
        rsp.setSourcePath(f.getAbsolutePath());
        APImageDownLoadCallback cb = request.downloadCallback;
        if (cb != null) {
            cb.onSucc(rsp);
        }
    }

    public void notifyError(APImageRetMsg.RETCODE code, String tip, Exception exception) {
        notifyFailure(request, code, tip, exception);
    }

    public void notifyFailure(ImageRequest request, APImageRetMsg.RETCODE code, String msg, Exception exception) {
        if (!take()) {
            return;
        }
        APImageDownLoadCallback cb = request.downloadCallback;
        if (cb != null) {
            cb.onError(rsp(request, code, msg), exception);
        }
    }

    public void notifyCancel() {
        // Reported before stopUpdate, because calling stopUpdate first would make take() refuse
        // and the cancel would never reach the callback.
        notifyFailure(request, APImageRetMsg.RETCODE.CANCEL, "canceled", null);
        stopUpdate();
    }

    /** The task ended; a task that told nothing reports an unknown error. */
    public void notifyFinish() {
        // After any earlier report take() refuses, so this reaches only a callback that has heard
        // nothing yet.
        notifyFailure(request, APImageRetMsg.RETCODE.UNKNOWN_ERROR, "finished without result", null);
    }

    private static APImageDownloadRsp rsp(ImageRequest request, APImageRetMsg.RETCODE code, String msg) {
        // A response the request already carries is reused, and its return message is overwritten.
        APImageDownloadRsp rsp = request.downloadRsp != null ? request.downloadRsp : new APImageDownloadRsp();
        APImageRetMsg ret = new APImageRetMsg();
        ret.setCode(code);
        ret.setMsg(msg);
        rsp.setRetmsg(ret);
        return rsp;
    }
}
