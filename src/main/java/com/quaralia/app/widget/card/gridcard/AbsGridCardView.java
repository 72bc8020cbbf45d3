package com.quaralia.app.widget.card.gridcard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaralia.ui.widget.card.CardView;

/**
 * Base of the application grid cards: the card's header (its right button is the "more" view),
 * a thin line under it, and contentLayout, where a subclass puts its grid. Every constructor runs
 * init(context, attrs), which builds these and then calls initView(context) for the subclass.
 */
public abstract class AbsGridCardView extends CardView {

    /** The header's views that the grid cards use. */
    public class HeaderHolder {
        /** The header's right button: it opens the card's "more" entrance. */
        public final View moreView = rightButton;
    }

    public HeaderHolder headerHolder;
    public View headerLine;
    public FrameLayout contentLayout;

    public AbsGridCardView(Context context) {
        this(context, null);
    }

    public AbsGridCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AbsGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        headerHolder = new HeaderHolder();
        headerLine = new View(context);
        headerLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(headerLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        contentLayout = new FrameLayout(context);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(context);
    }

    /** Builds the subclass's views; headerHolder and contentLayout exist by then. */
    public void initView(Context context) {
    }

    /** Height (px) of the grid below the header. */
    @Override
    public void setCardContentHeight(int height) {
        contentLayout.getLayoutParams().height = height;
        contentLayout.requestLayout();
    }

    public void setHeaderLineVisible(boolean visible) {
        headerLine.setVisibility(visible ? VISIBLE : GONE);
    }
}
