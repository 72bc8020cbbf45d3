package app.image.uniLink;

import java.io.File;

import app.cache.twoqueue.CacheManager;
import app.image.task.ImageDownloadTask;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;

/**
 * Serves an image from the local file or the disk cache when it can; otherwise sets up the net
 * task and puts it in its pool.
 */
public class ImageLinkBaseTask extends ImageUniLinkBaseTask {
    private ImageDownloadTask netTask;

    public ImageLinkBaseTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
    }

    public void setNetTask(ImageDownloadTask task) {
        netTask = task;
    }

    /** True when the image was served locally; else the net task is set. */
    public boolean startTask() {
        if (checkLocalFile()) {
            return true;
        }
        setNetTask(createTask());
        return false;
    }

    /** Serves the request's own local file, or its disk cache file, when one exists. */
    public boolean checkLocalFile() {
        File file = null;
        if (request.isLocalOnly()) {
            file = new File(request.path.startsWith("file:") ? android.net.Uri.parse(request.path).getPath() : request.path);
        } else {
            String cached = CacheManager.getDiskCacheStore().genPathByKey(request.cacheKey.getKey());
            if (cached != null && new File(cached).exists()) {
                file = new File(cached);
            }
        }
        if (file == null) {
            return false;
        }
        onFileReady(file, request, viewTarget);
        return true;
    }

    @Override
    public Boolean call() {
        if (checkCancel()) {
            return false;
        }
        if (!startTask() && netTask != null) {
            addNetTask(netTask);
        }
        return true;
    }
}
