// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): the guide drawing of the action "Mouth".
package com.junyufr.sdk.live.widget.views;

import android.content.Context;
import android.graphics.Canvas;

public class MouthView extends ActionGuideView {
    public MouthView(Context context) {
        super(context);
    }

    @Override
    protected void drawAction(Canvas canvas, float cx, float cy, float r) {
        canvas.drawOval(cx - r * 0.2f, cy + r * 0.3f, cx + r * 0.2f, cy + r * 0.6f, paint);
    }
}
