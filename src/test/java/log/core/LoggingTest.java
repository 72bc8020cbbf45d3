/*
 * Checks the logging chain: Logger2 hands lines to the Timber trees it planted, LogTree forwards
 * lines tagged EC or EC_page to LogBus's live value but not others, TruncatingTree shortens long
 * tags and drops empty messages, and FixedSizeMap drops its oldest key. Timber's trees are global,
 * so each test uproots them all afterwards.
 */
package log.core;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.log.LogBus;
import app.log.LogEntry;
import app.log.LogTree;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging: Logger2 → Timber trees; LogTree → LogBus; TruncatingTree; FixedSizeMap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingTest {

    @After
    public void uproot() {
        Timber.uprootAll();
    }

    @Test
    public void ecTaggedLinesReachLogBusOthersDoNot() throws Exception {
        Logger2.INSTANCE.plant(new LogTree());
        Logger2.info("EC_page", () -> "opened");
        assertEquals(new LogEntry(Log.INFO, "EC_page", "opened"), LogBus.INSTANCE.getLiveLogs().getValue());

        // The live value holds only the latest entry, so after the ignored line it must still be
        // the opened entry.
        Logger2.info("Other", () -> "ignored");
        assertEquals("opened", LogBus.INSTANCE.getLiveLogs().getValue().getMessage());

        // from a background thread the entry is posted to the main looper
        Thread t = new Thread(() -> Logger2.warn("EC", () -> "later"));
        t.start();
        // The background thread posts its entry, so the value changes only once the main looper is
        // idled.
        t.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LogEntry(Log.WARN, "EC", "later"), LogBus.INSTANCE.getLiveLogs().getValue());
    }

    @Test
    public void truncatingTreeShortensLongTagsDropsEmptyAndIsPlantedOnce() {
        ShadowLog.clear();
        Logger2.INSTANCE.plant(new TruncatingTree());
        Logger2.INSTANCE.plant(new TruncatingTree());
        // Planting a second TruncatingTree still leaves one tree in the forest.
        assertEquals(1, Timber.treeCount());

        // A 50-character tag: its first 20 and last 20 characters stay, and the 10 digits between
        // them become three dots.
        String tag = "A".repeat(20) + "0123456789" + "B".repeat(20);
        Logger2.debug(tag, () -> "text");
        Logger2.debug("short", () -> "");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The empty message is dropped, so only one log line is written.
        assertEquals(1, logs.size());
        assertEquals("A".repeat(20) + "..." + "B".repeat(20), logs.get(0).tag);
        assertTrue(logs.get(0).msg.contains("│ text"));

        Logger2.INSTANCE.setTruncatingEnabled(false);
        // Turning truncation off uproots the tree, and turning it on plants one again.
        assertEquals(0, Timber.treeCount());
        Logger2.INSTANCE.setTruncatingEnabled(true);
        assertTrue(Timber.forest().stream().anyMatch(t -> t instanceof TruncatingTree));
    }

    @Test
    public void fixedSizeMapEvictsTheEldest() {
        FixedSizeMap<String, Integer> map = new FixedSizeMap<>(2);
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        assertFalse(map.containsKey("a"));
        assertEquals(List.of("b", "c"), List.copyOf(map.keySet()));
    }
}
