/*
 * Lays out a tip row in code: a 20dp icon, a text filling the middle, and a 24dp right icon that
 * stays GONE until an image is set. Only vertical 12dp padding is applied, so the row meets its
 * parent's sides.
 */
package com.quaralia.app.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of what the user can do instead: an icon, a tip and an optional button on the right.
 */
public class OtherLoginWayTipItemView extends LinearLayout {
    private final ImageView icon;
    private final TextView tipText;
    private final ImageView rightIcon;

    public OtherLoginWayTipItemView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        setPadding(0, pad, 0, pad);
        icon = new ImageView(context);
        addView(icon, new LayoutParams((int) (20 * density), (int) (20 * density)));
        tipText = new TextView(context);
        // The same 12dp on both sides separates the text from whichever icons are visible.
        tipText.setPadding(pad, 0, pad, 0);
        addView(tipText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rightIcon = new ImageView(context);
        // GONE takes no space, so without a right image the text stretches to the row's end.
        rightIcon.setVisibility(GONE);
        addView(rightIcon, new LayoutParams((int) (24 * density), (int) (24 * density)));
    }

    public void setTipText(CharSequence text) {
        tipText.setText(text);
    }

    public void setIconRes(int res) {
        icon.setImageResource(res);
    }

    /**
     * The text keeps its 12dp left padding after the icon is gone.
     */
    public void hideIcon() {
        icon.setVisibility(GONE);
    }

    public void setRightIconRes(int res) {
        rightIcon.setImageResource(res);
        rightIcon.setVisibility(VISIBLE);
    }

    /**
     * Does not show the icon; a GONE view takes no clicks until setRightIconRes makes it visible.
     */
    public void setRightIconClick(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }
}
