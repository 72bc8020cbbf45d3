/*
 * Tests that CaptureHelper opens one of two scan pages depending on its first flag and hands a
 * decoded code to the caller's callback. A generated QR image must decode back to its text, and
 * PageJumper routes and schemes must open pages or show a toast. setUp grants camera and image
 * permissions so permission checks pass. The idle helper drains tasks posted to the main looper.
 * Each getNextStartedActivity call removes the intent it returns, so the next call sees only later
 * starts.
 */
package com.quaralia.ui.component.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.quaralia.ui.component.scan.custom.CustomCaptureActivity;
import com.quaralia.ui.component.scan.middleware.CaptureHolderActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.PageJumper;
import app.widget.chooseperson.fragment.ChooseGroupFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan screens: CaptureHelper opens the scan pages by their routes, a scanned QR code
 * (made and read by zxing) reaches the caller; navigation: PageJumper routes and schemes;
 * choosing people: the group page is reached by its route with its type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAndRoutesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting these before any page opens keeps the scan pages from stopping at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanPageOpensByItsRouteAndHandsTheScannedCodeBack() throws Exception {
        List<String> codes = new ArrayList<>();
        // A true first flag picks CustomCaptureActivity. The callback returns Unit because it is a
        // Kotlin function type.
        CaptureHelper.INSTANCE.startScan(true, false, null, code -> { codes.add(code); return kotlin.Unit.INSTANCE; });
        Intent custom = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), custom.getComponent().getClassName());
        // leaving the custom page (the user backs out) ends that scan
        Robolectric.buildActivity(CustomCaptureActivity.class, custom).setup().destroy();

        // A false first flag opens the holder page, which waits for a scan result.
        CaptureHelper.INSTANCE.startScan(false, false, null, code -> { codes.add(code); return kotlin.Unit.INSTANCE; });
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureHolderActivity.class.getName(), opened.getComponent().getClassName());
        // setup runs create, start and resume, and idle then runs whatever those steps posted.
        Activity page = Robolectric.buildActivity(CaptureHolderActivity.class, opened).setup().get();
        idle();

        // the camera (a stand-in here) hands back what zxing reads from a real QR image
        HmsScan[] seen = ScanUtil.decodeWithBitmap(page, CaptureHelper.INSTANCE.generateQRCode("https://127.0.0.1/join?team=7", null), null);
        // onActivityResult is protected, so reflection with setAccessible is the way to call it
        // from the test.
        Method onResult = CaptureHolderActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        // The result intent carries the decoded HmsScan under ScanUtil.RESULT, just as a finished
        // scan activity would return it.
        onResult.invoke(page, 0x88, Activity.RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, seen[0]));
        // One entry only: the first scan's callback never fired when its page was destroyed.
        assertEquals(List.of("https://127.0.0.1/join?team=7"), codes);
        // After handing the code back, the holder page finishes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void qrCodesRoundTripAndEmptyContentGivesNoImage() {
        Bitmap qr = CaptureHelper.INSTANCE.generateQRCode("EMP-0042", null);
        // The image is 700 pixels wide when no size is given.
        assertEquals(700, qr.getWidth());
        assertEquals("EMP-0042", CaptureHelper.INSTANCE.decodeQRCodeFromBitmap(app, qr));
        // Empty content produces no bitmap at all, not a blank one.
        assertNull(CaptureHelper.INSTANCE.generateQRCode("", null));
    }

    @Test
    public void pageJumperOpensRoutesWithTheirParamsAndReportsAnUnknownScheme() {
        // Each map entry becomes a string extra on the started intent, as the type check below
        // shows.
        PageJumper.INSTANCE.routeToTarget(app, "/frame/scan", Map.of("type", "64"));
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureHolderActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("64", scan.getStringExtra("type"));

        PageJumper.INSTANCE.openSchemeWithParams("nosuchapp://open", Map.of("id", 3));
        // An unknown scheme shows the app-not-installed toast instead of throwing.
        assertEquals(app.getString(com.quaralia.app.R.string.wpl_warn_app_not_exist), ShadowToast.getTextOfLatestToast());

        Fragment groups = ChooseGroupFragment.newInstance(2);
        // newInstance keeps its type in the fragment's arguments under this key.
        assertEquals(2, groups.getArguments().getInt("choose_group_fragment_type"));
    }
}
