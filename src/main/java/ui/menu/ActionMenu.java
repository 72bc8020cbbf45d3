/*
 * Builds a new bottom-anchored dialog on every show: a white vertical list with one full-width row
 * per item, then a cancel row. An item tap sets picked before it dismisses, so the single dismiss
 * listener can tell a pick from a cancel, back press or outside tap, which all arrive with picked
 * still false. Items are read when show builds the rows, while both listeners are read only at tap
 * or dismiss time, so setting a listener later still affects an open menu.
 */
package ui.menu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of actions that slides up from the bottom, with a cancel row; a tap on an action closes
 * the menu and reports the action's index.
 */
public class ActionMenu {

    public interface OnItemClickListener {
        void onItemClick(int which, android.view.View view);
    }

    /** The menu closed; [causedByUser] when it closed without an action (cancel or back). */
    public interface OnDismissListener {
        void onDismiss(boolean causedByUser);
    }

    private final Activity activity;
    private String[] items = new String[0];
    private OnItemClickListener listener;
    private OnDismissListener dismissListener;
    /**
     * Cleared at the start of every show and set only by an item tap, so each showing reports on
     * its own.
     */
    private boolean picked;

    public ActionMenu(Activity activity) {
        this.activity = activity;
    }

    public void setItems(String[] items) {
        // null becomes an empty array, so show then builds only the cancel row.
        this.items = items == null ? new String[0] : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        picked = false;
        final Dialog dialog = new Dialog(activity);
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(!picked);
            }
        });
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            final int which = i;
            TextView row = row(items[i]);
            row.setOnClickListener(v -> {
                // Set before dismissing so the dismiss listener reports onDismiss(false) for a
                // pick; the item listener runs after the dismiss call.
                picked = true;
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(which, v);
                }
            });
            list.addView(row);
        }
        TextView cancel = row(activity.getString(android.R.string.cancel));
        cancel.setOnClickListener(v -> dialog.dismiss());
        list.addView(cancel);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background drops the default dialog frame, so the white list spans
            // the full width at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView row(String text) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 52dp to pixels by screen density, for example 156px at density 3.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, activity.getResources().getDisplayMetrics());
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }
}
