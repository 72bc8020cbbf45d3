package com.quaralia.app.v820.widget.view.head;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * A round head picture: the user's photo, or, without one, the last characters of the name on a
 * coloured circle. A new picture can fade in.
 */
public class HeadImageView extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enableAnim = true;
    private String text;

    public HeadImageView(Context context) {
        this(context, null);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#2E6BE5"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** whether a new picture fades in */
    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    /** size of the name text, in px */
    public void setFontSize(int px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    /** the name shown when there is no photo; its last two characters are drawn */
    public void setText(String name, int circleColor) {
        text = name == null ? "" : (name.length() > 2 ? name.substring(name.length() - 2) : name);
        circlePaint.setColor(circleColor);
        setImageDrawable(null);
        invalidate();
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && enableAnim) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            startAnimation(fade);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null && text != null) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
        } else {
            super.onDraw(canvas);
        }
    }
}
