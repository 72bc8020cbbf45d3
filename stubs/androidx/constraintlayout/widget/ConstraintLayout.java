// Stand-in for AndroidX constraintlayout: a ViewGroup that places each child by its constraints
// (edges tied to the parent's or a sibling's edges, centred with a bias when tied on both sides,
// 0dp filling the space between), read from the layout_constraint* attributes or set in code.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places children by following edge constraints one by one instead of AndroidX's constraint
 * solver. Guidelines, barriers, chains and dimension ratios have no effect here.
 */
public class ConstraintLayout extends ViewGroup {
    private int[] pos;
    private byte[] solving;
    private int maxHeight = Integer.MAX_VALUE;
    private int widthMode, heightMode;

    public ConstraintLayout(Context context) {
        this(context, null);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Caps the height this layout takes when its height is not fixed by the parent. */
    public void setMaxHeight(int value) {
        maxHeight = value;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int n = getChildCount();
        pos = new int[n * 4];
        solving = new byte[n * 2];
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        boolean fixedW = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY;
        boolean fixedH = MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY;
        widthMode = MeasureSpec.getMode(widthSpec);
        heightMode = MeasureSpec.getMode(heightSpec);
        if (!fixedW || !fixedH) {
            // a first pass with what is known gives the content's size, which then is the parent's
            solveAll(fixedW ? w : Math.max(w, 0), fixedH ? h : Math.max(h, 0), !fixedW, !fixedH);
            int maxR = 0, maxB = 0;
            for (int i = 0; i < n; i++) {
                View c = getChildAt(i);
                if (c.getVisibility() == GONE) continue;
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                maxR = Math.max(maxR, pos[i * 4 + 2] + lp.rightMargin);
                maxB = Math.max(maxB, pos[i * 4 + 3] + lp.bottomMargin);
            }
            if (!fixedW) w = resolveSize(maxR + getPaddingRight(), widthSpec);
            if (!fixedH) h = Math.min(resolveSize(maxB + getPaddingBottom(), heightSpec), maxHeight);
            solving = new byte[n * 2];
        }
        solveAll(w, h, false, false);
        setMeasuredDimension(w, h);
    }

    private void solveAll(int w, int h, boolean looseW, boolean looseH) {
        for (int i = 0; i < getChildCount(); i++) solve(i, true, w, looseW);
        for (int i = 0; i < getChildCount(); i++) solve(i, false, h, looseH);
    }

    /** Solves one axis of child i: its start and end edges go into pos. */
    private void solve(int i, boolean horizontal, int parentSize, boolean loose) {
        int k = i * 2 + (horizontal ? 0 : 1);
        if (solving[k] != 0) return;
        solving[k] = 1;
        View c = getChildAt(i);
        LayoutParams lp = (LayoutParams) c.getLayoutParams();
        lp.resolveLayoutDirection(getLayoutDirection());
        int padStart = horizontal ? getPaddingLeft() : getPaddingTop();
        int padEnd = parentSize - (horizontal ? getPaddingRight() : getPaddingBottom());
        int mStart = horizontal ? lp.leftMargin : lp.topMargin, mEnd = horizontal ? lp.rightMargin : lp.bottomMargin;
        // Start and end constraints fill the left and right slots even in a right-to-left layout,
        // where AndroidX mirrors them. Margins, resolved through resolveLayoutDirection, are
        // mirrored.
        Integer start = edge(horizontal ? first(lp.leftToLeft, lp.startToStart) : lp.topToTop, true, horizontal, padStart, padEnd, parentSize, loose);
        if (start == null) start = edge(horizontal ? first(lp.leftToRight, lp.startToEnd) : lp.topToBottom, false, horizontal, padStart, padEnd, parentSize, loose);
        Integer end = edge(horizontal ? first(lp.rightToRight, lp.endToEnd) : lp.bottomToBottom, false, horizontal, padStart, padEnd, parentSize, loose);
        if (end == null) end = edge(horizontal ? first(lp.rightToLeft, lp.endToStart) : lp.bottomToTop, true, horizontal, padStart, padEnd, parentSize, loose);
        if (loose && start != null && end != null && isParent(horizontal ? first(lp.rightToRight, lp.endToEnd) : lp.bottomToBottom)) end = null;
        int size = horizontal ? lp.width : lp.height;
        // while this layout wraps its content, a child may take at most the room the parent offers
        int looseMode = (horizontal ? widthMode : heightMode) == MeasureSpec.AT_MOST ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED;
        // a 0dp (match constraint) side that is not tied on both sides has no room to take
        boolean tied = horizontal
                ? first(first(lp.leftToLeft, lp.startToStart), first(lp.leftToRight, lp.startToEnd)) != LayoutParams.UNSET
                        && first(first(lp.rightToRight, lp.endToEnd), first(lp.rightToLeft, lp.endToStart)) != LayoutParams.UNSET
                : first(lp.topToTop, lp.topToBottom) != LayoutParams.UNSET && first(lp.bottomToBottom, lp.bottomToTop) != LayoutParams.UNSET;
        int spec;
        if (size == LayoutParams.MATCH_CONSTRAINT && !tied) {
            spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.MATCH_CONSTRAINT && start != null && end != null) {
            spec = MeasureSpec.makeMeasureSpec(Math.max(0, end - start - mStart - mEnd), MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.MATCH_PARENT || size == LayoutParams.MATCH_CONSTRAINT) {
            spec = MeasureSpec.makeMeasureSpec(Math.max(0, padEnd - padStart - mStart - mEnd), loose ? looseMode : MeasureSpec.EXACTLY);
        } else if (size >= 0) {
            spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else {
            spec = MeasureSpec.makeMeasureSpec(Math.max(0, padEnd - padStart - mStart - mEnd), loose ? looseMode : MeasureSpec.AT_MOST);
        }
        if (horizontal) {
            c.measure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            int width = pos[i * 4 + 2] - pos[i * 4];
            c.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), spec);
        }
        int measured = horizontal ? c.getMeasuredWidth() : c.getMeasuredHeight();
        int from;
        if (size == LayoutParams.MATCH_PARENT) {
            from = padStart + mStart;
        } else if (start != null && end != null) {
            float bias = horizontal ? lp.horizontalBias : lp.verticalBias;
            from = start + mStart + Math.round((end - mEnd - start - mStart - measured) * bias);
        } else if (end != null) {
            from = end - mEnd - measured;
        } else {
            from = (start != null ? start : padStart) + mStart;
        }
        // A gone child collapses to zero size but keeps its own margins in its position. In
        // AndroidX a gone widget's margins count as zero, and goneMargin values can replace the
        // margins tied to it.
        if (c.getVisibility() == GONE) measured = 0;
        pos[i * 4 + (horizontal ? 0 : 1)] = from;
        pos[i * 4 + (horizontal ? 2 : 3)] = from + measured;
    }

    private static int first(int a, int b) {
        return a != LayoutParams.UNSET ? a : b;
    }

    private boolean isParent(int target) {
        return target == LayoutParams.PARENT_ID || target == getId() && target != NO_ID;
    }

    /** The edge (start or end) of the target, or null when there is no target. */
    private Integer edge(int target, boolean startEdge, boolean horizontal, int padStart, int padEnd, int parentSize, boolean loose) {
        if (target == LayoutParams.UNSET) return null;
        if (isParent(target)) return startEdge ? Integer.valueOf(padStart) : (loose ? null : Integer.valueOf(padEnd));
        for (int j = 0; j < getChildCount(); j++) {
            if (getChildAt(j).getId() == target) {
                solve(j, horizontal, parentSize, loose);
                return pos[j * 4 + (horizontal ? 0 : 1) + (startEdge ? 0 : 2)];
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && pos != null && i * 4 + 3 < pos.length; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() != GONE) c.layout(pos[i * 4], pos[i * 4 + 1], pos[i * 4 + 2], pos[i * 4 + 3]);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public static final int PARENT_ID = 0, UNSET = -1, MATCH_CONSTRAINT = 0;

        public int leftToLeft = UNSET, leftToRight = UNSET, rightToLeft = UNSET, rightToRight = UNSET;
        public int topToTop = UNSET, topToBottom = UNSET, bottomToTop = UNSET, bottomToBottom = UNSET;
        public int startToStart = UNSET, startToEnd = UNSET, endToStart = UNSET, endToEnd = UNSET;
        public float horizontalBias = 0.5f, verticalBias = 0.5f;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (name == null || !name.startsWith("layout_constraint")) continue;
                if (name.endsWith("_bias")) {
                    float bias = attrs.getAttributeFloatValue(i, 0.5f);
                    if (name.contains("Horizontal")) horizontalBias = bias; else verticalBias = bias;
                    continue;
                }
                int id = attrs.getAttributeResourceValue(i, 0);
                int target = id != 0 ? id : attrs.getAttributeIntValue(i, PARENT_ID);
                switch (name.substring("layout_constraint".length())) {
                    case "Left_toLeftOf": leftToLeft = target; break;
                    case "Left_toRightOf": leftToRight = target; break;
                    case "Right_toLeftOf": rightToLeft = target; break;
                    case "Right_toRightOf": rightToRight = target; break;
                    case "Top_toTopOf": topToTop = target; break;
                    case "Top_toBottomOf": topToBottom = target; break;
                    case "Bottom_toTopOf": bottomToTop = target; break;
                    case "Bottom_toBottomOf": bottomToBottom = target; break;
                    case "Start_toStartOf": startToStart = target; break;
                    case "Start_toEndOf": startToEnd = target; break;
                    case "End_toStartOf": endToStart = target; break;
                    case "End_toEndOf": endToEnd = target; break;
                    // Baseline, circle and ratio constraints, chain styles and weights are dropped
                    // here, though AndroidX honours them.
                    default: break;
                }
            }
        }
    }
}
