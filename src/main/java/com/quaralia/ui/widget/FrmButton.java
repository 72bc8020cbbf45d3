/*
 * Button that throttles clicks. setOnClickListener registers the button itself as the platform
 * listener and keeps the caller's listener, so each click disables the button for 500 ms before
 * being forwarded, and touch feedback dims it while pressed.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class FrmButton extends AppCompatButton implements View.OnClickListener {

    public OnClickListener clickListener;

    public FrmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void enableClick() {
        setClickable(true);
    }

    /**
     * @description 防止重复点击
     */
    @Override
    public void onClick(View v) {
        // Disabling first means touches in the next 500 ms do not become clicks; the delayed post
        // restores clickability.
        setClickable(false);
        postDelayed(this::enableClick, 500);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the button is disabled, alpha is forced to 1 so it never stays dimmed; otherwise
        // alpha is 0.6 on down and 1 on up or cancel.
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
