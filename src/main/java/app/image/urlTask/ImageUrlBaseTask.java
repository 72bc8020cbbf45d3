/*
 * Fetches one image file for a task and passes it to notifyFile. It uses the file at the
 * subclass's cache path if one is there, and otherwise downloads into that path. Subclasses supply
 * both the path and the downloader.
 */
package app.image.urlTask;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;

import java.io.File;

import app.image.task.ImageDownloadTask;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloader;

/**
 * An image task fed from an url: uses the cache file when there is one, else downloads into it,
 * then hands the file to the task handler.
 */
public abstract class ImageUrlBaseTask extends ImageDownloadTask<File> {
    /** Hears the download's progress. */
    public APImageDownLoadCallback listener;

    public ImageUrlBaseTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
        // The inherited callback doubles as the progress listener.
        listener = callback;
    }

    public abstract NetDownloader createNetDownloader(String savepath);

    public abstract String getCachePath();

    public boolean isAftsEnabled() {
        return false;
    }

    @Override
    protected File execute() {
        if (checkCancelled()) {
            return null;
        }
        File file = new File(getCachePath());
        // A file already at the path is used as it is, with no check of its content.
        if (!file.exists()) {
            try {
                file = createNetDownloader(file.getPath()).download();
            } catch (Exception e) {
                // A failed download reports DOWNLOAD_FAILED with the exception's message and hands
                // no file on.
                notifyError(APImageRetMsg.RETCODE.DOWNLOAD_FAILED, e.getMessage(), e);
                return null;
            }
        }
        // Checked again after the download, so a task cancelled in the meantime hands no file on.
        if (checkCancelled()) {
            return null;
        }
        notifyFile(file, request, viewTarget);
        return file;
    }
}
