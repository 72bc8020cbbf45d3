// Stand-in for AndroidX constraintlayout: a copy of the constraints of a ConstraintLayout's
// children, changed in code and applied back.
package androidx.constraintlayout.widget;

import android.view.View;
import java.util.HashMap;
import java.util.Map;

public class ConstraintSet {
    public static final int PARENT_ID = ConstraintLayout.LayoutParams.PARENT_ID, UNSET = ConstraintLayout.LayoutParams.UNSET;
    public static final int MATCH_CONSTRAINT = 0, WRAP_CONTENT = -2;
    public static final int LEFT = 1, RIGHT = 2, TOP = 3, BOTTOM = 4, BASELINE = 5, START = 6, END = 7;

    private final Map<Integer, ConstraintLayout.LayoutParams> constraints = new HashMap<>();
    private boolean forceId = true;

    /** With false, clone leaves out children without an id instead of failing. */
    public void setForceId(boolean forceId) {
        this.forceId = forceId;
    }

    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View c = layout.getChildAt(i);
            if (c.getId() == View.NO_ID) {
                if (forceId) throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");
                continue;
            }
            ConstraintLayout.LayoutParams src = (ConstraintLayout.LayoutParams) c.getLayoutParams();
            constraints.put(c.getId(), copy(src));
        }
    }

    /**
     * Apart from what the margin-params constructor takes, only the twelve side anchors and the
     * two biases are copied. The library also copies baseline, chain, ratio and visibility
     * settings.
     */
    private static ConstraintLayout.LayoutParams copy(ConstraintLayout.LayoutParams s) {
        ConstraintLayout.LayoutParams d = new ConstraintLayout.LayoutParams((android.view.ViewGroup.MarginLayoutParams) s);
        d.leftToLeft = s.leftToLeft; d.leftToRight = s.leftToRight; d.rightToLeft = s.rightToLeft; d.rightToRight = s.rightToRight;
        d.topToTop = s.topToTop; d.topToBottom = s.topToBottom; d.bottomToTop = s.bottomToTop; d.bottomToBottom = s.bottomToBottom;
        d.startToStart = s.startToStart; d.startToEnd = s.startToEnd; d.endToStart = s.endToStart; d.endToEnd = s.endToEnd;
        d.horizontalBias = s.horizontalBias; d.verticalBias = s.verticalBias;
        return d;
    }

    private ConstraintLayout.LayoutParams get(int id) {
        ConstraintLayout.LayoutParams p = constraints.get(id);
        if (p == null) constraints.put(id, p = new ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        return p;
    }

    public void connect(int startID, int startSide, int endID, int endSide) {
        connect(startID, startSide, endID, endSide, -1);
    }

    public void connect(int startID, int startSide, int endID, int endSide, int margin) {
        ConstraintLayout.LayoutParams p = get(startID);
        // End sides fall only into a start group or an end group, so LEFT to TOP gives leftToLeft
        // here, where the library throws IllegalArgumentException.
        boolean toStart = endSide == LEFT || endSide == TOP || endSide == START;
        switch (startSide) {
            case LEFT: p.leftToLeft = toStart ? endID : UNSET; p.leftToRight = toStart ? UNSET : endID; break;
            case RIGHT: p.rightToLeft = toStart ? endID : UNSET; p.rightToRight = toStart ? UNSET : endID; break;
            case TOP: p.topToTop = toStart ? endID : UNSET; p.topToBottom = toStart ? UNSET : endID; break;
            case BOTTOM: p.bottomToTop = toStart ? endID : UNSET; p.bottomToBottom = toStart ? UNSET : endID; break;
            case START: p.startToStart = toStart ? endID : UNSET; p.startToEnd = toStart ? UNSET : endID; break;
            case END: p.endToStart = toStart ? endID : UNSET; p.endToEnd = toStart ? UNSET : endID; break;
            default: throw new IllegalArgumentException("side " + startSide + " cannot be connected");
        }
        if (margin >= 0) setMargin(startID, startSide, margin);
    }

    public void clear(int viewId, int anchor) {
        ConstraintLayout.LayoutParams p = get(viewId);
        switch (anchor) {
            case LEFT: p.leftToLeft = p.leftToRight = UNSET; p.leftMargin = 0; break;
            case RIGHT: p.rightToLeft = p.rightToRight = UNSET; p.rightMargin = 0; break;
            case TOP: p.topToTop = p.topToBottom = UNSET; p.topMargin = 0; break;
            case BOTTOM: p.bottomToTop = p.bottomToBottom = UNSET; p.bottomMargin = 0; break;
            case START: p.startToStart = p.startToEnd = UNSET; p.setMarginStart(0); p.leftMargin = 0; break;
            case END: p.endToStart = p.endToEnd = UNSET; p.setMarginEnd(0); p.rightMargin = 0; break;
            default: break;
        }
    }

    public void setMargin(int viewId, int anchor, int value) {
        ConstraintLayout.LayoutParams p = get(viewId);
        switch (anchor) {
            // START margins land in leftMargin here; the library keeps a separate start margin.
            case LEFT: case START: p.leftMargin = value; break;
            case RIGHT: case END: p.rightMargin = value; break;
            case TOP: p.topMargin = value; break;
            case BOTTOM: p.bottomMargin = value; break;
            default: break;
        }
    }

    public void constrainHeight(int viewId, int height) {
        get(viewId).height = height;
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View c = layout.getChildAt(i);
            // Children without an id are skipped here even with forceId set, while the library's
            // applyTo throws for them in that case.
            ConstraintLayout.LayoutParams p = constraints.get(c.getId());
            if (p != null) c.setLayoutParams(copy(p));
        }
        layout.requestLayout();
    }
}
