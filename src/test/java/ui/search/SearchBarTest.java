/*
 * setUp inflates the search bar layout into a bare AppCompatActivity and wraps it in SearchBar.
 * Its listener logs each callback as a string into events, so each test asserts the exact
 * sequence. Time is moved by idling the main looper for given milliseconds, which runs the bar's
 * delayed search when it falls due.
 */
package ui.search;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.app.AppHost;
import com.quaralia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search bar: typed text is searched after the pause, ENTER at once; voice input goes to the speech plugin. */
@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {
    private final List<String> events = new ArrayList<>();
    private AppCompatActivity activity;
    private SearchBar bar;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.frm_searchbar, null);
        activity.setContentView(view);
        bar = new SearchBar(activity, view, new SearchModel.Listener() {
            public void onNbSearch(String keyword) { events.add("search:" + keyword); }
            public void onNbSearchClear() { events.add("clear"); }
            public void onClick(View v) { events.add("click"); }
        });
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /**
     * Advances simulated time on the main looper; no real time passes.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void onlyTheTextStandingAfterThePauseIsSearched() {
        bar.inputField.setText("a");
        idleFor(200);
        bar.inputField.setText("ab");
        // "ab" replaced "a" within 200 ms, and 200 ms after "ab" nothing has been searched yet.
        idleFor(200);
        assertEquals(List.of(), events);
        // At 600 ms after "ab" its search has run, and "a" never was, so the pause lies above 200
        // ms and at most 600 ms.
        idleFor(400);
        assertEquals(List.of("search:ab"), events);

        // Blank text counts as empty: three spaces give clear, not a search.
        bar.inputField.setText("   ");
        idleFor(600);
        assertEquals(List.of("search:ab", "clear"), events);
    }

    @Test
    public void enterSearchesAtOnceWithoutASecondDelayedSearch() {
        bar.inputField.setText("report");
        bar.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // 600 ms, past the pause, shows the text change did not queue a second search for the same
        // word.
        idleFor(600);
        assertEquals(List.of("search:report"), events);
        bar.clearButton.performClick();
        assertEquals("", bar.inputField.getText().toString());
    }

    @Test
    public void voiceInputWithoutAMicrophoneReportsTheSpeechError() throws Exception {
        // Granted first so that the failure comes from recording, not from a refused permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the launch loads the plugins, the speech plugin among them
        AppHost.launch();
        // With its tag set to 0, a click on this button is expected to start voice input, which
        // the assert checks through the speech error toast.
        bar.clearButton.setTag(0);
        bar.clearButton.performClick();
        idleFor(100);
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
    }
}
