/*
 * Copies each watermark field of an APImageMarkRequest onto the matching field of an engine
 * MarkRequest.
 */
package app.util;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;

import app.engine.model.request.MarkRequest;

/**
 * Copies the caller's watermark settings into the engine's mark request.
 */
public class MarkRequestHelper {

    public static void apply(MarkRequest req, APImageMarkRequest mark) {
        // With no watermark the request is left unchanged, keeping whatever mark fields it already
        // held.
        if (mark == null) {
            return;
        }
        req.markId = mark.getMarkId();
        req.markWidth = mark.getMarkWidth();
        req.markHeight = mark.getMarkHeight();
        req.paddingX = mark.getPaddingX();
        req.paddingY = mark.getPaddingY();
        req.position = mark.getPosition();
        req.transparency = mark.getTransparency();
        req.percent = mark.getPercent();
    }
}
