/*
 * Text view with the same click throttle as the button. It installs itself as the platform click
 * listener, disables clicks for 500 ms before forwarding each click to the caller's listener, and
 * dims to 0.6 alpha while pressed.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class NbTextView extends AppCompatTextView implements View.OnClickListener {

    public OnClickListener clickListener;

    public NbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * @description 防止重复点击
     */
    @Override
    public void onClick(View v) {
        // Until the posted runnable runs, the view is not clickable, so a second tap in that
        // window never reaches the caller's listener.
        setClickable(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setClickable(true);
            }
        }, 500);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Resetting alpha here covers the disabled window, so the view never stays dimmed.
        if (!isClickable()) {
            setAlpha(1);
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setAlpha(1);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(this);
        clickListener = l;
    }

    @Deprecated
    public void setSaveClickListener(OnClickListener l) {
        setOnClickListener(l);
    }
}
