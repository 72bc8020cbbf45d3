/*
 * Text view that shows realText while a finger is down and its masked form after release or
 * cancel, logging a debug tag on each. Unlike the drawable variant, it reacts to every touch even
 * when masking changes nothing. Its maskText recognizes only mobile and ID card numbers through
 * PhoneValidator.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import lib.frame.core.util.common.PhoneValidator;
import log.core.Logger2;

/**
 * 脱敏展示控件
 */
public class SafeTextView extends AppCompatTextView {

    public long lastDownTime = 0;
    public long lastUpTime = 0;
    /**
     * 真实文本内容
     */
    public String realText = "";

    public SafeTextView(Context context) {
        super(context);
    }

    public SafeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is consumed here without reaching super.dispatchTouchEvent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                // The down tag and the up tag both carry the masked form.
                Logger2.debug(this::downTrackTag);
                setText(this.realText);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up: it also records lastUpTime and restores the masked text.
            case MotionEvent.ACTION_UP:
                lastUpTime = System.currentTimeMillis();
                Logger2.debug(this::upTrackTag);
                setText(maskText(this.realText));
                // A hold over 500 ms resets both timestamps and clears the pressed state. For
                // example, down at 2000 and up at 2600 gives 600.
                if (lastUpTime - lastDownTime > 500) {
                    //长按事件结束后重置各标志位
                    lastDownTime = 0;
                    lastUpTime = 0;
                    this.setPressed(false);
                    return true;
                }
                break;
        }
        return true;
    }

    private Object downTrackTag() {
        return "dev-test:ACTION_DOWN" + maskText(realText);
    }

    private Object upTrackTag() {
        return "dev-test:ACTION_UP" + maskText(realText);
    }


    @Override
    public CharSequence getText() {
        return super.getText();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    /**
     * The first matching check wins; any other text is returned unchanged, so it shows in full
     * even after release.
     */
    public String maskText(String text) {
        if (PhoneValidator.isMobileNumber(text)) {
            return PhoneValidator.maskMobileNumber(text);
        } else if (PhoneValidator.isIdCardNumber(text)) {
            return PhoneValidator.maskIdCardNumber(text);
        }
        return text;
    }

    /**
     * Stores the value only; the shown text is replaced at the next touch.
     */
    public void setRealText(String realText) {
        this.realText = realText;
    }
}
