/*
 * Centered horizontal row used as a list footer: a rotating loading icon followed by a label.
 * Everything is built once in the constructor from the field values, with sizes given in dp and
 * converted by DensityUtil.dip2px.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

import app.common.device.DensityUtil;

/**
 * 底部加载提示文字条
 *
 */
public class ListFootLoadView extends LinearLayout {
    /**
     * Field initializers run after super() and before the rest of the constructor body, so these
     * defaults are in place when the constructor reads them. Changing them later does not alter
     * the views already built.
     */
    public int footHeight = 45;
    public int iconSize = 20;
    public int tintColor = Color.GRAY;
    public String message;

    public ListFootLoadView(Context context) {
        this(context, null);
    }

    public ListFootLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        message = context.getString(R.string.loading);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // AbsListView layout params let the row be added to a ListView as a footer; the height is
        // 45 dp by default.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(footHeight));
        setLayoutParams(layoutParams);

        ImageView icon = new ImageView(context);
        LayoutParams imgLayoutParams = new LayoutParams(DensityUtil.dip2px(iconSize), DensityUtil.dip2px(iconSize));
        icon.setLayoutParams(imgLayoutParams);
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.frm_loading_animation);
        icon.startAnimation(loadingAnimation);
        icon.setImageResource(R.mipmap.img_loading_footer);
        // Icon and label share tintColor, which is gray by default.
        icon.setColorFilter(tintColor);

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(tintColor);
        LayoutParams textLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label sits 10 dp to the right of the icon.
        textLayoutParams.setMargins(DensityUtil.dip2px(10.0F), 0, 0, 0);
        textView.setLayoutParams(textLayoutParams);
        textView.setText(message);
        addView(icon);
        addView(textView);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
