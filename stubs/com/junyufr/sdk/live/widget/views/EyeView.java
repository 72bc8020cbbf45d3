// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): the guide drawing of the action "Eye".
package com.junyufr.sdk.live.widget.views;

import android.content.Context;
import android.graphics.Canvas;

public class EyeView extends ActionGuideView {
    public EyeView(Context context) {
        super(context);
    }

    @Override
    protected void drawAction(Canvas canvas, float cx, float cy, float r) {
        canvas.drawLine(cx - r * 0.45f, cy - r * 0.2f, cx - r * 0.15f, cy - r * 0.2f, paint);
        canvas.drawLine(cx + r * 0.15f, cy - r * 0.2f, cx + r * 0.45f, cy - r * 0.2f, paint);
    }
}
