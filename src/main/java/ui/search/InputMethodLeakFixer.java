/*
 * Clears, through reflection, a private view reference held by the platform input method manager
 * so that view can be garbage collected. The Field is looked up once and cached in a static shared
 * by all callers, and the static enabled flag turns the whole routine off.
 */
package ui.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {
    public static Field lastServedViewField;
    public static boolean enabled = true;
    // Clears the input method manager's reference to the last served view so that view can be released.
    public static void fixLeak(Context contextToFix) {
        if (!enabled) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) contextToFix.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        String[] fieldNameArray = new String[]{"mLastSrvView"};
        for (String fieldName : fieldNameArray) {
            try {
                if (lastServedViewField == null) {
                    // getDeclaredField searches only the runtime class itself, not its
                    // superclasses, and throws if the field is absent; the catch below absorbs
                    // that.
                    lastServedViewField = inputMethodManager.getClass().getDeclaredField(fieldName);
                }

                if (lastServedViewField == null) {
                    enabled = false;
                }

                if (lastServedViewField != null) {
                    lastServedViewField.setAccessible(true);
                    lastServedViewField.set(inputMethodManager, null);
                }
            } catch (Throwable t) {
                // Failures are printed and swallowed, so callers never see an exception from this
                // method.
                t.printStackTrace();
            }
        }
    }
}
