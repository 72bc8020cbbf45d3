// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): the guide drawing of the action "Shake".
package com.junyufr.sdk.live.widget.views;

import android.content.Context;
import android.graphics.Canvas;

public class ShakeView extends ActionGuideView {
    public ShakeView(Context context) {
        super(context);
    }

    @Override
    protected void drawAction(Canvas canvas, float cx, float cy, float r) {
        canvas.drawLine(cx - r * 1.1f, cy, cx - r * 0.8f, cy, paint);
        canvas.drawLine(cx + r * 0.8f, cy, cx + r * 1.1f, cy, paint);
    }
}
