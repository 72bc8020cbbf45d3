// Stand-in for AndroidX recyclerview: a list view that makes a ViewHolder for each of its adapter's
// items, binds it, and has its LayoutManager lay the item views out (in a line or a grid). Binding
// is redone after each adapter change, before the next layout; it scrolls by its own scroll offset.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike AndroidX, which creates and binds holders only for items in or near the visible area and
 * recycles those that scroll away, this stub binds a holder for every adapter item and keeps every
 * item view attached as a child.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0, VERTICAL = 1, NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1;

    private Adapter<?> adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator = new DefaultItemAnimator();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouch;
    final List<ViewHolder> holders = new ArrayList<>();
    private final SparseArray<List<ViewHolder>> pool = new SparseArray<>();
    private final State state = new State();
    private boolean dirty;
    private int contentExtent;
    private float lastTouch;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            dirty = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            bindPayload(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeMoved(int from, int to, int itemCount) {
            // the moved holder keeps its binding and goes to its new place, as a drag expects
            if (dirty || from < 0 || to < 0 || from >= holders.size() || to >= holders.size()) {
                onChanged();
                return;
            }
            holders.add(to, holders.remove(from));
            for (int i = 0; i < holders.size(); i++) holders.get(i).position = i;
            View v = holders.get(to).itemView;
            removeViewInLayout(v);
            addViewInLayout(v, to, v.getLayoutParams(), true);
            requestLayout();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder h : holders) recycle(h);
        holders.clear();
        pool.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        observer.onChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        if (layout != null) layout.recyclerView = this;
        observer.onChanged();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    /**
     * The flag is ignored here; AndroidX uses it to avoid re-measuring the RecyclerView itself
     * when only the adapter contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.remove(listener);
        if (activeTouch == listener) activeTouch = null;
    }

    public ViewHolder getChildViewHolder(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof LayoutParams) || ((LayoutParams) lp).holder == null) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        return ((LayoutParams) lp).holder;
    }

    public int getChildAdapterPosition(View child) {
        return getChildViewHolder(child).getAdapterPosition();
    }

    /**
     * Gives a holder for any position inside the adapter, since every item is bound here; AndroidX
     * gives null for an item that is not currently laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        bindIfDirty();
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            float left = c.getLeft() + c.getTranslationX() - getScrollX(), top = c.getTop() + c.getTranslationY() - getScrollY();
            if (x >= left && x <= left + c.getWidth() && y >= top && y <= top + c.getHeight()) return c;
        }
        return null;
    }

    public void scrollToPosition(int position) {
        bindIfDirty();
        if (position < 0 || position >= holders.size()) return;
        View v = holders.get(position).itemView;
        boolean vertical = layout == null || layout.orientation == VERTICAL;
        scrollBy(vertical ? 0 : v.getLeft() - getScrollX(), vertical ? v.getTop() - getScrollY() : 0);
    }

    /**
     * Jumps at once, with no animation, unlike AndroidX, which scrolls gradually through the
     * layout manager's smooth scroller.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    /**
     * Moves the view's own scroll offset with scrollTo, clamped between zero and the content
     * extent minus the viewport; AndroidX instead offsets the children, leaves getScrollX and
     * getScrollY at zero and ignores scrollTo.
     */
    @Override
    public void scrollBy(int x, int y) {
        boolean vertical = layout == null || layout.orientation == VERTICAL;
        int max = Math.max(0, contentExtent - (vertical ? getHeight() : getWidth()));
        int from = vertical ? getScrollY() : getScrollX();
        int to = Math.max(0, Math.min(max, from + (vertical ? y : x)));
        if (to == from) return;
        if (vertical) scrollTo(0, to); else scrollTo(to, 0);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (layout != null && layout.orientation != VERTICAL) return false;
        return direction < 0 ? getScrollY() > 0 : getScrollY() < contentExtent - getHeight();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (layout == null || layout.orientation != HORIZONTAL) return false;
        return direction < 0 ? getScrollX() > 0 : getScrollX() < contentExtent - getWidth();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    public int computeVerticalScrollRange() {
        return layout != null && layout.orientation == HORIZONTAL ? getHeight() : contentExtent;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        for (OnItemTouchListener l : new ArrayList<>(touchListeners)) {
            if (l.onInterceptTouchEvent(this, e)) {
                activeTouch = l;
                return true;
            }
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) lastTouch = position(e);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (activeTouch != null) {
            activeTouch.onTouchEvent(this, e);
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) activeTouch = null;
            return true;
        }
        float p = position(e);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int d = (int) (lastTouch - p);
            if (layout != null && layout.orientation == HORIZONTAL) scrollBy(d, 0); else scrollBy(0, d);
        }
        lastTouch = p;
        return true;
    }

    private float position(MotionEvent e) {
        return layout != null && layout.orientation == HORIZONTAL ? e.getX() : e.getY();
    }

    // ---- binding ------------------------------------------------------------------------------

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindIfDirty() {
        if (!dirty || adapter == null) return;
        dirty = false;
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        int count = adapter.getItemCount();
        for (int pos = 0; pos < count; pos++) {
            int type = adapter.getItemViewType(pos);
            ViewHolder h = null;
            if (pos < old.size() && old.get(pos).itemViewType == type) {
                h = old.set(pos, null);
            } else {
                List<ViewHolder> free = pool.get(type);
                if (free != null && !free.isEmpty()) h = free.remove(free.size() - 1);
            }
            if (h == null) {
                h = adapter.onCreateViewHolder(this, type);
                h.itemViewType = type;
            }
            h.position = pos;
            ((Adapter) adapter).onBindViewHolder(h, pos, Collections.emptyList());
            holders.add(h);
        }
        for (ViewHolder h : old) {
            if (h != null) recycle(h);
        }
        removeAllViewsInLayout();
        for (ViewHolder h : holders) {
            ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
            LayoutParams rlp = lp instanceof LayoutParams ? (LayoutParams) lp
                    : lp == null ? (LayoutParams) generateDefaultLayoutParams() : (LayoutParams) generateLayoutParams(lp);
            rlp.holder = h;
            if (h.itemView.getParent() instanceof ViewGroup) ((ViewGroup) h.itemView.getParent()).removeView(h.itemView);
            addViewInLayout(h.itemView, -1, rlp, true);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void recycle(ViewHolder h) {
        h.position = NO_POSITION;
        if (adapter != null) ((Adapter) adapter).onViewRecycled(h);
        List<ViewHolder> free = pool.get(h.itemViewType);
        if (free == null) pool.put(h.itemViewType, free = new ArrayList<>());
        free.add(h);
    }

    void bindPayload(int start, int count, Object payload) {
        if (dirty || adapter == null || start + count > holders.size()) {
            observer.onChanged();
            return;
        }
        for (int pos = start; pos < start + count; pos++) {
            @SuppressWarnings({"unchecked", "rawtypes"}) Adapter<ViewHolder> a = (Adapter) adapter;
            a.onBindViewHolder(holders.get(pos), pos, payload == null ? Collections.emptyList() : Collections.singletonList(payload));
        }
    }

    Rect offsetsOf(View child) {
        Rect all = new Rect(), one = new Rect();
        for (ItemDecoration d : decorations) {
            one.setEmpty();
            d.getItemOffsets(one, child, this, state);
            all.left += one.left;
            all.top += one.top;
            all.right += one.right;
            all.bottom += one.bottom;
        }
        return all;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        bindIfDirty();
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        layout.measure(this, widthSpec, heightSpec);
    }

    void measured(int width, int height, int extent) {
        contentExtent = extent;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        bindIfDirty();
        if (layout != null) layout.layout(this);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) d.onDraw(c, this, state);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration d : decorations) d.onDrawOver(c, this, state);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        boolean horizontal = layout != null && layout.orientation == HORIZONTAL;
        return new LayoutParams(horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    // ---- nested types -------------------------------------------------------------------------

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();
        private final List<RecyclerView> attached = new ArrayList<>();
        private boolean stableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public void setHasStableIds(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return stableIds;
        }

        public void onViewRecycled(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(positionStart, itemCount, payload);
        }

        /**
         * This and notifyItemRemoved act as a full data-set change here, so every item is rebound
         * at the next layout; AndroidX dispatches an insertion or removal for just that position,
         * which keeps the other holders bound and lets the item animator run.
         */
        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeMoved(fromPosition, toPosition, 1);
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int orientation = VERTICAL;

        abstract void measure(RecyclerView rv, int widthSpec, int heightSpec);

        abstract void layout(RecyclerView rv);

        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        public boolean canScrollVertically() {
            return orientation == VERTICAL;
        }

        public void scrollToPosition(int position) {
            if (recyclerView != null) recyclerView.scrollToPosition(position);
        }
    }

    public static class State {
        /**
         * Always 0 in this stub, whereas AndroidX reports the number of items the current layout
         * pass works with.
         */
        public int getItemCount() {
            return 0;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    /** Item changes are shown at once here; the durations are kept for those who ask. */
    public abstract static class ItemAnimator {
        private long addDuration = 120, removeDuration = 120, moveDuration = 250, changeDuration = 250;

        public long getAddDuration() { return addDuration; }
        public void setAddDuration(long d) { addDuration = d; }
        public long getRemoveDuration() { return removeDuration; }
        public void setRemoveDuration(long d) { removeDuration = d; }
        public long getMoveDuration() { return moveDuration; }
        public void setMoveDuration(long d) { moveDuration = d; }
        public void setChangeDuration(long d) { changeDuration = d; }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
