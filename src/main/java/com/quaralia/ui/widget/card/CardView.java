/*
 * Builds a vertical card with a fixed-height header row (left icon, weighted title button, right
 * text button, right icon), then the children that subclasses add, then a footer container that
 * starts GONE. The constructor creates every view. onViewAdded keeps the footer container as the
 * last child and applies any height set through setCardContentHeight to each added content child.
 * One GradientDrawable is the background, so the colour and corner-radius setters change the same
 * drawable. The two holder classes give callers the header and footer views.
 */
package com.quaralia.ui.widget.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

/**
 * Base of the portal's cards: a header row (title, a text button and an icon button on the
 * right) above the card's own content, which subclasses add below it, and a footer row (an
 * entrance: icon, title, "more" and arrow, or content put in its layout), hidden until shown.
 */
public class CardView extends LinearLayout {

    /** Height of the header row in dp. */
    private static final float HEADER_HEIGHT_DP = 44f;

    protected final LinearLayout headerView;
    protected final QMUIRoundButton titleView;
    protected final QMUIRoundButton rightButton;
    protected final ImageView rightIcon;
    protected final ImageView leftIcon;
    private final HeaderViewHolder headerViewHolder;
    private final FooterViewHolder footerViewHolder;
    /**
     * The colour and radius setters share this drawable, and the constructor sets it as the view
     * background, which is also the outline that clip-to-outline follows.
     */
    private final GradientDrawable background = new GradientDrawable();
    /**
     * A negative value means no fixed content height, and applyContentHeight then leaves children
     * alone; only setCardContentHeight changes it.
     */
    private int contentHeight = -1;

    /** The header's views: left icon and text, right text button and icon. */
    public class HeaderViewHolder {
        /**
         * These copy the outer fields at the moment the holder is created, so the holder has to be
         * built after those fields are assigned.
         */
        public final ImageView ivLeft1 = leftIcon;
        public final QMUIRoundButton qbtnLeft2 = titleView;
        public final QMUIRoundButton qbtnRight2 = rightButton;
        public final ImageView ivRight1 = rightIcon;

        public void setVisibility(int visibility) {
            headerView.setVisibility(visibility);
        }
    }

    /** The footer's views: the row, its icon, title, "more" text and arrow, and a layout for custom content. */
    public class FooterViewHolder {
        public final LinearLayout footerView;
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView moreView;
        public final ImageView arrowView;
        public final FrameLayout contentLayout;

        FooterViewHolder(Context context) {
            footerView = new LinearLayout(context);
            footerView.setOrientation(HORIZONTAL);
            footerView.setGravity(Gravity.CENTER_VERTICAL);
            iconView = new ImageView(context);
            footerView.addView(iconView);
            titleView = new QMUIRoundButton(context);
            // Width 0 with weight 1 lets the footer title take the room left after the icon, the
            // "more" text and the arrow.
            footerView.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            moreView = new TextView(context);
            footerView.addView(moreView);
            arrowView = new ImageView(context);
            footerView.addView(arrowView);
            contentLayout = new FrameLayout(context);
            // The card adds contentLayout, not footerView, and setVisibility acts on
            // contentLayout; starting GONE keeps the footer out of layout until a caller shows it.
            contentLayout.addView(footerView);
            contentLayout.setVisibility(GONE);
        }

