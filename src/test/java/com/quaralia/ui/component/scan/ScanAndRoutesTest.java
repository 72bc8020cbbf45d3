package com.quaralia.ui.component.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.quaralia.pagerouter.core.template.IRouteRoot;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.component.scan.custom.CustomCaptureActivity;
import com.quaralia.ui.component.scan.middleware.CaptureHolderActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.AppContext;
import app.util2.PageJumper;
import app.widget.chooseperson.fragment.ChooseGroupFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan screens (ui job 4): CaptureHelper opens the scan page by its route, a picked photo's QR code
 * (made and read by zxing) reaches the caller; navigation (ui job 9): PageJumper routes and schemes;
 * choosing people (ui job 3): the group page is reached by its route with its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAndRoutesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        MMKV.initialize(app);
        AppContext.INSTANCE.init(app, false);
        PageRouter.init(app, new IRouteRoot[0], "ui", "valvirio");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customScanPageReturnsTheCodeOfAPickedPhoto() throws Exception {
        List<String> codes = new ArrayList<>();
        CaptureHelper.INSTANCE.startScan(true, false, null, code -> { codes.add(code); return kotlin.Unit.INSTANCE; });
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), opened.getComponent().getClassName());

        Bitmap qr = CaptureHelper.INSTANCE.generateQRCode("https://127.0.0.1/join?team=7", null);
        File photo = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity page = Robolectric.buildActivity(CustomCaptureActivity.class, opened).setup().get();
        idle();
        page.findViewById(com.quaralia.ui.R.id.iv_scan_gallery).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        System.out.println("DEBUG bitmap " + android.provider.MediaStore.Images.Media.getBitmap(app.getContentResolver(), Uri.fromFile(photo)));
        java.lang.reflect.Field f = CaptureHelper.class.getDeclaredField("globalCallback"); f.setAccessible(true); System.out.println("DEBUG cb " + f.get(null));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        System.out.println("DEBUG cb2 " + f.get(null) + " finishing=" + page.isFinishing() + " codes=" + codes);
        assertEquals(List.of("https://127.0.0.1/join?team=7"), codes);
    }

    @Test
    public void qrCodesRoundTripAndEmptyContentGivesNoImage() {
        Bitmap qr = CaptureHelper.INSTANCE.generateQRCode("EMP-0042", null);
        assertEquals(700, qr.getWidth());
        assertEquals("EMP-0042", CaptureHelper.INSTANCE.decodeQRCodeFromBitmap(app, qr));
        assertNull(CaptureHelper.INSTANCE.generateQRCode("", null));
    }

    @Test
    public void pageJumperOpensRoutesWithTheirParamsAndReportsAnUnknownScheme() {
        PageJumper.INSTANCE.routeToTarget(app, "/frame/scan", Map.of("type", "64"));
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureHolderActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("64", scan.getStringExtra("type"));

        PageJumper.INSTANCE.openSchemeWithParams("nosuchapp://open", Map.of("id", 3));
        assertEquals(app.getString(com.quaralia.app.R.string.wpl_warn_app_not_exist), ShadowToast.getTextOfLatestToast());

        Fragment groups = ChooseGroupFragment.newInstance(2);
        assertEquals(2, groups.getArguments().getInt("choose_group_fragment_type"));
    }
}
