package com.quaralia.app.widget.card;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * A card of the portal shown large over the main page, with a title and a close button. The card
 * is lent to this view and goes back to its place on dismiss.
 */
public class BigCardView extends FrameLayout {
    private final TextView titleView;
    private final FrameLayout content;
    private View card;
    private ViewGroup cardParent;
    private int cardIndex;
    private ViewGroup.LayoutParams cardParams;

    public BigCardView(Context context) {
        this(context, null);
    }

    public BigCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        bar.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView close = new ImageView(context);
        close.setImageResource(R.mipmap.img_exit_nav_btn);
        close.setOnClickListener(v -> dismiss());
        bar.addView(close, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        column.addView(bar);
        content = new FrameLayout(context);
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** shows card large until dismissed */
    public void attachCard(View card) {
        dismiss();
        this.card = card;
        cardParent = (ViewGroup) card.getParent();
        if (cardParent != null) {
            cardIndex = cardParent.indexOfChild(card);
            cardParams = card.getLayoutParams();
            cardParent.removeView(card);
        }
        content.addView(card, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public boolean getShowing() {
        return getVisibility() == VISIBLE && card != null;
    }

    /** gives the card back to its place */
    public void dismiss() {
        if (card != null) {
            content.removeView(card);
            if (cardParent != null) {
                cardParent.addView(card, Math.min(cardIndex, cardParent.getChildCount()), cardParams);
            }
        }
        card = null;
        cardParent = null;
        titleView.setText("");
        setVisibility(GONE);
    }

    public void destroy() {
        dismiss();
    }
}