        public void setVisibility(int visibility) {
            contentLayout.setVisibility(visibility);
        }
    }

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 44 dp to pixels for this screen, e.g. 132 px at density 3; the left icon below
        // is a square of half that, 66 px.
        int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT_DP,
                getResources().getDisplayMetrics());
        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        // Stays hidden until setHeadLeft1Icon gets a non-empty URL.
        leftIcon.setVisibility(GONE);
        headerView.addView(leftIcon, new LayoutParams(headerHeight / 2, headerHeight / 2));
        titleView = new QMUIRoundButton(context);
        headerView.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rightButton = new QMUIRoundButton(context);
        headerView.addView(rightButton);
        rightIcon = new ImageView(context);
        headerView.addView(rightIcon);
        // This addView already runs onViewAdded while footerViewHolder is still null, which is why
        // that method and applyContentHeight check it for null.
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // Built only now, after the four header views exist, because its fields copy them at
        // creation.
        headerViewHolder = new HeaderViewHolder();
        footerViewHolder = new FooterViewHolder(context);
        // The footer container goes in second; each child a subclass adds later moves it back to
        // the end.
        addView(footerViewHolder.contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        background.setColor(0xFFFFFFFF);
        setBackground(background);
    }

    public HeaderViewHolder getHeaderViewHolder() {
        return headerViewHolder;
    }

    public FooterViewHolder getFooterViewHolder() {
        return footerViewHolder;
    }

    public void setHeadLeft1Icon(String url) {
        loadIcon(leftIcon, url);
    }

    public void setHeadBtnLeft2Text(String text) {
        titleView.setText(text);
    }

    public void setHeadRight1Icon(String url) {
        loadIcon(rightIcon, url);
    }

    public void setHeadBtnRight2Text(String text) {
        rightButton.setText(text);
    }

    private void loadIcon(ImageView view, String url) {
        // A null or empty URL hides the icon and loads nothing; otherwise the icon is shown and
        // the delegate service loads the image into it.
        view.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            app.common.ServiceLocator.INSTANCE.getDelegateService().loadUrl(getContext(), view, url, null, null);
        }
    }

    /** Corner radius in dp, as text; empty or unparsable means square corners. */
    public void setCardRadius(String radiusDp) {
        // Stays 0 for null, empty or unparsable text; e.g. "8" gives 8 dp, which is 16 px at
        // density 2.
        float dp = 0f;
        try {
            if (!TextUtils.isEmpty(radiusDp)) dp = Float.parseFloat(radiusDp);
        } catch (NumberFormatException ignored) {
            // square corners
        }
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
        // Clipping happens only for a positive radius, so children are cut to the rounded
        // background; zero or a negative parsed value turns it off.
        setClipToOutline(dp > 0);
    }

    /** Corner radius in px. */
    public void setCardRadius(int radiusPx) {
        background.setCornerRadius(radiusPx);
        setClipToOutline(radiusPx > 0);
    }

    /** Corner radius in px; 0 means square corners. */

    public void setCardBackgroundColor(int color) {
        background.setColor(color);
    }

    /** Height (px) of the content below the header. */
    public void setCardContentHeight(int height) {
        // Stored first so that children added later also get it through onViewAdded; a negative
        // value stops applying heights but leaves the heights already set as they are.
        contentHeight = height;
        for (int i = 0; i < getChildCount(); i++) {
            applyContentHeight(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        applyContentHeight(child);
        // The footer stays the last row, below content that subclasses add.
        if (footerViewHolder != null && child != footerViewHolder.contentLayout) {
            View footer = footerViewHolder.contentLayout;
            detachViewFromParent(footer);
            attachViewToParent(footer, -1, footer.getLayoutParams());
        }
    }

    private void applyContentHeight(View child) {
        // Returns early when no height is set, for the header and the footer container, and for
        // children without layout params, so only subclass content is resized.
        if (contentHeight < 0 || child == headerView || (footerViewHolder != null && child == footerViewHolder.contentLayout)
                || child.getLayoutParams() == null) return;
        child.getLayoutParams().height = contentHeight;
        child.requestLayout();
    }

    public static float getHeaderHeight() {
        // Returns the value in dp, not pixels; callers must convert it with the display density.
        return HEADER_HEIGHT_DP;
    }

    /** Margins (px) around the card inside its container. */
    public void setCardMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Existing margin params are reused with their own width and height; any other params are
        // replaced by MATCH_PARENT width and WRAP_CONTENT height before the margins are set.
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
