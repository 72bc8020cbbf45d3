/*
 * Builds a horizontal login-method card in code: a 32dp icon, then a label that takes the
 * remaining width, all inside 16dp padding, with setBackgroundColor turned into a rounded fill.
 */
package com.quaralia.app.widget.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One way to verify a login: an icon and its name on a rounded, coloured card.
 */
public class OtherLoginWayItemView extends LinearLayout {
    private final ImageView ivIcon;
    private final TextView textView;
    /**
     * Kept from construction so the corner radius can be converted from dp later.
     */
    private final float density;

    public OtherLoginWayItemView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * density);
        setPadding(pad, pad, pad, pad);
        ivIcon = new ImageView(context);
        addView(ivIcon, new LayoutParams((int) (32 * density), (int) (32 * density)));
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setPadding(pad, 0, 0, 0);
        // Width 0 with weight 1 gives the label all the space left after the icon; the text size
        // of 16 is in sp.
        addView(textView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Replaces any background with an 8dp-radius fill; at density 2 the radius is 16 px.
     */
    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(8 * density);
        setBackground(bg);
    }
}
