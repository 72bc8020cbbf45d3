// Stand-in for Material Components: TabLayout, a row of text tabs of which one is selected; the
// listeners hear each selection, unselection and reselection.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;
    private ColorStateList textColors;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.parent = this;
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view = new TextView(getContext());
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setText(tab.text);
        if (textColors != null) tab.view.setTextColor(textColors);
        tab.view.setOnClickListener(v -> selectTab(tab));
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected == null) selectTab(tab);
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void selectTab(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            if (old != null) for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabReselected(tab);
            return;
        }
        if (old != null) {
            old.view.setSelected(false);
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabUnselected(old);
        }
        selected = tab;
        if (tab != null) {
            tab.view.setSelected(true);
            // Listeners are called here in the order they were added, while the library calls the
            // most recently added one first.
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabSelected(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A listener that is already registered is added again here and so hears each event twice.
        // The library ignores a listener it already holds.
        listeners.add(listener);
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        textColors = new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {selectedColor, normalColor});
        for (Tab t : tabs) t.view.setTextColor(textColors);
    }

    /** The indicator is not drawn here; the setting is taken and has no effect. */
    public void setTabIndicatorFullWidth(boolean fullWidth) {
    }

    /** Tabs show no ripple here; the setting is taken and has no effect. */
    public void setTabRippleColorResource(int colorRes) {
    }

    public static class Tab {
        TabLayout parent;
        TextView view;
        int position = -1;
        private CharSequence text;
        private View customView;

        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) view.setText(text);
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public View getCustomView() {
            return customView;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            // A tab that has not been added to a layout is silently ignored here, while the
            // library throws IllegalArgumentException.
            if (parent != null) parent.selectTab(this);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
