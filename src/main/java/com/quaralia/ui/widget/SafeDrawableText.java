/*
 * Text view that shows a masked form of realText and reveals the full value only while a finger is
 * held on it. maskText chooses the masking by recognizing a mobile number, an ID card number or a
 * bank card number through PhoneValidator. It also offers the 500 ms click throttle and optional
 * press dimming used by the other widgets, plus helpers that place a single compound drawable on
 * one side.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import lib.frame.core.util.common.PhoneValidator;

public class SafeDrawableText extends AppCompatTextView implements View.OnClickListener {

    public OnClickListener clickListener;
    /**
     * When false, onTouchEvent skips the alpha feedback; setClickAnimation also makes the view
     * clickable.
     */
    public boolean clickAnimation = false;
    public long lastDownTime = 0;
    public long lastUpTime = 0;
    /**
     * 真实文本内容
     */
    public String realText = "";
    public LinearLayout.LayoutParams myLayoutParams;

    public SafeDrawableText(Context context) {
        super(context);
    }

    public SafeDrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeDrawableText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If realText is empty or masking leaves it unchanged, there is nothing to reveal and the
        // event is not consumed. Otherwise every event is consumed here without being passed to
        // super.dispatchTouchEvent.
        String maskedText = maskText(this.realText);
        if (TextUtils.isEmpty(this.realText) || TextUtils.equals(this.realText, maskedText)) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                // The full value shows only between down and the following up or cancel.
                setText(this.realText);
                break;
            case MotionEvent.ACTION_CANCEL:
                setText(maskedText);
                break;
            case MotionEvent.ACTION_UP:
                lastUpTime = System.currentTimeMillis();
                setText(maskedText);
                // A hold over 500 ms counts as a long press. For example, down at 1000 and up at
                // 1700 gives 700, so both timestamps reset and the pressed state clears.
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

    public LinearLayout.LayoutParams getMyLayoutParams() {
        return myLayoutParams;
    }

    @Override
    public void onClick(View v) {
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
        if (clickAnimation) {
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
        }
        return super.onTouchEvent(event);
    }

    /**
     * Checks run in order and the first match wins; text that matches none comes back unchanged.
     */
    public String maskText(String text) {
        if (PhoneValidator.isMobileNumber(text)) {
            return PhoneValidator.maskMobileNumber(text);
        } else if (PhoneValidator.isIdCardNumber(text)) {
            return PhoneValidator.maskIdCardNumber(text);
        } else if (PhoneValidator.isBankCardNumber(text)) {
            return PhoneValidator.maskBankCardNumber(text);
        }
        return text;
    }

    public void setCompoundDrawableById(int compoundDrawableId, int where, int width, int height) {
        // Ids of 0 or below are ignored.
        if (compoundDrawableId > 0) {
            setCompoundDrawableAt(ContextCompat.getDrawable(this.getContext(), compoundDrawableId), where, width, height);
        }
    }

    public void setClickAnimation(boolean clickAnimation) {
        this.clickAnimation = clickAnimation;
        this.setClickable(true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(this);
        clickListener = l;
    }

    /**
     * Stores the value only; the displayed text changes during touches.
     */
    public void setRealText(String realText) {
        this.realText = realText;
    }

    @Deprecated
    public void setSaveClickListener(OnClickListener l) {
        setOnClickListener(l);
    }

    public void setCompoundDrawableAt(Drawable compoundDrawable, int where, int width, int height) {
        // If width or height is -1, the drawable's minimum size is used instead.
        if (width != -1 && height != -1) {
            compoundDrawable.setBounds(0, 0, width, height);
        } else {
            compoundDrawable.setBounds(0, 0, compoundDrawable.getMinimumWidth(), compoundDrawable.getMinimumHeight());
        }
        // where selects the side: 1 is top, 2 left, 3 right and 4 bottom, and any other value sets
        // nothing. The other three sides are set to null, so only one compound drawable remains.
        if (where == 1) {
            this.setCompoundDrawables(null, compoundDrawable, null, null);
        } else if (where == 3) {
            this.setCompoundDrawables(null, null, compoundDrawable, null);
        } else if (where == 2) {
            this.setCompoundDrawables(compoundDrawable, null, null, null);
        } else if (where == 4) {
            this.setCompoundDrawables(null, null, null, compoundDrawable);
        }
    }
}
