// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): the round face frame with one progress arc per step and the current action's name.
package com.junyufr.sdk.live.widget.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FaceFrameView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxStep = 1;
    private int currentStep;
    private float progress;
    private String actionName = "";

    public FaceFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 4);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 18);
    }

    public void setMaxStep(int maxStep) {
        this.maxStep = Math.max(1, maxStep);
        invalidate();
    }

    public void setCurrentStepIndex(int step) {
        currentStep = step;
        progress = 0;
        invalidate();
    }

    public void setActionName(String name) {
        actionName = name == null ? "" : name;
        invalidate();
    }

    /** Moves this step's arc to the score (0..100). */
    public void setProgressWithAnimation(float score) {
        ValueAnimator animator = ValueAnimator.ofFloat(progress, Math.max(0, Math.min(100, score)));
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        float sweep = 360f / maxStep;
        for (int i = 0; i < maxStep; i++) {
            paint.setColor(i < currentStep ? 0xFF3D7EFF : 0xFFDDDDDD);
            canvas.drawArc(oval, -90 + i * sweep, sweep - 2, false, paint);
        }
        paint.setColor(0xFF3D7EFF);
        canvas.drawArc(oval, -90 + currentStep * sweep, (sweep - 2) * progress / 100f, false, paint);
        canvas.drawText(actionName, getWidth() / 2f, oval.bottom + textPaint.getTextSize() * 1.5f, textPaint);
    }
}
