// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): the guide drawing of the action "Nod".
package com.junyufr.sdk.live.widget.views;

import android.content.Context;
import android.graphics.Canvas;

public class NodView extends ActionGuideView {
    public NodView(Context context) {
        super(context);
    }

    @Override
    protected void drawAction(Canvas canvas, float cx, float cy, float r) {
        canvas.drawLine(cx, cy - r * 1.2f, cx, cy - r * 0.9f, paint);
        canvas.drawLine(cx, cy + r * 0.9f, cx, cy + r * 1.2f, paint);
    }
}
