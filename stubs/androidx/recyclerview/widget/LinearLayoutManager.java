// Stand-in for AndroidX recyclerview: lays a RecyclerView's item views out one after another,
// vertically or horizontally (GridLayoutManager puts several in each line).
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike AndroidX, which lays out only enough children to fill the visible area plus a little
 * more, this stub measures and places every child of the RecyclerView, so the extent it reports
 * covers the whole list.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL, VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is ignored here, whereas AndroidX lays the items out from the end when it is
     * true; the orientation is also taken unchecked, where AndroidX throws
     * IllegalArgumentException for anything but HORIZONTAL or VERTICAL.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    /**
     * Accepts any value, while AndroidX throws IllegalArgumentException for an orientation other
     * than HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (recyclerView != null) recyclerView.requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    int spanCount() {
        return 1;
    }

    int spanSize(int position) {
        return 1;
    }

    public int findFirstVisibleItemPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (vertical() ? c.getBottom() > recyclerView.getScrollY() : c.getRight() > recyclerView.getScrollX()) {
                return recyclerView.getChildViewHolder(c).getAdapterPosition();
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private boolean vertical() {
        return orientation == VERTICAL;
    }

    private static int childSpec(int lpSize, int avail, boolean hasAvail) {
        if (lpSize >= 0) return View.MeasureSpec.makeMeasureSpec(lpSize, View.MeasureSpec.EXACTLY);
        if (!hasAvail) return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return View.MeasureSpec.makeMeasureSpec(Math.max(0, avail),
                lpSize == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Measures (place == false) or places the items; gives {widest cross size, main extent}. */
    private int[] arrange(RecyclerView rv, int crossAvail, boolean hasCross, int mainAvail, boolean hasMain, boolean place) {
        boolean v = vertical();
        int padCross = v ? rv.getPaddingLeft() : rv.getPaddingTop();
        int padMain = v ? rv.getPaddingTop() : rv.getPaddingBottom();
        int spans = Math.max(1, spanCount());
        int lineStart = padMain, lineExtent = 0, span = 0, widest = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            int size = Math.min(spans, Math.max(1, spanSize(i)));
            if (span + size > spans) {
                lineStart += lineExtent;
                lineExtent = 0;
                span = 0;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) c.getLayoutParams();
            Rect d = rv.offsetsOf(c);
            int crossDeco = v ? d.left + d.right + lp.leftMargin + lp.rightMargin : d.top + d.bottom + lp.topMargin + lp.bottomMargin;
            int mainDeco = v ? d.top + d.bottom + lp.topMargin + lp.bottomMargin : d.left + d.right + lp.leftMargin + lp.rightMargin;
            int cell = hasCross ? crossAvail * size / spans : 0;
            int cellStart = hasCross ? crossAvail * span / spans : 0;
            if (!place) {
                int crossSpec = childSpec(v ? lp.width : lp.height, cell - crossDeco, hasCross);
                int mainSpec = childSpec(v ? lp.height : lp.width, mainAvail - mainDeco, hasMain && (v ? lp.height : lp.width) == ViewGroup.LayoutParams.MATCH_PARENT);
                if (v) c.measure(crossSpec, mainSpec); else c.measure(mainSpec, crossSpec);
            } else {
                int cross = padCross + cellStart + (v ? d.left + lp.leftMargin : d.top + lp.topMargin);
                int main = lineStart + (v ? d.top + lp.topMargin : d.left + lp.leftMargin);
                if (v) c.layout(cross, main, cross + c.getMeasuredWidth(), main + c.getMeasuredHeight());
                else c.layout(main, cross, main + c.getMeasuredWidth(), cross + c.getMeasuredHeight());
            }
            widest = Math.max(widest, (v ? c.getMeasuredWidth() : c.getMeasuredHeight()) + crossDeco);
            lineExtent = Math.max(lineExtent, (v ? c.getMeasuredHeight() : c.getMeasuredWidth()) + mainDeco);
            span += size;
        }
        return new int[] {widest * (hasCross ? 1 : spans), lineStart + lineExtent - padMain};
    }

    private static int resolve(int spec, int wanted) {
        int mode = View.MeasureSpec.getMode(spec), size = View.MeasureSpec.getSize(spec);
        return mode == View.MeasureSpec.EXACTLY ? size : mode == View.MeasureSpec.AT_MOST ? Math.min(size, wanted) : wanted;
    }

    @Override
    void measure(RecyclerView rv, int widthSpec, int heightSpec) {
        boolean v = vertical();
        int crossSpec = v ? widthSpec : heightSpec, mainSpec = v ? heightSpec : widthSpec;
        int padCross = v ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int padMain = v ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
        boolean hasCross = View.MeasureSpec.getMode(crossSpec) != View.MeasureSpec.UNSPECIFIED;
        boolean hasMain = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.EXACTLY;
        int[] r = arrange(rv, View.MeasureSpec.getSize(crossSpec) - padCross, hasCross, View.MeasureSpec.getSize(mainSpec) - padMain, hasMain, false);
        int cross = View.MeasureSpec.getMode(crossSpec) == View.MeasureSpec.AT_MOST && hasAnyMatch(rv, v)
                ? View.MeasureSpec.getSize(crossSpec) : resolve(crossSpec, r[0] + padCross);
        int main = resolve(mainSpec, r[1] + padMain);
        rv.measured(v ? cross : main, v ? main : cross, r[1] + padMain);
    }

    private static boolean hasAnyMatch(RecyclerView rv, boolean v) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup.LayoutParams lp = rv.getChildAt(i).getLayoutParams();
            if ((v ? lp.width : lp.height) == ViewGroup.LayoutParams.MATCH_PARENT) return true;
        }
        return false;
    }

    @Override
    void layout(RecyclerView rv) {
        boolean v = vertical();
        int cross = v ? rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight() : rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
        arrange(rv, cross, true, 0, false, true);
    }
}
