// Stand-in for QMUI's QMUIKeyboardHelper: focuses the field and opens the soft keyboard after a delay.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class QMUIKeyboardHelper {
    private QMUIKeyboardHelper() {
    }

    public static void showKeyboard(final EditText editText, int delay) {
        if (editText == null) return;
        if (!editText.requestFocus()) return;
        Runnable show = () -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        };
        if (delay > 0) editText.postDelayed(show, delay);
        else show.run();
    }
}
