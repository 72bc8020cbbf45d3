/*
 * Tests that SafeTextView shows its real text only during a press and masks it on release or
 * cancel, and how maskText treats strings of several lengths. It also checks that NbTextView
 * ignores a second tap until 500 ms of looper time has passed. The event helper builds touch
 * events at one point with the current uptime, and tap sends a down, an up, then drains the main
 * looper.
 */
package com.quaralia.ui.widget;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SafeTextView shows the real number only while pressed; NbTextView blocks a second click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeTextViewTest {

    private static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        // Both down time and event time are now. The point (1,1) lies inside the view, and meta
        // state is 0.
        return MotionEvent.obtain(now, now, action, 1, 1, 0);
    }

    @Test
    public void realTextShowsWhilePressedAndIsMaskedAfter() {
        SafeTextView view = new SafeTextView(RuntimeEnvironment.getApplication());
        view.setRealText("13812345678");
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
        assertEquals("13812345678", view.getText().toString());
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP));
        // An 11-digit number keeps its first three and last four digits: 13812345678 becomes
        // 138****5678.
        assertEquals("138****5678", view.getText().toString());
    }

    @Test
    public void aCancelledPressMasksTheTextAgain() {
        SafeTextView view = new SafeTextView(RuntimeEnvironment.getApplication());
        view.setRealText("13812345678");
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL));
        assertEquals("138****5678", view.getText().toString());
    }

    @Test
    public void idNumbersAreMaskedAndOtherTextIsLeft() {
        SafeTextView view = new SafeTextView(RuntimeEnvironment.getApplication());
        // An 18-character value keeps its first four and last four characters, with ten stars
        // between.
        assertEquals("3201**********123X", view.maskText("32010219900101123X"));
        // A 10-digit string and plain text come back unchanged.
        assertEquals("1381234567", view.maskText("1381234567"));
        assertEquals("hello", view.maskText("hello"));
    }

    @Test
    public void secondTapWithinHalfASecondIsBlocked() {
        // A real activity attaches the view to a window so its posted handler tasks run.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NbTextView view = new NbTextView(activity, null);
        activity.setContentView(view);
        AtomicInteger clicks = new AtomicInteger();
        view.setOnClickListener(v -> clicks.incrementAndGet());
        tap(view);
        tap(view);
        assertEquals(1, clicks.get());
        // While it is blocked the view reports not clickable, which is why the second tap added no
        // click.
        assertFalse(view.isClickable());

        // Advancing the looper clock by 500 ms runs the delayed task that makes the view clickable
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(view);
        assertEquals(2, clicks.get());
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP));
        // Android posts performClick after ACTION_UP, so without idling the listener would not
        // have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
