// Stand-in for AndroidX drawerlayout: a content view with drawers (children whose layout_gravity is
// start or end) that open over it, with a scrim behind an open drawer; listeners hear opens/closes.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends ViewGroup {
    public static final int LOCK_MODE_UNLOCKED = 0, LOCK_MODE_LOCKED_CLOSED = 1, LOCK_MODE_LOCKED_OPEN = 2;

    private final List<DrawerListener> listeners = new ArrayList<>();
    private int scrimColor = 0x99000000;
    private int lockMode = LOCK_MODE_UNLOCKED;
    private final java.util.Set<View> open = new java.util.HashSet<>();

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    private static int gravityOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int g = lp instanceof FrameLayout.LayoutParams ? ((FrameLayout.LayoutParams) lp).gravity : Gravity.NO_GRAVITY;
        return Gravity.getAbsoluteGravity(g, child.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findDrawer(int gravity) {
        int abs = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (gravityOf(getChildAt(i)) == abs) return getChildAt(i);
        }
        return null;
    }

    private static boolean isDrawer(View child) {
        int g = gravityOf(child);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }

    public void openDrawer(int gravity) {
        openDrawer(gravity, true);
    }

    /**
     * The animate flag is ignored here: the drawer opens at once with no slide, where AndroidX
     * animates it open when animate is true.
     */
    public void openDrawer(int gravity, boolean animate) {
        View drawer = findDrawer(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        setOpen(drawer, true);
    }

    public void closeDrawer(int gravity) {
        closeDrawer(gravity, true);
    }

    /**
     * As with opening, animate is ignored and the drawer closes at once, unlike AndroidX, which
     * can slide it shut.
     */
    public void closeDrawer(int gravity, boolean animate) {
        View drawer = findDrawer(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        setOpen(drawer, false);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) setOpen(getChildAt(i), false);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && open.contains(drawer);
    }

    private void setOpen(View drawer, boolean opening) {
        if (open.contains(drawer) == opening) return;
        if (opening) open.add(drawer); else open.remove(drawer);
        requestLayout();
        invalidate();
        // Listeners hear one onDrawerSlide at offset 1 or 0 and then opened or closed, all before
        // the call returns; AndroidX reports a run of offsets while the drawer moves and the open
        // or closed call only once it settles.
        for (DrawerListener l : new ArrayList<>(listeners)) {
            l.onDrawerSlide(drawer, opening ? 1f : 0f);
            if (opening) l.onDrawerOpened(drawer); else l.onDrawerClosed(drawer);
        }
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    /**
     * LOCK_MODE_LOCKED_OPEN only records the mode here and opens no drawer, whereas AndroidX opens
     * the drawers when locking them open.
     */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) closeDrawers();
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The size is taken whatever the spec mode is; AndroidX requires both specs to be EXACTLY
        // and throws IllegalArgumentException otherwise, outside edit mode.
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int cw = getChildMeasureSpec(widthSpec, lp.leftMargin + lp.rightMargin, lp.width);
            int ch = getChildMeasureSpec(heightSpec, lp.topMargin + lp.bottomMargin, lp.height);
            c.measure(cw, ch);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
            int g = gravityOf(c);
            boolean isOpen = open.contains(c);
            int left;
            if (g == Gravity.LEFT) left = isOpen ? 0 : -cw;
            else if (g == Gravity.RIGHT) left = isOpen ? w - cw : w;
            else left = lp.leftMargin;
            c.layout(left, lp.topMargin, left + cw, lp.topMargin + ch);
            if (isDrawer(c)) c.setVisibility(isOpen ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean r = super.drawChild(canvas, child, drawingTime);
        if (!isDrawer(child)) {
            // The scrim is painted at full scrimColor over the whole canvas after each content
            // child while any drawer is open; AndroidX scales its alpha by the slide offset and
            // draws it only beside the drawer.
            if (!open.isEmpty()) canvas.drawColor(scrimColor);
        }
        return r;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down touch outside an open drawer is taken here, so there is no edge swipe to
        // open a drawer and no drag to close one, as AndroidX allows.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN || lockMode == LOCK_MODE_LOCKED_OPEN) return false;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (open.contains(c)
                    && (ev.getX() < c.getLeft() || ev.getX() > c.getRight())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) closeDrawers();
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new FrameLayout.LayoutParams((MarginLayoutParams) p) : new FrameLayout.LayoutParams(p);
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public abstract static class SimpleDrawerListener implements DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    }
}
