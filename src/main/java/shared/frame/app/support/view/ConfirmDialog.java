/*
 * A DialogFragment whose setters fill plain fields, and onCreateDialog reads them once to build
 * the dialog's views in code. The layout is vertical: an optional title, the content text, then a
 * row of buttons. Setters take effect only when called before the dialog is created. Every button
 * is made by button(), which wraps the caller's listener.
 */
package shared.frame.app.support.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A confirmation dialog: title, text, and a positive button with an optional cancel button.
 * A tap on either button closes the dialog, then runs that button's listener.
 */
public class ConfirmDialog extends DialogFragment {

    private CharSequence title;
    private CharSequence content;
    /**
     * Content text size in sp; 14 unless setContent(content, size) sets another.
     */
    private float contentSizeSp = 14f;
    private CharSequence positiveText;
    private CharSequence negativeText;
    /**
     * True by default, so a plain dialog has two buttons; false leaves only the positive button,
     * filling the row alone.
     */
    private boolean showCancelButton = true;
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setContent(CharSequence content, float textSizeSp) {
        this.content = content;
        this.contentSizeSp = textSizeSp;
    }

    public void setPositiveText(CharSequence text) {
        this.positiveText = text;
    }

    public void setNegativeText(CharSequence text) {
        this.negativeText = text;
    }

    public void setShowCancelButton(boolean show) {
        this.showCancelButton = show;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        this.negativeClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels for the current display; at density 3.0 this is 48 px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);
        // A null or empty title leaves the title view out entirely, so the content comes first.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(requireContext());
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        TextView contentView = new TextView(requireContext());
        contentView.setText(content);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSizeSp);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (showCancelButton) {
            // The cancel button comes first, left of the positive one. Both get width 0 with
            // weight 1, so they split the row evenly. Without custom text each falls back to the
            // platform's Cancel or OK string.
            buttons.addView(button(negativeText != null ? negativeText : getString(android.R.string.cancel),
                    negativeClickListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        buttons.addView(button(positiveText != null ? positiveText : getString(android.R.string.ok),
                positiveClickListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        dialog.setContentView(root);
        return dialog;
    }

    private Button button(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // Dismissing first means the listener runs after the close is requested, and it
            // receives the button as its view; a null listener makes the button a plain close
            // button.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return button;
    }
}
