// Stand-in for Luban (top.zibin.luban): compresses an image the way Luban does (sample size from the longer
// side, JPEG at quality 60, or PNG when alpha is kept) into the app's cache dir, off the main thread,
// and reports on the main thread. Paths the filter rejects, and images under 100 KB, pass unchanged.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Luban {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final int IGNORE_SIZE_KB = 100;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private String path;
        private CompressionPredicate predicate;
        private OnCompressListener listener;
        private boolean focusAlpha;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            // Only the last path given is kept and compressed, unlike Luban, whose builder
            // collects every loaded path and compresses each in turn.
            this.path = path;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public void launch() {
            if (listener != null) handler.post(listener::onStart);
            EXECUTOR.execute(() -> {
                try {
                    File result = compress();
                    if (listener != null) handler.post(() -> listener.onSuccess(result));
                } catch (Exception e) {
                    if (listener != null) handler.post(() -> listener.onError(e));
                }
            });
        }

        private File compress() throws IOException {
            if (path == null) throw new IOException("no image to compress");
            File source = new File(path);
            if (!source.isFile()) throw new IOException("image not found: " + path);
            if ((predicate != null && !predicate.apply(path)) || source.length() <= IGNORE_SIZE_KB * 1024L) {
                return source;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            // The decoded bitmap is written as it is: this stub never reads the JPEG's EXIF
            // orientation, unlike Luban, which rotates JPEG images upright before compressing
            // them.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) throw new IOException("cannot decode: " + path);
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File out = new File(dir, System.currentTimeMillis() + (focusAlpha ? ".png" : ".jpg"));
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(focusAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        /** Luban's rule: halve by the longer side's 1280 px steps, keeping 1:1 to 1:2 images finer. */
        private static int sampleSize(int width, int height) {
            int shortSide = Math.min(width, height) % 2 == 1 ? Math.min(width, height) + 1 : Math.min(width, height);
            int longSide = Math.max(width, height) % 2 == 1 ? Math.max(width, height) + 1 : Math.max(width, height);
            float scale = (float) shortSide / longSide;
            if (scale <= 1 && scale > 0.5625) {
                if (longSide < 1664) return 1;
                if (longSide < 4990) return 2;
                if (longSide < 10240) return 4;
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            } else if (scale <= 0.5625 && scale > 0.5) {
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }
}
