// Stand-in for QMUI's QMUIPopup (1.x form): a PopupWindow shown above or below an anchor, with a dimmed window behind it.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class QMUIPopup {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_NONE = 2;

    private final Context context;
    private final PopupWindow window;
    private int preferredDirection;
    private int offsetYWhenBottom;
    private int animStyle;

    public QMUIPopup(Context context, int preferredDirection) {
        this.context = context;
        this.preferredDirection = preferredDirection;
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setContentView(View view) {
        window.setContentView(view);
    }

    public void setPositionOffsetYWhenBottom(int offset) {
        offsetYWhenBottom = offset;
    }

    /**
     * The style is stored but never handed to the window, so the popup shows without an animation.
     * QMUI applies the chosen style.
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        preferredDirection = direction;
    }

    /** Shows the popup below the anchor, or above it when the direction asks for the top. */
    public void show(View anchor) {
        View content = window.getContentView();
        if (content == null) return;
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The preferred side is used whatever room there is. QMUI's popup moves to the other side
        // when the preferred one does not fit.
        if (preferredDirection == DIRECTION_TOP) {
            window.showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight());
        } else {
            window.showAsDropDown(anchor, 0, offsetYWhenBottom);
        }
    }

    /** Dims the window behind the shown popup by the given amount (0..1). */
    public void dimBehind(float dim) {
        if (!window.isShowing() || window.getContentView() == null) return;
        View container = window.getContentView().getRootView();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = dim;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) wm.updateViewLayout(container, lp);
        }
    }

    public void dismiss() {
        window.dismiss();
    }
}
