// Stand-in for QMUI's QMUIRoundButton: a button drawn on a rounded background.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class QMUIRoundButton extends Button {
    public QMUIRoundButton(Context context) {
        this(context, null);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are not read for the background. QMUI reads fill, border and radius from
        // them; here the shape is always transparent with a large fixed radius.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(context.getResources().getDisplayMetrics().density * 100);
        background.setColor(0x00000000);
        setBackground(background);
    }

    private boolean changeAlphaWhenPress;

    /** Whether the button turns half transparent while pressed. */
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        this.changeAlphaWhenPress = changeAlphaWhenPress;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (changeAlphaWhenPress) {
            setAlpha(pressed ? 0.5f : 1f);
        }
    }
}
