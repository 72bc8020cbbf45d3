package lib.biz.android.phone.mobilecommon.multimedia.app.core.image.urlTask;

import app.image.task.ImageDownloadTask;
import app.image.task.handler.TaskHandler;
import app.image.urlTask.ImageAftsFallbackUrlTask;
import app.image.urlTask.ImageAftsUrlTask;
import app.image.urlTask.ImageAliUrlTask;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;

/**
 * Makes the url task of a route type: 7 the non-afts (blocked host) task, 8 the afts fallback
 * (direct download) task, every other type the afts task.
 */
public class UrlTaskFactory {
    private final int netType;
    private final ImageRequest request;
    private final TaskHandler handler;

    private UrlTaskFactory(int netType, ImageRequest request, TaskHandler handler) {
        this.netType = netType;
        this.request = request;
        this.handler = handler;
    }

    public static UrlTaskFactory create(int netType, ImageRequest request, TaskHandler handler) {
        return new UrlTaskFactory(netType, request, handler);
    }

    public ImageDownloadTask build() {
        switch (netType) {
            case 7:
                return new ImageAliUrlTask(request, handler.target);
            case 8:
                return new ImageAftsFallbackUrlTask(request, handler.target);
            default:
                return new ImageAftsUrlTask(request, handler.target);
        }
    }
}
