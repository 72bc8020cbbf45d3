// Stand-in for Material Components: Snackbar, a message view shown at the bottom of its parent
// for its duration.
package com.google.android.material.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike Material's Snackbar, shows and dismisses at once, with no queue, animation or swipe to
 * dismiss.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2, LENGTH_SHORT = -1, LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final FrameLayout view;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new FrameLayout(parent.getContext());
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        view.addView(message);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        // Takes the nearest ViewGroup, where Material seeks a CoordinatorLayout or the content
        // frame.
        View v = view;
        while (!(v instanceof ViewGroup) && v.getParent() instanceof View) v = (View) v.getParent();
        if (!(v instanceof ViewGroup)) throw new IllegalArgumentException("No suitable parent found from the given view.");
        return new Snackbar((ViewGroup) v, text, duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed(this::dismiss, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    public void dismiss() {
        if (view.getParent() == parent) parent.removeView(view);
    }
}
