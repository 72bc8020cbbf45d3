/*
 * Wraps the click listener: setOnClickListener registers this view itself and keeps the caller's
 * listener. Each click first turns off clicking for 500 ms, then passes the click on. onTouchEvent
 * dims the image to 0.6 alpha on press, but only while it is clickable.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The navigation bar's image button: dims while pressed and, like {@link NbTextView}, takes no
 * second tap within 500 ms.
 */
public class NbImageView extends ImageView implements View.OnClickListener {

    private OnClickListener clickListener;

    public NbImageView(Context context) {
        super(context);
    }

    public NbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // A view that is not clickable gets no click, so a second tap within 500 ms is dropped.
        setClickable(false);
        postDelayed(() -> setClickable(true), 500);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setAlpha(1);
                    break;
                default:
                    break;
            }
        } else {
            // A touch during the lock-out keeps full alpha instead of dimming.
            setAlpha(1);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Even a null listener registers this view and makes it clickable; the caller's listener
        // is then just skipped.
        super.setOnClickListener(this);
        clickListener = l;
    }
}
