/*
 * Small bold text label that overlays a badge on another view. Construction runs init, which sets
 * defaults and then does one of two things: with a target, it wraps the target in a new
 * FrameLayout holding both target and badge, with the badge hidden; without a target, it shows the
 * badge at once. show and hide toggle visibility and the shown flag, optionally starting a
 * caller-supplied animation. show also applies a background if none is set and rebuilds layout
 * params from badgePosition and the two margins, so the position and margin setters take effect
 * only on the next show.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.quaralia.ui.R;

public class BadgeView extends AppCompatTextView {
    /**
     * Shared by all instances and replaced on each init. It fades alpha from 0 to 1 over 200 ms
     * with deceleration, and fadeOutAnimation is the reverse with acceleration. Callers pass them
     * to showAnimated or hideAnimated.
     */
    public static Animation fadeInAnimation;
    public static Animation fadeOutAnimation;
    public Context context;
    public View target;
    /**
     * Chooses gravity and margins in updateLayout; only 1 to 5 are handled, and init sets 2.
     */
    public int badgePosition;
    public int horizontalMargin;
    public int verticalMargin;
    /**
     * Returned by isShown in place of the view's real visibility; showAnimated sets it, while
     * hideAnimated and init clear it.
     */
    public boolean shown;
    /**
     * Loaded lazily the first time showAnimated finds the view without a background, then reused.
     */
    public Drawable defaultBackground;
    public int tabIndex;
    public Drawable backgroundDrawable;

    public BadgeView(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    /**
     * Every shorter constructor ends here with a null target and tabIndex 0, so a badge built
     * without a target is shown immediately by init.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
        super(context, attrs, defStyle);
        this.init(context, target, tabIndex);
    }

    private Drawable getDefaultBackground() {
        this.backgroundDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.frm_badge_bg, null);
        return this.backgroundDrawable;
    }

    private Drawable getGreyBackground() {
        this.backgroundDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.frm_badge_grey_bg, null);
        return this.backgroundDrawable;
    }

    public void show() {
        this.showAnimated(false, null);
    }

    /**
     * The background is set only when none exists, so a color from setBadgeBackgroundColor or a
     * chosen resource survives later shows. A requested animation starts before the view becomes
     * visible, and anim must be non-null when animate is true.
     */
    public final void showAnimated(boolean animate, Animation anim) {
        if (this.getBackground() == null) {
            if (this.defaultBackground == null) {
                this.defaultBackground = this.getDefaultBackground();
            }

            this.setBackgroundDrawable(this.defaultBackground);
        }

        this.updateLayout();
        if (animate) {
            this.startAnimation(anim);
        }

        this.setVisibility(View.VISIBLE);
        this.shown = true;
    }

    public int getBadgePosition() {
        return this.badgePosition;
    }

    public int getHorizontalBadgeMargin() {
        return this.horizontalMargin;
    }

    public View getTarget() {
        return this.target;
    }

    public int getVerticalBadgeMargin() {
        return this.verticalMargin;
    }

    @Override
    public boolean isShown() {
        return this.shown;
    }

    /**
     * Builds new FrameLayout params on each call. Margins go only on the anchored sides: position
     * 1 uses left and top, 2 uses top and right, 3 uses left and bottom, 4 uses right and bottom,
     * and 5 uses none. For example, with init's defaults, position 2 puts a 5 dp margin on top and
     * right. Any other value keeps the default gravity and zero margins.
     */
    public final void updateLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        switch (this.badgePosition) {
            case 1:
                lp.gravity = 8388659;
                lp.setMargins(this.horizontalMargin, this.verticalMargin, 0, 0);
                break;
            case 2:
                lp.gravity = 8388661;
                lp.setMargins(0, this.verticalMargin, this.horizontalMargin, 0);
                break;
            case 3:
                lp.gravity = 8388691;
                lp.setMargins(this.horizontalMargin, 0, 0, this.verticalMargin);
                break;
            case 4:
                lp.gravity = 8388693;
                lp.setMargins(0, 0, this.horizontalMargin, this.verticalMargin);
                break;
            case 5:
                lp.gravity = 17;
                lp.setMargins(0, 0, 0, 0);
        }

        this.setLayoutParams(lp);
    }

    /**
     * Unless target is a TabWidget, it must already sit in a ViewGroup parent. For a TabWidget,
     * the container fills the tab child at tabIndex, which must be a ViewGroup, and that child
     * becomes the target. Otherwise the container takes the target's child index and original
     * layout params, and the target moves inside it.
     */
    public final void attachTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(this.context);
        if (target instanceof TabWidget) {
            target = ((TabWidget) target).getChildTabViewAt(this.tabIndex);
            this.target = target;
            ((ViewGroup) target).addView(container, new ViewGroup.LayoutParams(-1, -1));
            this.setVisibility(View.GONE);
            container.addView(this);
        } else {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            group.removeView(target);
            group.addView(container, index, lp);
            // The target is added before the badge so the badge is drawn over it.
            container.addView(target);
            this.setVisibility(View.GONE);
            container.addView(this);
            group.invalidate();
        }

    }

    public void setBadgeBackgroundColor(int color) {
        this.setBackgroundDrawable(this.createBadgeDrawable(color));
    }

    /**
     * Both margins take the same pixel value, which is applied at the next updateLayout.
     */
    public void setBadgeMargin(int margin) {
        this.horizontalMargin = margin;
        this.verticalMargin = margin;
    }

    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(1, dp, this.getResources().getDisplayMetrics());
    }

    /**
     * Each of the four corners takes an x and a y radius, hence eight equal values of 8 dp in
     * pixels; the null arguments give a solid shape with no inner cutout.
     */
    public final ShapeDrawable createBadgeDrawable(int backgroundColor) {
        int dp = this.dpToPx(8);
        float[] radius = new float[]{dp, dp, dp, dp, dp, dp, dp, dp};
        RoundRectShape rr = new RoundRectShape(radius, null, null);
        ShapeDrawable contentDrawable = new ShapeDrawable(rr);
        contentDrawable.getPaint().setColor(backgroundColor);
        return contentDrawable;
    }

    public void hide() {
        this.hideAnimated(false, null);
    }

    /**
     * The view is hidden before the animation starts, and anim must be non-null when animate is
     * true.
     */
    public final void hideAnimated(boolean animate, Animation anim) {
        this.setVisibility(View.GONE);
        if (animate) {
            this.startAnimation(anim);
        }

        this.shown = false;
    }

    /**
     * Fields are set before attachTo or show, since both read them: attachTo needs context and
     * tabIndex, and show needs badgePosition and the margins. Padding and both margins default to
     * 5 dp.
     */
    public final void init(Context context, View target, int tabIndex) {
        this.context = context;
        this.target = target;
        this.tabIndex = tabIndex;
        this.badgePosition = 2;
        this.horizontalMargin = this.verticalMargin = this.dpToPx(5);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = this.dpToPx(5);
        this.setPadding(paddingPixels, 0, paddingPixels, 0);
        this.setTextColor(-1);
        fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(200L);
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(200L);
        this.shown = false;
        if (this.target != null) {
            this.attachTo(this.target);
        } else {
            this.show();
        }

    }

    /**
     * Loads a new drawable on each call and, unlike showAnimated, does not cache it in
     * defaultBackground.
     */
    public void useDefaultBackground() {
        this.setBackgroundDrawable(this.getDefaultBackground());
    }

    public void useGreyBackground() {
        this.setBackgroundDrawable(this.getGreyBackground());
    }
}
