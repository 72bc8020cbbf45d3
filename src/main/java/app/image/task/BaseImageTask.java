/*
 * Base for image load tasks. The constructor pulls the options, download callback and target view
 * out of an ImageRequest and wires them into a TaskHandler; every notify method forwards to that
 * handler and does nothing when it is null. addNetTask hands network downloads off: it picks a
 * scheduler name from the task config and the task's biz type, raises or lowers the request
 * priority, and adds the task to a scheduler whose pool size comes from a per-name cache.
 * Cancellation combines an explicit flag, the thread interrupt status and a handler timeout check.
 */
package app.image.task;

import android.content.Context;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.cloud.CommonConfigManager;
import com.alipay.xmedia.common.biz.cloud.TaskConf;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.ThreadUtils;
import com.alipay.xmedia.serviceapi.task.APMTaskManager;
import com.alipay.xmedia.serviceapi.task.APMTaskPoolParams;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import app.config.OccursConfig;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import app.image.load.ImageFactory;
import app.image.task.handler.TaskHandler;
import lib.biz.android.phone.mobilecommon.multimedia.app.config.ImageConfigManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageLogger;
import app.util.TaskPoolHelper;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public abstract class BaseImageTask<V> implements Callable<V> {
    /**
     * Pool sizes cached per scheduler name for the whole process; an entry is built on first use
     * and then reused, so later config changes do not alter an existing entry.
     */
    public static final Map<String, APMTaskPoolParams> poolParams = new ConcurrentHashMap<String, APMTaskPoolParams>(3);
    public static final ImageLogger LOGGER = ImageLogger.getLogger("ImageTask");
    public ImageRequest request;
    public DisplayImageOptions options;
    public DownloadRequest<View> viewTarget;
    public TaskHandler handler;
    public static ImageFactory loader = ImageFactory.getInstance();
    public APImageDownLoadCallback callback = null;
    public Context context;
    public boolean cancelled = false;

    public BaseImageTask(ImageRequest request, DownloadRequest<View> viewTarget) {
        this.request = request;
        options = request.options;
        callback = request.downloadCallback;
        APImageDownloadRsp rsp = request.downloadRsp;
        context = AppUtils.getApplicationContext();

        if (viewTarget != null) {
            this.viewTarget = viewTarget;
        } else {
            // Without a supplied target, one is built from the request's target view and cache
            // key, so the handler gets a target in both cases.
            this.viewTarget = new DownloadRequest<View>(request.getTargetView(), request.cacheKey);
        }

        handler = new TaskHandler(this.request, this.viewTarget);
    }

    public static APMTaskPoolParams getPoolParams(TaskConf tc, String type) {
        APMTaskPoolParams params = null;

        // The lock makes the lookup and the insert one step, so two threads cannot build different
        // params for the same name.
        synchronized (poolParams) {
            params = poolParams.get(type);

            if (params == null) {
                int n = ThreadUtils.getTaskOccurs(OccursConfig.defaultMaxOccurs);
                params = new APMTaskPoolParams(n, n);

                // The computed n is overridden here: each known name takes its size from the
                // config, and any other name, such as ImgNet from addNetTask, gets
                // defaultImageOccurs; max occurs is then set equal to that core size.
                if ("ImgUrl".equals(type)) {
                    params.mCoreSize = tc.imgUrlImageOccurs;
                } else if ("ImgDjango".equals(type)) {
                    params.mCoreSize = tc.imgDjgImageOccurs;
                } else if ("ImgWhiteUrl".equals(type)) {
                    params.mCoreSize = tc.imgUrlWhiteOccurs;
                } else if ("ImgBlackUrl".equals(type)) {
                    params.mCoreSize = tc.imgUrlBlackOccurs;
                } else {
                    params.mCoreSize = OccursConfig.defaultImageOccurs;
                }

                params.mMaxOccurs = params.mCoreSize;
                poolParams.put(type, params);
            }
        }

        return params;
    }

    public static void adjustPriority(ImageDownloadTask task) {
        if (task == null || task.request == null || task.request.options == null) {
            return;
        }

        String bizType = task.request.options.getBizType();

        // High priority is checked first, so a biz type listed as both high and low gets
        // MAX_PRIORITY; a biz type in neither list keeps its current priority.
        if (ImageConfigManager.getInstance().getPriorityConf()
                .isHighPriority(bizType)) {
            task.request.options.setPriority(Thread.MAX_PRIORITY);
        } else if (ImageConfigManager.getInstance().getPriorityConf()
                .isLowPriority(task.request.options
                .getBizType())) {
            task.request.options.setPriority(Thread.MIN_PRIORITY);
        }
    }

    public void addNetTask(ImageDownloadTask task) {
        TaskConf tc = CommonConfigManager.getTaskConf();
        String schedulerType = "ImgNet";

        // With separateImage 0 every task goes to ImgNet. Otherwise a task that opts into a
        // separate pool gets a path-based scheduler unless its biz has an alone thread pool, and
        // all other cases go to ImgDjango. ImageDownloadTask.getScheduler repeats this choice so
        // that its cancel and remove reach the same queue.
        if (tc.separateImage == 0) {
            schedulerType = "ImgNet";
        } else if (task.useSeparatePool()) {
            if (!tc.checkAloneThreadPoolBiz(task.request.options.getBizType())) {
                schedulerType = TaskPoolHelper.getSchedulerName(tc, task.request.path);
            } else {
                schedulerType = "ImgDjango";
            }
        } else {
            schedulerType = "ImgDjango";
        }

        adjustPriority(task);
        LOGGER.debug("addNetTask task: " + task + ", type: "
                + schedulerType + ", config: " + tc);

        // 增加任务
        AppUtils.getService(APMTaskManager.class)
                .createTaskScheduler(schedulerType, getPoolParams(tc, schedulerType))
                .addTask(task);
    }

    /**
     * 任务结束后, 是否要回调显示
     */
    public boolean isHandled() {
        return handler == null ? false : handler.isHandled();
    }

    public boolean shouldUseNetwork() {
        return request.isNetImage()
                || (ImageConfigManager.getInstance().getImageConf().checkDlSwitch() && request.getSchemeType() == 2);
    }

    public boolean checkCancel() {
        // Thread.interrupted clears the interrupt status, so a repeated check can return false
        // after an interrupt unless the cancelled flag is set.
        boolean canceled = isCancelled();

        // Without a handler only the cancel state is reported; no timeout check is made.
        if (handler == null) {
            return canceled;
        }

        if (canceled) {
            handler.stopUpdate();
            return true;
        }

        // 主动检测超时
        TaskConf tc = CommonConfigManager.getTaskConf();
        // A timeout counts as a cancel: the handler is told to cancel and true is returned, as for
        // an explicit cancel.
        boolean timeout = handler.exceedsTimeout(tc.checkTaskTimeout);

        if (timeout) {
            handler.notifyCancel();
        }
        return timeout;
    }

    public boolean isCancelled() {
        return cancelled
                || Thread.interrupted();
    }

    /**
     * Default for subclasses; the base task reports no separate biz.
     */
    public boolean isSeparateBiz() {
        return false;
    }

    public void onFileReady(File f, ImageRequest request, DownloadRequest target) {
        if (handler != null) {
            handler.onFileReady(f, request, target);
        }
    }

    public void notifyError(APImageRetMsg.RETCODE code, String tip, Exception exception) {
        if (handler != null) {
            handler.notifyError(code, tip, exception);
        }
    }

    public void notifyFailure(final ImageRequest request, final APImageRetMsg.RETCODE code, final String msg, final Exception exception) {
        if (handler != null) {
            handler.notifyFailure(request, code, msg, exception);
        }
    }

    public void onCancelled() {
        if (handler != null) {
            handler.notifyCancel();
        }
    }

    public void onFinished() {
        if (handler != null) {
            handler.notifyFinish();
        }
    }
}
