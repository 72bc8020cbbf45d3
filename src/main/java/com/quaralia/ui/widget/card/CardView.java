package com.quaralia.ui.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the portal's cards: a header row (title, a text button and an icon button on the
 * right) above the card's own content, which subclasses add below it.
 */
public class CardView extends LinearLayout {

    /** Height of the header row in dp. */
    private static final float HEADER_HEIGHT_DP = 44f;

    protected final LinearLayout headerView;
    protected final TextView titleView;
    protected final TextView rightButton;
    protected final ImageView rightIcon;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT_DP,
                getResources().getDisplayMetrics());
        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        headerView.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rightButton = new TextView(context);
        headerView.addView(rightButton);
        rightIcon = new ImageView(context);
        headerView.addView(rightIcon);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
    }

    public static float getHeaderHeight() {
        return HEADER_HEIGHT_DP;
    }

    /** Margins (px) around the card inside its container. */
    public void setCardMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        MarginLayoutParams margins = params instanceof MarginLayoutParams
                ? (MarginLayoutParams) params
                : new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margins.setMargins(left, top, right, bottom);
        setLayoutParams(margins);
    }

    public void setOnClickRightBtnListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setOnClickRightIvListener(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }
}
