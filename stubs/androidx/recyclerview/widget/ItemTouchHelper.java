// Stand-in for AndroidX recyclerview: drag (and swipe) of a RecyclerView's items by touch. A drag
// starts on a long press (when the callback allows) or by startDrag; moving over another item asks
// the callback to move it there; lifting the finger ends it.
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    public static final int UP = 1, DOWN = 1 << 1, LEFT = 1 << 2, RIGHT = 1 << 3, START = LEFT << 2, END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0, ACTION_STATE_SWIPE = 1, ACTION_STATE_DRAG = 2;
    public static final int ANIMATION_TYPE_DRAG = 1 << 3;

    private final Callback callback;
    private RecyclerView recyclerView;
    private GestureDetector detector;
    private RecyclerView.ViewHolder selected;
    private float startX, startY, dX, dY;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView rv) {
        if (recyclerView == rv) return;
        if (recyclerView != null) {
            // The decoration is left on the old RecyclerView; AndroidX removes it too when
            // detaching.
            recyclerView.removeOnItemTouchListener(this);
        }
        recyclerView = rv;
        if (rv == null) return;
        rv.addItemDecoration(this);
        rv.addOnItemTouchListener(this);
        detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && callback.isLongPressDragEnabled()) startDrag(recyclerView.getChildViewHolder(child));
            }
        });
    }

    public void startDrag(RecyclerView.ViewHolder holder) {
        if ((callback.getMovementFlags(recyclerView, holder) >> (ACTION_STATE_DRAG * 8) & 0xff) == 0) return;
        dX = dY = 0;
        select(holder, ACTION_STATE_DRAG);
    }

    private void select(RecyclerView.ViewHolder holder, int actionState) {
        if (selected != null) {
            RecyclerView.ViewHolder old = selected;
            selected = null;
            // The duration is asked for and dropped, and the item snaps back at once; AndroidX
            // animates it back over that time before clearView.
            callback.getAnimationDuration(recyclerView, ANIMATION_TYPE_DRAG, 0, 0);
            callback.clearView(recyclerView, old);
        }
        selected = holder;
        callback.onSelectedChanged(holder, actionState);
        recyclerView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = e.getX();
            startY = e.getY();
        }
        return selected != null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
        if (selected == null) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int flags = callback.getMovementFlags(rv, selected) >> (ACTION_STATE_DRAG * 8);
                // START and END flags are not turned into LEFT or RIGHT by layout direction as
                // AndroidX does, so they allow no horizontal drag here.
                dX = (flags & (LEFT | RIGHT)) != 0 ? e.getX() - startX : 0;
                dY = (flags & (UP | DOWN)) != 0 ? e.getY() - startY : 0;
                View v = selected.itemView;
                View target = rv.findChildViewUnder(v.getLeft() + dX + v.getWidth() / 2f - rv.getScrollX(), v.getTop() + dY + v.getHeight() / 2f - rv.getScrollY());
                if (target != null && target != v) {
                    RecyclerView.ViewHolder t = rv.getChildViewHolder(target);
                    float oldLeft = v.getLeft(), oldTop = v.getTop();
                    // AndroidX first checks canDropOver and a move threshold, and calls onMoved
                    // after a true result; none of that happens here, and neither does autoscroll
                    // near the edges.
                    if (callback.onMove(rv, selected, t)) {
                        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
                        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
                        startX += v.getLeft() - oldLeft;
                        startY += v.getTop() - oldTop;
                        dX = (flags & (LEFT | RIGHT)) != 0 ? e.getX() - startX : 0;
                        dY = (flags & (UP | DOWN)) != 0 ? e.getY() - startY : 0;
                    }
                }
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dX = dY = 0;
                select(null, ACTION_STATE_IDLE);
                break;
            default:
                break;
        }
    }

    /**
     * AndroidX ends the drag when a parent disallows interception; here the drag goes on.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (selected != null) callback.onChildDraw(c, parent, selected, dX, dY, ACTION_STATE_DRAG, true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (selected != null) callback.onChildDrawOver(c, parent, selected, dX, dY, ACTION_STATE_DRAG, true);
    }

    public abstract static class Callback {
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags) | makeFlag(ACTION_STATE_SWIPE, swipeFlags) | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        public static int makeFlag(int actionState, int directions) {
            return directions << (actionState * 8);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        /**
         * onSwiped and isItemViewSwipeEnabled are never called in this stub, which has no swipe.
         */
        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
        }

        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            return animator == null ? 200 : animator.getMoveDuration();
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }

        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }
}
