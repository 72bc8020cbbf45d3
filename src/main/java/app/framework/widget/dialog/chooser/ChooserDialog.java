/*
 * Shows a white vertical list of text items at the bottom of the window. setItems builds one
 * TextView per string. A click marks the dialog as selected, calls the item listener and
 * dismisses. The dismiss listener reports whether the dialog closed without a selection, and show
 * resets that mark so each showing starts unselected. Both listeners are read when they fire, so
 * they can be set any time before.
 */
package app.framework.widget.dialog.chooser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom list of choices. A click reports the item's position and its TextView and closes the
 * dialog; closing without a click tells the dismiss callback true.
 */
public class ChooserDialog extends Dialog {

    public interface ItemClickListener {
        void onItemClick(int position, android.view.View item);
    }

    public interface DismissCallback {
        void onDismiss(boolean isDismissWithoutSelection);
    }

    private final LinearLayout list;
    private ItemClickListener itemClickListener;
    private DismissCallback dismissCallback;
    /**
     * False from show until an item click; read only by the dismiss listener.
     */
    private boolean selected;

    public ChooserDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is added, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        // Fires on every dismissal: back, touch outside, or the dismiss call after a click.
        setOnDismissListener(d -> {
            if (dismissCallback != null) {
                dismissCallback.onDismiss(!selected);
            }
        });
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    public void setItems(String[] items) {
        // Clears earlier items, so repeated calls replace the list instead of adding to it.
        list.removeAllViews();
        // 16dp in pixels; for example, density 2 gives 32.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // A final copy of the loop index for the click lambda, so each item reports its own
            // array position.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setOnClickListener(v -> {
                // Set before dismiss, so the dismiss callback receives false for a click.
                selected = true;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v);
                }
                dismiss();
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void show() {
        // Reset here, so a dialog shown again after a pick reports a later plain dismissal as
        // true.
        selected = false;
        super.show();
    }
}
