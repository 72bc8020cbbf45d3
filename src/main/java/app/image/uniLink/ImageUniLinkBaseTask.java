package app.image.uniLink;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;

import app.image.task.BaseImageTask;
import app.image.task.ImageDownloadTask;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.image.urlTask.UrlTaskFactory;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;

/**
 * Picks the net task of one image load and puts it in its pool: plain urls go the non-afts way,
 * everything else the afts way.
 */
public class ImageUniLinkBaseTask extends BaseImageTask<Boolean> {

    public ImageUniLinkBaseTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
    }

    public ImageDownloadTask createTask() {
        return UrlTaskFactory.create(request.isNetImage() ? 7 : 2, request, handler).build();
    }

    /** The view wants the image cut to its size. */
    public boolean isCropRequired() {
        CutScaleType type = viewTarget.getCutScaleType();
        return type == CutScaleType.CENTER_CROP || type == CutScaleType.SMART_CROP;
    }

    @Override
    public Boolean call() {
        if (checkCancel()) {
            return false;
        }
        addNetTask(createTask());
        return true;
    }
}
