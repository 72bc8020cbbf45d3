/*
 * Draws a watermark image onto a source image and returns the result as JPEG bytes. The engine
 * owns a single MarkProcessor. addMark decodes both images from file paths, works out the mark's
 * size and place from the request, draws it with the requested opacity on a mutable copy of the
 * source, and compresses that copy. Decode failures come back as error codes rather than
 * exceptions, and each call carries a fresh random trace id.
 */
package app.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import app.engine.model.request.MarkRequest;
import app.engine.model.response.ImageResponse;

/**
 * The local image engine: its mark processor draws a watermark image onto a source image.
 */
public class ImageEngine {
    public static final int CODE_SOURCE_ERROR = 1;
    public static final int CODE_MARK_ERROR = 2;

    /** Corners of the mark: 1 top left, 2 top right, 3 bottom left, 4 (or any other) bottom right, 5 centre. */
    public static final int POS_TOP_LEFT = 1;
    public static final int POS_TOP_RIGHT = 2;
    public static final int POS_BOTTOM_LEFT = 3;
    public static final int POS_CENTER = 5;

    private final MarkProcessor markProcessor = new MarkProcessor();

    public MarkProcessor getMarkProcessor() {
        return markProcessor;
    }

    public static class MarkProcessor {

        /** The source with the mark drawn on, as JPEG bytes. */
        public ImageResponse addMark(MarkRequest req) {
            // Made before any decoding so error responses carry a trace id too.
            String traceId = UUID.randomUUID().toString();
            Bitmap src = req.path == null ? null : BitmapFactory.decodeFile(req.path);
            if (src == null) {
                return new ImageResponse(CODE_SOURCE_ERROR, null, traceId);
            }
            // markId is decoded as a file path, like the source.
            Bitmap mark = req.markId == null ? null : BitmapFactory.decodeFile(req.markId);
            if (mark == null) {
                return new ImageResponse(CODE_MARK_ERROR, null, traceId);
            }
            int w = req.markWidth > 0 ? req.markWidth : mark.getWidth();
            int h = req.markHeight > 0 ? req.markHeight : mark.getHeight();
            // Percent sets the mark's width from the source's width and scales the height by the
            // same ratio. For example, a 1000-pixel source at 20 gives pw 200, and a 100x50 mark
            // becomes 200x100.
            if (req.percent > 0) {
                int pw = src.getWidth() * req.percent / 100;
                h = Math.max(1, h * pw / Math.max(1, w));
                w = Math.max(1, pw);
            }
            int left;
            int top;
            switch (req.position) {
                case POS_TOP_LEFT:
                    left = req.paddingX;
                    top = req.paddingY;
                    break;
                case POS_TOP_RIGHT:
                    // A mark wider than the room left gives a negative left; the canvas clips
                    // whatever falls outside the source.
                    left = src.getWidth() - w - req.paddingX;
                    top = req.paddingY;
                    break;
                case POS_BOTTOM_LEFT:
                    left = req.paddingX;
                    top = src.getHeight() - h - req.paddingY;
                    break;
                case POS_CENTER:
                    left = (src.getWidth() - w) / 2;
                    top = (src.getHeight() - h) / 2;
                    break;
                default:
                    left = src.getWidth() - w - req.paddingX;
                    top = src.getHeight() - h - req.paddingY;
                    break;
            }
            // decodeFile gives an immutable bitmap and Canvas needs a mutable one, so the mark is
            // drawn on an ARGB_8888 copy.
            Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // Transparency is clamped to 0-100 and mapped to alpha 0-255 by integer math: 40 gives
            // 102, and 100 gives 255.
            paint.setAlpha(Math.max(0, Math.min(100, req.transparency)) * 255 / 100);
            new Canvas(out).drawBitmap(mark, null, new Rect(left, top, left + w, top + h), paint);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            return new ImageResponse(0, bytes.toByteArray(), traceId);
        }
    }
}
