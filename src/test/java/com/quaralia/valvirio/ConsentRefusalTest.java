/*
 * Tests the splash consent dialog. The first refusal leaves the dialog showing with the refusal
 * button relabelled, and the second ends the process with status 0. The button is found by its
 * text through a depth-first walk of the dialog's view tree. System.exit is caught by a temporary
 * SecurityManager whose checkExit throws, and the previous manager is restored in a finally block.
 */
package com.quaralia.valvirio;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.valvirio.features.init.WplInitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refusing the splash's privacy consent — the first refusal shows why the app needs it and
 * asks again; the second ends the process. Boots AppApplication, so one method only.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentRefusalTest {

    @Test
    @SuppressWarnings("removal")
    public void refusingTheConsentTwiceEndsTheApp() {
        Robolectric.buildActivity(WplInitActivity.class).setup();
        // One second of looper time lets a delayed task show the consent dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        View refuse = find(consent.getWindow().getDecorView(), "不同意");
        assertNotNull(refuse);
        refuse.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("asked again", consent.isShowing());
        // The same button is relabelled, so the refuse reference is still valid for the second
        // click.
        assertEquals("不同意并退出", ((TextView) refuse).getText().toString());

        // the process's end, caught: the app calls exitProcess(0)
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check keeps the rest of the code running. Only the
            // exit is intercepted.
            @Override public void checkPermission(Permission perm) { }
            // Runtime.exit asks the security manager first, so throwing here stops the JVM from
            // exiting and records the status.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        String exited = null;
        try {
            refuse.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exited = e.getMessage();
        } finally {
            // Restoring the old manager keeps the interception from reaching later code in the
            // same JVM.
            System.setSecurityManager(before);
        }
        // exited stays null if no exit was attempted, so the assertion fails in that case.
        assertEquals("exit 0", exited);
    }

    private static View find(View view, String text) {
        // contentEquals needs an exact text match. A Button counts here because it is a TextView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // The first match in depth-first order wins. Null means no view in this subtree carries
        // the text.
        return null;
    }
}
