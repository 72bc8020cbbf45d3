/*
 * A fake media store replaces the platform one. Media is registered under the "media" authority
 * and returns one chosen newest row. Tests set that row, signal a change on an image URI, and idle
 * the main looper so observers react. The first test uses the real main page and counts
 * HelperDialog fragments to see how often the user was asked. The others register
 * ScreenshotObserver instances themselves and check three things: the permission path, the refusal
 * dialog, and which store an observer queries.
 */
package screenshot.manager;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.app.AppHost;
import com.quaralia.valvirio.features.main.WplMainActivity;

import app.dialog.HelperDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.common.device.PermissionHelper;
import screenshot.observer.ScreenshotObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screenshots: once the main page has started ScreenshotManager (its switch as the
 * platform serves it), its observers look at the newest image that the media store reports while
 * the app is in front, and hand a screenshot under ten seconds old to the app's listener once,
 * which asks in HelperDialog whether to send it to the help centre; a camera photo and an older
 * screenshot are not handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotManagerTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** The media store: its newest image is the row set here. */
    public static class Media extends ContentProvider {
        /**
         * The row every query returns, or an empty cursor while null; it is static, so each test
         * sets it before the notification that reads it.
         */
        static Object[] newest;
        /**
         * The last URI queried, query string included, so a test can tell which store an observer
         * read.
         */
        static Uri asked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked = uri;
            // MatrixCursor takes its columns from the observer's projection and rejects a row of
            // another length, so the observer must ask for exactly four columns in the order
            // imageAdded fills them.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (newest != null) cursor.addRow(newest);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Replaces the newest row and signals a change on the external image URI. Idling the main
     * looper then runs the onChange of observers built with a main-looper handler, and whatever
     * they post.
     */
    private static void imageAdded(String path, long takenAt) {
        Media.newest = new Object[]{path, takenAt, 300, 400};
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts HelperDialog fragments attached to the main page, which is how many times the user
     * has been asked so far.
     */
    private static long asked(WplMainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HelperDialog).count();
    }

    @Test
    public void aNewScreenshotOnTheMainPageAsksOnceToSendItToTheHelpCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the page opens, so the observers can read the store without a permission
        // request.
        shadowOf(app).grantPermissions(PermissionHelper.imagePermissions);
        Robolectric.setupContentProvider(Media.class, "media");
        WplMainActivity main = AppHost.open(WplMainActivity.class, AppHost.signIn("13800000000", "Demo@123"));

        long now = System.currentTimeMillis();
        imageAdded("/sdcard/DCIM/Camera/IMG_0001.jpg", now);
        // A camera path, though just taken, asks nothing.
        assertEquals(0L, asked(main));
        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_0001.png", now);
        // The same screenshot reported twice gives one dialog, not two.
        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_0001.png", now);
        assertEquals(1L, asked(main));

        // Taken 11000 ms ago, 1000 ms past the ten-second window, so the count stays at 1.
        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_0002.png", System.currentTimeMillis() - 11000);
        assertEquals(1L, asked(main));
    }

    /** Storage refused: the observer asks the registered IPermissionUIServiceProvider for its dialog. */
    @Test
    public void aRefusedPermissionShowsTheDialogThatLeadsToTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(PermissionHelper.imagePermissions);
        Robolectric.setupContentProvider(Media.class, "media");
        // An AppCompatActivity on top gives the observer a page through which to request the
        // permission.
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> shots = new ArrayList<>();
        // what ScreenshotManager.start registers (its one instance may have started in another test)
        app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ScreenshotObserver(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Handler(Looper.getMainLooper()), shots::add));

        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_0003.png", System.currentTimeMillis());
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // Answers the request made through the page so the flow goes on to its refusal dialog; the
        // shadow still reports the permission as denied.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("screenshot feedback"));
        // The positive button opens the app's details page in system settings, which the next
        // started activity's action shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shots.isEmpty());
    }

    /** A change while the top page is no AppCompatActivity asks nothing, and leaves the next change free to ask. */
    @Test
    public void aChangeUnderAPlainPageDoesNotStopTheNextOneAsking() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(PermissionHelper.imagePermissions);
        Robolectric.setupContentProvider(Media.class, "media");
        // A plain platform Activity becomes the top page for the first change.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ScreenshotObserver(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Handler(Looper.getMainLooper()), path -> { }));
        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_0004.png", System.currentTimeMillis());

        // Once an AppCompatActivity is on top, the next change must still request the permission,
        // so the first change left nothing pending.
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_0005.png", System.currentTimeMillis());
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertNotNull(asked);
        // answered, so that the app's one permission queue is free again
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The observer of the internal store, made before the external one as ScreenshotManager.start makes them, reads the internal store. */
    @Test
    public void theInternalObserverReadsTheInternalStore() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.imagePermissions);
        Robolectric.setupContentProvider(Media.class, "media");
        // A top page exists, and with the permission granted the observer can query without
        // asking.
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        Handler handler = new Handler(Looper.getMainLooper());
        app.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true,
                new ScreenshotObserver(app, MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler, path -> { }));
        // Constructed only, never registered, so it never reacts; it is here because building a
        // later observer must not change what the earlier one queries.
        new ScreenshotObserver(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler, path -> { });

        // Cleared so the assert sees only the query this notification causes.
        Media.asked = null;
        Media.newest = new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_0006.png", System.currentTimeMillis(), 300, 400};
        app.getContentResolver().notifyChange(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The query string is dropped before comparing, so only the store's base URI decides.
        assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI, Media.asked.buildUpon().clearQuery().build());
    }
}
