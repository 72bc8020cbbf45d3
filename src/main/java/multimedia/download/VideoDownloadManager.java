package multimedia.download;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaVideoServiceProtocol;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.video.APVideoDownloadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoReq;
import com.alipay.xmedia.common.biz.thread.TaskService;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.cache.twoqueue.CacheManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloadBuilder;

/**
 * The one instance of the video service that MediaServiceRegistry registers. It keeps the video
 * downloads in course (by video id), their start times until reported, and the requests that
 * their callers cancelled; it downloads the full video into the disk cache.
 */
public enum VideoDownloadManager implements APMultimediaVideoServiceProtocol {
    INS;

    private final Map<String, DownloadRequest> downloads = new ConcurrentHashMap<>();
    private final Map<String, Long> unreported = new ConcurrentHashMap<>();
    private final Set<DownloadRequest> cancelled = ConcurrentHashMap.newKeySet();

    /** Marks a request as cancelled by its caller; its results are then reported as cancelled. */
    public void cancel(DownloadRequest request) {
        if (request != null) {
            cancelled.add(request);
        }
    }

    /** Whether the caller cancelled the request. */
    static boolean isCancelled(VideoDownloadManager manager, DownloadRequest request) {
        return request != null && manager.cancelled.contains(request);
    }

    /** The downloads in course, by video id. */
    static Map<String, DownloadRequest> getDownloads(VideoDownloadManager manager) {
        return manager.downloads;
    }

    /** The start times of the downloads not reported yet, by video id. */
    static Map<String, Long> getUnreported(VideoDownloadManager manager) {
        return manager.unreported;
    }

    /** How many video downloads are in course. */
    static Object getDownloadCount(VideoDownloadManager manager) {
        return manager.downloads.size();
    }

    /** A failure that never reached the network: a bad parameter on a request not forcing the video. */
    static boolean failedBeforeNetwork(VideoDownloadManager manager, boolean force, int code) {
        return !force && code == APImageRetMsg.RETCODE.PARAM_ERROR.ordinal();
    }

    /**
     * Downloads the full video (its id is its url) into the disk cache on the task pool; a
     * failure goes to the request's callback.
     */
    static void downloadFullVideo(VideoDownloadManager manager, APVideoReq req) {
        TaskService.INS.execute(() -> {
            String id = req.getVideoId();
            ImageRequest request = new ImageRequest(id, null, null, null);
            String path = CacheManager.getDiskCacheStore().genPathByKey(request.cacheKey.getKey());
            try {
                if (path == null) {
                    throw new java.io.IOException("no cache path for " + id);
                }
                if (!new File(path).exists()) {
                    NetDownloadBuilder.create(1, request, path).build().download();
                }
            } catch (Exception e) {
                APVideoDownloadCallback callback = req.getVideoDownloadCallback();
                if (callback != null) {
                    APVideoDownloadRsp rsp = new APVideoDownloadRsp();
                    rsp.setFullVideoId(id);
                    rsp.setRetCode(APImageRetMsg.RETCODE.DOWNLOAD_FAILED.value());
                    callback.onDownloadError(rsp);
                }
            } finally {
                manager.downloads.remove(id);
            }
        });
    }

    /**
     * Passes a video download's results on to the caller's callback, as cancelled (code 8) once
     * the caller cancelled the request.
     */
    public class VideoCallbackWrapper implements APVideoDownloadCallback {
        private final APVideoDownloadCallback callback;
        private final DownloadRequest request;

        public VideoCallbackWrapper(APVideoDownloadCallback callback, DownloadRequest request) {
            this.callback = callback;
            this.request = request;
        }

        @Override
        public void onThumbDownloadFinished(APVideoDownloadRsp rsp) {
            if (callback == null) {
                return;
            }
            if (cancelled.contains(request)) {
                rsp.setRetCode(8);
                callback.onDownloadError(rsp);
            } else {
                callback.onThumbDownloadFinished(rsp);
            }
        }

        @Override
        public void onDownloadError(APVideoDownloadRsp rsp) {
            if (callback != null) {
                callback.onDownloadError(rsp);
            }
        }
    }
}
