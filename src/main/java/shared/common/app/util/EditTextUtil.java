/*
 * Holds a static helper that blocks text selection and its context menu on an input field, by
 * turning off long press and selectability and vetoing any selection action mode.
 */
package shared.common.app.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Helpers for input fields.
 */
public class EditTextUtil {

    /**
     * No selection, copy or paste menu on this field (for passwords).
     */
    public static void disableTextSelection(EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here cancels the action mode before it appears, so no copy, cut
                // or paste menu is shown for a selection.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }
}
