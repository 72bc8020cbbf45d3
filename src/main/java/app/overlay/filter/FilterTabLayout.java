package app.overlay.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs built from a {@link FilterState}: its items are the titles, startIndex the
 * tab width (dp, 0 shares the width), endIndex and total the text size (sp) of a normal and of
 * the current tab. A tap selects the tab and tells the {@link OnIndexChangedListener}; each tab
 * can show a red count after its title.
 */
public class FilterTabLayout extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#8A8F98");
    private static final int COLOR_CURRENT = Color.parseColor("#2E3034");

    private FilterState tabData;
    private int currentTab;
    private String[] redCounts = new String[0];
    private OnIndexChangedListener listener;

    public FilterTabLayout(Context context) {
        this(context, null);
    }

    public FilterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTabData(FilterState tabData) {
        this.tabData = tabData;
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the current tab data. */
    public void notifyDataSetChanged() {
        removeAllViews();
        if (tabData == null) {
            return;
        }
        for (int i = 0; i < tabData.getItems().size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                setCurrentTab(index);
                if (listener != null) {
                    listener.onIndexChanged(index);
                }
            });
            LayoutParams params = tabData.getStartIndex() > 0
                    ? new LayoutParams(dp(tabData.getStartIndex()), LayoutParams.MATCH_PARENT)
                    : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            addView(tab, params);
        }
        updateTabs();
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    /** Counts shown in red after each tab's title; an empty or "0" entry shows none. */
    public void setIsShowRedCricle(String[] counts) {
        redCounts = counts == null ? new String[0] : counts;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean current = i == currentTab;
            String title = tabData.getItems().get(i);
            String count = i < redCounts.length ? redCounts[i] : null;
            if (!TextUtils.isEmpty(count) && !"0".equals(count)) {
                title = title + " (" + count + ")";
            }
            tab.setText(title);
            tab.setTextColor(current ? COLOR_CURRENT : COLOR_NORMAL);
            tab.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            int size = current ? tabData.getTotal() : tabData.getEndIndex();
            if (size > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
