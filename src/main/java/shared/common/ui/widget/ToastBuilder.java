/*
 * Builds and shows a banner view inside an existing layout. The setters and attachTo() only store
 * settings, show() creates a LinearLayout from them and adds it to the chosen parent, and
 * dismiss() removes it again. The parent comes from a view group, an activity's decor view, or any
 * object with a public getActivity() method. The builder remembers only the banner added by its
 * latest show(), and the timed callback, a tap or the close button all remove it through
 * dismiss().
 */
package shared.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A banner shown over a page for a while: an icon, a text and an optional close button.
 */
public class ToastBuilder {
    private CharSequence text;
    private int textColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * A drawable resource id; 0, the default, shows no icon.
     */
    private int icon;
    /**
     * Only a FrameLayout parent honours any gravity; a RelativeLayout parent checks only for
     * Gravity.BOTTOM, and other parents ignore it.
     */
    private int gravity = Gravity.TOP;
    private long duration = 2000;
    private boolean cancelable;
    private boolean animated;
    private boolean showClose;
    private ViewGroup parent;
    private View banner;

    public ToastBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public ToastBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public ToastBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public ToastBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** milliseconds; 0 keeps the banner until it is closed */
    public ToastBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** a tap on the banner closes it */
    public ToastBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** the banner fades in */
    public ToastBuilder setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public ToastBuilder setShowClose(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    /**
     * Where the banner goes: a view group, or the window of an activity or of a page control that
     * has one.
     */
    public ToastBuilder attachTo(Object host) {
        // A view group is used as is; anything else is resolved to an activity's window.
        if (host instanceof ViewGroup) {
            parent = (ViewGroup) host;
            return this;
        }
        Activity activity = null;
        if (host instanceof Activity) {
            activity = (Activity) host;
        } else if (host != null) {
            // getMethod finds only public methods. So a host whose getActivity is missing, not
            // public, throws, or returns something other than an Activity leaves parent unchanged.
            // A null or unresolved host likewise keeps any parent set earlier.
            try {
                Method m = host.getClass().getMethod("getActivity");
                Object a = m.invoke(host);
                if (a instanceof Activity) {
                    activity = (Activity) a;
                }
            } catch (Exception ignored) {
            }
        }
        if (activity != null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        return this;
    }

    public ToastBuilder show() {
        // Without a parent, show() adds nothing and a later dismiss() has nothing to remove.
        if (parent == null) {
            return this;
        }
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp converted to pixels; at density 2.0 this is 24 px of padding, and the icon below
        // becomes 40 by 40 px.
        int pad = (int) (12 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(backgroundColor);
        if (icon != 0) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(icon);
            layout.addView(iv, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        }
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 lets the text take all the width left after the icon and the close
        // button.
        layout.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (showClose) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextColor(textColor);
            close.setOnClickListener(v -> dismiss());
            layout.addView(close);
        }
        if (cancelable) {
            layout.setOnClickListener(v -> dismiss());
        }
        ViewGroup.LayoutParams lp;
        if (parent instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Any gravity other than exactly Gravity.BOTTOM, for example Gravity.CENTER, aligns
            // the banner to the top.
            rl.addRule(gravity == Gravity.BOTTOM ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            lp = rl;
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        parent.addView(layout, lp);
        banner = layout;
        if (animated) {
            layout.setAlpha(0f);
            layout.animate().alpha(1f).setDuration(200).start();
        }
        if (duration > 0) {
            // The delay is posted on the banner view itself; a duration of 0 or below skips
            // auto-closing.
            layout.postDelayed(this::dismiss, duration);
        }
        return this;
    }

    public void dismiss() {
        // Checking the parent makes repeated calls harmless: a banner already removed is only
        // forgotten.
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
