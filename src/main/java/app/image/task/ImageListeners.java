/*
 * Holds a process-wide volatile reference to a SparseArray of load listeners; Listener declares
 * callbacks for when a request starts loading and for when a bitmap or drawable reaches its
 * target.
 */
package app.image.task;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.alipay.mobile.framework.MpaasClassInfo;

import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import app.image.task.target.ImageTarget;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageListeners {

    public static volatile SparseArray<Listener> listeners;

    /**
     * Returns the shared array itself, not a copy, and null until the field is assigned.
     */
    public static SparseArray<Listener> getListeners() {
        return listeners;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
    public interface Listener {
        void onLoadStart(ImageRequest request);

        void onBitmapLoaded(ImageTarget target, Bitmap bitmap);

        void onDrawableLoaded(ImageTarget target, Drawable drawable);
    }


}
