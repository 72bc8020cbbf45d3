// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): base of the little drawings that show one action (a face outline with the moving part),
// over a frame-animation background (AnimationDrawable) that the help dialog starts and stops.
package com.junyufr.sdk.live.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

abstract class ActionGuideView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ActionGuideView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        paint.setColor(0xFF3D7EFF);
        AnimationDrawable frames = new AnimationDrawable();
        frames.addFrame(new ColorDrawable(0xFFFFFFFF), 500);
        frames.addFrame(new ColorDrawable(0xFFE3ECFF), 500);
        setBackground(frames);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        canvas.drawOval(cx - r * 0.75f, cy - r, cx + r * 0.75f, cy + r, paint);
        drawAction(canvas, cx, cy, r);
    }

    protected abstract void drawAction(Canvas canvas, float cx, float cy, float r);
}
