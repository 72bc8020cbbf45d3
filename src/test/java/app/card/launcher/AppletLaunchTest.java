package app.card.launcher;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.applet.AppletLauncher;
import app.applet.WebAppManager;
import app.storage.StoragePaths;
import app.storage2.MmkvStore;
import com.quaralia.app.AppHost;
import com.quaralia.ec.R;
import com.quaralia.ec.view.ECWebActivity;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch: AppletLauncher sends an h5:// page to ECWebActivity and an ecli:// link to the
 * IDE-debug dialog; AppLauncher asks mp/getmpdetail, downloads the package, checks its MD5, unzips
 * it, reads plugin.json and hands on the file:// index URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletLaunchTest {

    /** The backend and the device's id; the app (AppApplication) sets itself up. */
    public static Application initApp() {
        return AppHost.device();
    }

    @Before
    public void init() throws Exception {
        initApp();
    }

    /**
     * Shared helper: idleFor moves the main looper's clock forward 20 ms each pass so delayed
     * posts run, yield gives background threads a turn, and after 15 s without a value it fails
     * with a message.
     */
    public static <T> T await(Supplier<T> value) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (value.get() == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.yield();
        }
        assertNotNull("no answer in 15 s", value.get());
        return value.get();
    }

    private static Object launch(String appId) {
        AtomicReference<Object> result = new AtomicReference<>();
        // The launcher runs on an IO-dispatcher coroutine scope; its onError and launch callbacks
        // both write the same reference.
        new AppLauncher(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), appId, "", null)
                .setOnError(e -> { result.set(e); return Unit.INSTANCE; })
                .launch(false, false, false, url -> { result.set(url); return Unit.INSTANCE; });
        // Returns the index URL string on success or the Throwable on error.
        return await(result::get);
    }

    @Test
    public void aPackageIsDownloadedCheckedUnzippedAndItsIndexUrlHandedOn() throws Exception {
        Object url = launch("demoapplet");
        // The package is unzipped under the apps directory as app id, then version, then
        // index.html.
        String index = StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html";
        assertEquals("file://" + index, url);
        // The index's content shows the right version was unzipped, not only that a file exists.
        assertTrue(new String(Files.readAllBytes(new File(index).toPath()), StandardCharsets.UTF_8).contains("版本 1.0.0"));
        // The applet's config is kept in an MMKV store named after its app id.
        assertTrue(MmkvStore.Factory.create("demoapplet").getString("config").contains("\"version\":\"1.0.0\""));
    }

    @Test
    public void theAppletsDetailIsKeptInItsStore() {
        launch("demoapplet");
        assertEquals("demoapplet", MmkvStore.Factory.create("demoapplet").getString("appid"));
    }

    @Test
    public void anUnknownAppletReachesOnErrorWithTheServersText() {
        // An app id the backend does not know must end in onError rather than in a URL.
        Object r = launch("noapplet");
        assertTrue(r instanceof Throwable);
        // The exception's message is the server's own text, passed on unchanged.
        assertEquals("小程序不存在或已下架", ((Throwable) r).getMessage());
    }

    @Test
    public void anH5PageOpensECWebActivityForAResult() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppletLauncher(owner).setAppId("demoapplet").setPageUrl("h5://demoapplet").launch();
        ShadowActivity.IntentForResult started = shadowOf(owner).getNextStartedActivityForResult();
        // an ECWebActivity in a keep-alive task (ec_alive_enable as shipped)
        assertEquals(com.quaralia.ec.process.ECAliveA.class.getName(), started.intent.getComponent().getClassName());
        // The page is opened for a result with request code 5431.
        assertEquals(5431, started.requestCode);
        assertEquals("h5://demoapplet", started.intent.getStringExtra("pageUrl"));
        assertEquals("demoapplet", started.intent.getStringExtra("appId"));
    }

    @Test
    public void anEcliLinkAsksToEnterDebugModeAndNoPageOpens() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The link carries the IDE id in its ideid query parameter.
        new AppletLauncher(owner).setPageUrl("ecli://127.0.0.1:9?ideid=ide42").launch();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tv_ec_dialog_message);
        // The dialog's message must mention the IDE id from the link.
        assertTrue(message.getText().toString().contains("ide42"));
        // The dialog is all that happens: no activity is started.
        assertEquals(null, shadowOf(owner).getNextStartedActivity());
    }

    @Test
    public void h5UrlsAreParsedByKind() {
        // Models are checked through their toString, which lists fields as name=value; the .weex
        // suffix gives the weex mode.
        assertTrue(WebAppManager.INSTANCE.parseUrlModel("h5://card1.weex/list?a=1").toString()
                .contains("mode=ECMiniURLModelTypeWeex"));
        String local = WebAppManager.INSTANCE.parseUrlModel("h5://demo.local/p.html?x=1&y").toString();
        // For .local, the app id is the host without the suffix, the path becomes toPath, and the
        // query is split, with the bare key y kept as "y=".
        assertTrue(local, local.contains("appid=demo,") && local.contains("mode=ECMiniURLModelTypeLocal")
                && local.contains("toPath=/p.html") && local.contains("x=1") && local.contains("y="));
        // The .debug suffix marks the model as debug.
        assertTrue(WebAppManager.INSTANCE.parseUrlModel("h5://demo.debug/").toString().contains("isDebug=true"));
    }
}
