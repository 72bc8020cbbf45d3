/*
 * Puts a ViewPager's touch handling behind a flag: with canSlide false the pager neither
 * intercepts nor handles touches, so its children still get them, while setCurrentItem changes
 * pages either way.
 */
package com.quaralia.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off; setCurrentItem still changes pages.
 */
public class FrmViewPager extends ViewPager {
    private boolean canSlide = true;

    public FrmViewPager(Context context) {
        super(context);
    }

    public FrmViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With sliding off, the pager's own drag detection never runs.
        return canSlide && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSlide && super.onTouchEvent(ev);
    }
}
