/*
 * Checks CalendarHelper.addCalendarEvent against an in-memory ContentProvider registered under the
 * calendar authority, which keeps each inserted row per table in a static map. The tests expect
 * the helper to find or create a calendar for its own account, insert the event into that
 * calendar, then add a reminder that points at the event. Afterward they read the map to check
 * each row. setUp clears the map and registers the provider again before every test, so row ids
 * restart at 1 and no test sees another's rows.
 */
package app.util;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** CalendarHelper adds a one-day event with an alert through the calendar provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarHelperTest {

    /** The device's calendar provider: rows kept per table (calendars, events, reminders). */
    public static class Calendars extends ContentProvider {
        /**
         * Keyed by the last path segment of the URI (calendars, events, reminders); static so the
         * tests can read it directly, which is why setUp must clear it.
         */
        public static final Map<String, List<ContentValues>> tables = new HashMap<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // A table's list is created on its first insert, so a table never written to stays
            // absent; the third test relies on that by expecting null for events.
            List<ContentValues> rows = tables.computeIfAbsent(uri.getLastPathSegment(), k -> new ArrayList<>());
            rows.add(values);
            // The new row's id is its 1-based position, so the first calendar gets id 1 and the
            // second gets id 2; any query parameters on the insert URI are dropped before the id
            // is appended.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
        }
        /**
         * The selection string is ignored: only the args are compared, a[0] as account name and
         * a[1] as account type, and ids are position plus 1, matching the ids that insert hands
         * out.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            List<ContentValues> rows = tables.get(uri.getLastPathSegment());
            // rows != null covers a table nothing has been inserted into yet, which gives an empty
            // cursor.
            for (int i = 0; rows != null && i < rows.size(); i++) {
                // a selection by account (name, type) keeps that account's rows only
                if (a == null || (a[0].equals(rows.get(i).getAsString(CalendarContract.Calendars.ACCOUNT_NAME))
                        && a[1].equals(rows.get(i).getAsString(CalendarContract.Calendars.ACCOUNT_TYPE)))) cursor.addRow(new Object[]{i + 1});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Calendars.tables.clear();
        // CalendarContract URIs use this authority, so the resolver routes the helper's inserts
        // and queries to Calendars.
        Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
    }

    @Test
    public void addsAOneDayEventWithAnAlertInItsOwnCalendar() {
        String result = CalendarHelper.addCalendarEvent(RuntimeEnvironment.getApplication(),
                "Meeting", "Room 2", 0, "2026-12-20");
        // An empty string is the success result; failures return a message instead, as the third
        // test shows.
        assertEquals("", result);
        assertEquals(CalendarHelper.accountName,
                Calendars.tables.get("calendars").get(0).getAsString(CalendarContract.Calendars.ACCOUNT_NAME));
        ContentValues event = Calendars.tables.get("events").get(0);
        assertEquals("Meeting", event.getAsString(CalendarContract.Events.TITLE));
        // Id 1 is the calendar the helper inserted itself, since this test starts with an empty
        // calendars table.
        assertEquals(1, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // 86400000 ms = 24 × 60 × 60 × 1000, so the event spans exactly one day.
        assertEquals(86400000L, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
        ContentValues reminder = Calendars.tables.get("reminders").get(0);
        // Event id 1 is what insert returned for the first events row, so the reminder is tied to
        // the event just made; 0 minutes puts the alert at the event's start.
        assertEquals(1L, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(0, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void aCalendarOfAnotherAccountIsLeftAndTheEventGoesToTheAppsOwn() {
        // A calendar of another account, inserted first so it takes id 1 and the account filter in
        // query must skip it.
        ContentValues other = new ContentValues();
        other.put(CalendarContract.Calendars.ACCOUNT_NAME, "user@example.com");
        other.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(CalendarHelper.calendarsUri), other);
        assertEquals("", CalendarHelper.addCalendarEvent(RuntimeEnvironment.getApplication(), "Meeting", "Room 2", 0, "2026-12-20"));
        // Two rows means the helper inserted its own calendar instead of reusing the other
        // account's, and the event goes to that new id 2.
        assertEquals(2, Calendars.tables.get("calendars").size());
        assertEquals(2, (int) Calendars.tables.get("events").get(0).getAsInteger(CalendarContract.Events.CALENDAR_ID));
    }

    @Test
    public void missingContextOrBadDateIsReportedAndAddsNoEvent() {
        // A null context and an unparseable date string each return a different message.
        assertEquals("数据异常", CalendarHelper.addCalendarEvent(null, "t", "d", 0, "2026-12-20"));
        assertEquals("添加系统日历失败，请稍后重试",
                CalendarHelper.addCalendarEvent(RuntimeEnvironment.getApplication(), "t", "d", 0, "20-12"));
        // events is still absent, so neither failing call reached an insert.
        assertEquals(null, Calendars.tables.get("events"));
    }
}
