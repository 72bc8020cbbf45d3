/*
 * Shows a row of digit boxes over an invisible number field that takes the real input: the field's
 * text is transparent and has no cursor, so the digits appear only in the boxes. Each text change
 * copies the field's characters into the boxes one by one and then tells the listener whether the
 * code is full. The msg_code_length resource sets both the number of boxes and the field's length
 * limit.
 */
package com.quaralia.app.widget.verifycode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * Input of a verification code: one box per digit over a hidden field. The listener hears when
 * all digits are in, and when a digit is taken away again.
 */
public class VerifyCodeView extends FrameLayout {

    /**
     * Called from afterTextChanged whenever the text holds fewer digits than there are boxes, so
     * it also fires on the first digit typed and on a reset, not only on deletion.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private final EditText editText;
    private final TextView[] boxes;
    private InputCompleteListener listener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same length sizes the LengthFilter below, so the text can never hold more characters
        // than there are boxes; with 6, a seventh digit is dropped.
        int length = context.getResources().getInteger(R.integer.msg_code_length);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        boxes = new TextView[length];
        for (int i = 0; i < length; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            // The stroke is one dp wide, and the cast truncates it: a density of 2.75 gives a 2 px
            // border.
            border.setStroke((int) density, Color.GRAY);
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            // A width of 0 with weight 1 shares the row equally among the boxes; the 44 dp height
            // matches the field added below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        editText.setCursorVisible(false);
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        // The field is added after the row, so it lies on top of the boxes and gets the touches
        // that focus it.
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < boxes.length; i++) {
                    // Boxes past the end of the text are cleared, so deleting a digit empties the
                    // last filled box.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // The boxes are updated even when no listener is set.
                if (listener == null) {
                    return;
                }
                if (s.length() == boxes.length) {
                    listener.inputComplete();
                } else {
                    listener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /** the digits typed so far */
    public String getEditContent() {
        return editText.getText().toString();
    }

    public void resetContent() {
        // setText runs afterTextChanged, which clears every box and reports invalidContent.
        editText.setText("");
    }

    /** Puts [content] (null as empty) in the field and opens the keyboard on it. */
    public void resetContent(Context context, String content) {
        editText.setText(content == null ? "" : content);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
