// Stand-in for QMUI's QMUISection: only the item model contract that diffing section lists rely on.
package com.qmuiteam.qmui.widget.section;

public final class QMUISection {
    private QMUISection() {
    }

    public interface Model<T> {
        T cloneForDiff();

        boolean isSameItem(T other);

        boolean isSameContent(T other);
    }
}
