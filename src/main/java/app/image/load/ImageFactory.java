package app.image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files into bitmaps, scaled down (by powers of two) to about the size asked for.
 */
public class ImageFactory {
    private static final ImageFactory INSTANCE = new ImageFactory();

    public static ImageFactory getInstance() {
        return INSTANCE;
    }

    /** The decoded bitmap, or null when the file is no image. A size of 0 keeps the full size. */
    public Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
