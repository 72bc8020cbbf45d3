/*
 * Drives DialogFactory's dialogs and a MessageDialog in a plain Activity. The test clicks views
 * found in their windows and idles the main looper so posted work runs, then checks what the
 * callbacks received and that the dialog closed. The last test inflates every binding class in the
 * binding source folder by reflection. It collects every failure, so one broken binding does not
 * hide others.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dialogs: the choices a DialogFactory dialog hands back; view bindings:
 * every app.ui.binding class finds its views in its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class UiDialogsTest {

    private Activity activity;

    @org.junit.Before
    public void setUp() {
        // A new activity is built for each test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Searches depth-first in pre-order, with the root itself checked first. It returns the first
     * view of the type, or null when there is none.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void multiSelectDialogHandsTheTappedAndDefaultPositionsToConfirm() {
        List<Set<Integer>> confirmed = new ArrayList<>();
        // Position 0 is the default selection. The callback keeps a copy of the chosen positions
        // and returns Unit because it implements a Kotlin function type from Java.
        MessageDialog dialog = DialogFactory.INSTANCE.createRecyclerDialog(activity, "Share to", Arrays.asList("Mail", "Chat", "Notes"),
                Arrays.asList(0), null, null, "OK", (d, adapter, chosen) -> { confirmed.add(new HashSet<>(chosen)); return kotlin.Unit.INSTANCE; },
                null, null);
        dialog.show();
        idle();
        RecyclerView list = first(dialog.getWindow().getDecorView(), RecyclerView.class);
        // Taps the third row, Notes. Child index 2 matches adapter position 2 because all three
        // rows are laid out.
        list.getChildAt(2).performClick();
        dialog.findViewById(R.id.tv_ec_dialog_positive).performClick();
        idle();
        // The confirm callback runs once with {0, 2}: the default 0 plus the tapped 2.
        assertEquals(Arrays.asList(new HashSet<>(Arrays.asList(0, 2))), confirmed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomMenuNamesTheTappedItemAndCloses() {
        List<Integer> tapped = new ArrayList<>();
        BottomMenuDialog menu = DialogFactory.INSTANCE.createBottomMenu(activity, Arrays.asList("Copy", "Forward"),
                (adapter, view, position) -> tapped.add(position), null);
        menu.show();
        idle();
        // Taps the second row, Forward. The callback gets position 1, and the menu closes.
        first(menu.getWindow().getDecorView(), RecyclerView.class).getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList(1), tapped);
        assertFalse(menu.isShowing());
    }

    @Test
    public void singleChoiceDialogRunsTheCallersCloseAction() {
        List<String> closed = new ArrayList<>();
        // The last argument is the close action, which runs when the close icon is clicked.
        SingleSelectDialog dialog = DialogFactory.INSTANCE.createSingleChoiceDialog(activity, Arrays.asList("All", "Todo"),
                null, v -> closed.add("closed"));
        dialog.show();
        idle();
        dialog.findViewById(com.quaralia.ec.R.id.iv_close).performClick();
        idle();
        assertEquals(Arrays.asList("closed"), closed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogKeepsItsButtonOffWhileTheFieldIsEmpty() {
        EditText input = new EditText(activity);
        // The dialog is never shown. bindInputWatcher alone ties the negative button's enabled
        // state to whether the field has text.
        MessageDialog dialog = new MessageDialog(activity).bindInputWatcher(input);
        View button = dialog.findViewById(R.id.tv_ec_dialog_negative);
        assertFalse(button.isEnabled());
        input.setText("new name");
        assertTrue(button.isEnabled());
        input.setText("");
        assertFalse(button.isEnabled());
    }

    @Test
    public void everyViewBindingFindsItsViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The relative path is resolved against the working directory, so the test must run from
        // the module directory. Otherwise dir.list() returns null and the loop throws.
        File dir = new File("src/main/java/app/ui/binding");
        List<String> failures = new ArrayList<>();
        for (String name : dir.list()) {
            // Each file name without ".java" is taken as a binding class name.
            Class<?> binding = Class.forName("app.ui.binding." + name.replace(".java", ""));
            try {
                // The static inflate method is called with no parent and without attaching.
                binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class).invoke(null, inflater, null, false);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Unwraps the chain of causes to the innermost one and reports it with its first
                // stack frame.
                Throwable root = e.getCause();
                while (root.getCause() != null) root = root.getCause();
                failures.add(name + ": " + root + " at " + root.getStackTrace()[0]);
            }
        }
        // Comparing with an empty list makes a failure print every broken binding.
        assertEquals(new ArrayList<String>(), failures);
    }
}
