// Stand-in for the Weex SDK (com.taobao.weex): how a page wants one image loaded.
package com.taobao.weex.common;

public class WXImageStrategy {
    public boolean isClipping;
    public boolean isSharpen;
    public int blurRadius;
    public String placeHolder;

    /** Told when the image has loaded or failed. */
    public interface ImageListener {
        void onImageFinish(String url, android.widget.ImageView imageView, boolean result, java.util.Map extra);
    }

    private ImageListener imageListener;

    public ImageListener getImageListener() {
        return imageListener;
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }
}
