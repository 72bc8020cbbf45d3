// Stand-in for Material Components: NavigationBarView, a bar with one item (icon and label) for
// each entry of its menu, the tapped (at first the first) one checked; tapping runs the item's action.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.CheckedTextView;
import com.android.internal.view.menu.MenuBuilder;

public abstract class NavigationBarView extends LinearLayout {
    public static final int LABEL_VISIBILITY_AUTO = -1, LABEL_VISIBILITY_SELECTED = 0, LABEL_VISIBILITY_LABELED = 1, LABEL_VISIBILITY_UNLABELED = 2;

    private final MenuBuilder menu;
    private int labelVisibilityMode = LABEL_VISIBILITY_AUTO;
    private ColorStateList itemTextColor, itemIconTintList, itemRippleColor;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        menu = new MenuBuilder(context);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    public void setLabelVisibilityMode(int mode) {
        labelVisibilityMode = mode;
        rebuild();
    }

    public int getLabelVisibilityMode() {
        return labelVisibilityMode;
    }

    public void setItemTextColor(ColorStateList color) {
        itemTextColor = color;
        rebuild();
    }

    public ColorStateList getItemTextColor() {
        return itemTextColor;
    }

    public void setItemIconTintList(ColorStateList tint) {
        itemIconTintList = tint;
        rebuild();
    }

    public ColorStateList getItemIconTintList() {
        return itemIconTintList;
    }

    public void setItemRippleColor(ColorStateList color) {
        itemRippleColor = color;
        rebuild();
    }

    public ColorStateList getItemRippleColor() {
        return itemRippleColor;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (getChildCount() != menu.size()) rebuild();
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Makes one item view for each menu item, in order. */
    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CheckedTextView v = new CheckedTextView(getContext());
            // Each rebuild checks the first item again. Changing a colour or the label mode after
            // a tap therefore moves the check back to the first item, whereas the library keeps
            // the selected item.
            v.setChecked(i == 0);
            v.setGravity(Gravity.CENTER);
            // Only LABEL_VISIBILITY_UNLABELED hides titles here. SELECTED and AUTO show every
            // label, while the library shows a SELECTED label only on the checked item.
            if (labelVisibilityMode != LABEL_VISIBILITY_UNLABELED) v.setText(item.getTitle());
            if (itemTextColor != null) v.setTextColor(itemTextColor);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                if (itemIconTintList != null) icon.setTintList(itemIconTintList);
                v.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            if (itemRippleColor != null) v.setBackground(new RippleDrawable(itemRippleColor, null, null));
            v.setOnClickListener(view -> {
                for (int j = 0; j < getChildCount(); j++) ((CheckedTextView) getChildAt(j)).setChecked(getChildAt(j) == view);
                menu.performItemAction(item, 0);
            });
            addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
