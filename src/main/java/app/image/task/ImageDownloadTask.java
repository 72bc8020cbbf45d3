/*
 * Schedulable image download task built on APMTask so that a queued download can be cancelled. It
 * copies the request's options and callback, takes its priority from the options at construction,
 * and forwards file, error and failure results to a TaskHandler. getScheduler recomputes which
 * named scheduler holds the task, so that tag-based cancel and remove reach it. Cancellation state
 * combines the APMTask canceled flag with the handler's timeout.
 */
package app.image.task;

import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.cloud.CommonConfigManager;
import com.alipay.xmedia.common.biz.cloud.TaskConf;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.serviceapi.task.APMTask;
import com.alipay.xmedia.serviceapi.task.APMTaskManager;
import com.alipay.xmedia.serviceapi.task.APMTaskScheduler;

import java.io.File;

import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import app.image.task.handler.TaskHandler;
import app.util.TaskPoolHelper;

/**
 * 下载是task,而不是runnable,主要提供cancel操作
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageDownloadTask<V> extends APMTask<V> {
    public DownloadRequest<View> viewTarget;
    public ImageRequest request;
    public DisplayImageOptions options;
    public APImageDownLoadCallback callback;
    public TaskHandler handler;

    public ImageDownloadTask(ImageRequest request, DownloadRequest<View> viewTarget) {
        this.request = request;
        options = request.options;
        setPriority(options.getPriority());
        callback = request.downloadCallback;
        APImageDownloadRsp rsp = request.downloadRsp;
        AppUtils.getApplicationContext();

        if (viewTarget != null) {
            this.viewTarget = viewTarget;
        } else {
            // Same fallback as BaseImageTask: a target built from the request's target view and
            // cache key.
            this.viewTarget = new DownloadRequest<View>(request.getTargetView(), request.cacheKey);
        }

        handler = new TaskHandler(request, this.viewTarget);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void logger(String tag, String message, Throwable ex, int level) {
        AppUtils.logger(getClass().getSimpleName(), message, ex, level);
    }

    @Override
    public void onStateChange(int state) {
        // 任务取消了,这里停止 更新
        if (isCanceled() && handler != null) {
            handler.stopUpdate();
        }
    }

    public final APMTaskScheduler getScheduler() {
        TaskConf tc = CommonConfigManager.getTaskConf();
        String schedulerType = "ImgNet";
        // separateImage 0 sends everything to ImgNet. Otherwise a separate pool is chosen by path
        // only when a subclass opts in through useSeparatePool and its biz has no alone thread
        // pool, else ImgDjango. This must name the scheduler the task was added to, or cancelTask2
        // and removeTask2 act on a different queue.
        if (tc.separateImage == 0) {
            schedulerType = "ImgNet";
        } else if (useSeparatePool() && !tc.checkAloneThreadPoolBiz(request.options.getBizType())) {
            schedulerType = TaskPoolHelper.getSchedulerName(tc, request.path);
        } else {
            schedulerType = "ImgDjango";
        }
        // getTaskScheduler looks up a scheduler by name instead of creating one as addNetTask
        // does.
        return AppUtils.getService(APMTaskManager.class).getTaskScheduler(schedulerType);
    }

    /**
     * Cancels or removes by tag on whichever scheduler getScheduler picks for this task.
     */
    public void cancelTask2(String tag) {
        getScheduler().cancelTask(tag);
    }

    public void removeTask2(String tag) {
        getScheduler().removeTask(tag);
    }

    /**
     * Default keeps tasks out of path-based pools; a subclass returns true to opt in.
     */
    public boolean useSeparatePool() {
        return false;
    }

    /**
     * Unlike BaseImageTask.checkCancel, this reads the APMTask canceled flag and asks the handler
     * for a timeout without passing a config value; a timeout notifies cancel and returns true.
     */
    public boolean checkCancelled() {
        boolean canceled = isCanceled();
        if (handler == null) {
            return canceled;
        }
        if (canceled) {
            handler.stopUpdate();
            return true;
        }
        boolean timeout = handler.isTimedOut();
        if (timeout) {
            handler.notifyCancel();
        }
        return timeout;
    }

    public void notifyFile(File f, ImageRequest request, DownloadRequest target) {
        if (handler != null) {
            handler.onFileReady(f, request, target);
        }
    }

    public void notifyError(APImageRetMsg.RETCODE code, String tip, Exception exception) {
        if (handler != null) {
            handler.notifyError(code, tip, exception);
        }
    }

    public void notifyFailure(final ImageRequest request, final APImageRetMsg.RETCODE code, final String msg,
                              final Exception exception) {
        if (handler != null) {
            handler.notifyFailure(request, code, msg, exception);
        }
    }

}
