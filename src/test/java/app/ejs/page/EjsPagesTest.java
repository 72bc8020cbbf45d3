/*
 * Exercises pages and plugin actions after the app has been launched the way the program launches
 * it: pages come from the page router's route table and actions from the plugin router's paths,
 * each answering into a Reply. Before each test the app is launched and the intent it returns is
 * kept so a test can open the login page with it, and after each test the open pages are closed.
 * Several tests depend on being signed out or in, on the backend's files, or on device storage the
 * test sets up itself.
 */
package app.ejs.page;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.component.scan.custom.CustomCaptureActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.AppHost;
import com.quaralia.app.AppHost.Reply;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import app.common.ConfigStore;
import app.common.device.DeviceInfo;
import app.download.OfflineFileUtils;
import app.event.MessageEvent;
import app.storage.StoragePaths;
import app.util.AppHelper;
import com.quaralia.app.project.view.BztLoginActivity;
import com.quaralia.valvirio.features.login.view.WplPublicLoginActivity;

import static com.quaralia.app.AppHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab, ejs.provider.openNewPage and the app plugin's actions, the download page, the EJS framework's copy,
 * each reached the way the program reaches it after its launch: the route table, the plugin router.
 */
@RunWith(RobolectricTestRunner.class)
public class EjsPagesTest {

    private Application app;
    /**
     * The intent returned by AppHost.launch, used later to open the login page.
     */
    private Intent login;

    @Before
    public void setUp() throws Exception {
        login = AppHost.launch();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void homeTabShowsTheConfiguredPageScansAndPassesMqMessagesOn() {
        // The route /fragment/home yields a HomeFragment; it is added to a bare FragmentActivity
        // with commitNow so its view exists before the looper is idled.
        HomeFragment home = (HomeFragment) PageRouter.getsInstance().build("/fragment/home").navigation();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Idling the main looper runs the work the page posted, so the web view has loaded its
        // first URL before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(server.BackendServer.base() + "h5/bidopening/index.html", shadowOf(home.webFragment.getEjsWebView()).getLastLoadedUrl());

        // The map is copied into a HashMap before it is posted.
        Map<String, Object> mq = new HashMap<>(map("topic", "bid.1", "message", "opened"));
        EventBus.getDefault().post(new MessageEvent(20210506, mq));
        // The posted message reaches the page's script as onReceiveMsg with the message first and
        // the topic second.
        assertEquals("javascript:onReceiveMsg(\"opened\",\"bid.1\")", shadowOf(home.webFragment.getEjsWebView()).getLastLoadedUrl());

        // The first right button of the navigation bar starts the scan screen.
        home.pageControl.getNavBar().getViewHolder().nbRight[0].performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // the capture screen over it closed with no code (the user backs out): the scan closes cancelled, the page stays
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<ScanCaptureActivity> scanning = Robolectric.buildActivity(ScanCaptureActivity.class, scan).setup();
        ActivityController<CustomCaptureActivity> capture = Robolectric.buildActivity(CustomCaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The capture screen covers the scan screen, so the scan screen is paused and stopped
        // before the back button is pressed and the capture screen is destroyed.
        scanning.pause().stop();
        capture.get().findViewById(com.quaralia.ui.R.id.iv_scan_back).performClick();
        capture.pause().stop().destroy();
        // Back on top, the scan screen finishes with no code; its result is then handed to the
        // host activity by hand.
        scanning.restart().start().resume();
        assertTrue(scanning.get().isFinishing());
        shadowOf(activity).receiveResult(scan, shadowOf(scanning.get()).getResultCode(), shadowOf(scanning.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // No page is started, the home tab stays visible and the last loaded URL is unchanged, so
        // a cancelled scan leaves the page as it was.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(home.isVisible());
        assertEquals("javascript:onReceiveMsg(\"opened\",\"bid.1\")", shadowOf(home.webFragment.getEjsWebView()).getLastLoadedUrl());
        // the scanned address reaches the home page, which opens it (signed out: the public login first)
        home.pageControl.getNavBar().getViewHolder().nbRight[0].performClick();
        scan = shadowOf(activity).getNextStartedActivity();
        // RESULT_OK with an address under SCAN_RESULT stands for a successful scan.
        shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra(ScanCaptureActivity.SCAN_RESULT, "https://127.0.0.1/scanned.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WplPublicLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed out, the platform app's pages lead to its public login first. */
    @Test
    public void ejsOpenNewPageOpensThePageUrlInAnEjsScreen() throws Exception {
        Reply held = new Reply();
        PluginRouter.getInstance().callByPath(app, "ejs.provider.openNewPage", map("pageurl", "https://127.0.0.1/scanned.html"), held);
        // Signed out, the call fails in its reply and the public login screen is started instead.
        assertNotNull(held.error);
        assertEquals(WplPublicLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        BztLoginActivity page = AppHost.open(BztLoginActivity.class, login);
        page.binding.accountInput.setText("13800000000");
        page.binding.passwordInput.setText("Demo@123");
        // The check box is clicked before the login button, as on the real screen.
        page.binding.secretCheckBox.performClick();
        page.binding.loginButton.performClick();
        // AppHost.next(15000) must return a page, which shows the sign-in finished.
        assertNotNull("signed in", AppHost.next(15000));
        Reply reply = new Reply();
        PluginRouter.getInstance().callByPath(app, "ejs.provider.openNewPage", map("pageurl", "https://127.0.0.1/scanned.html"), reply);
        assertTrue(reply.ok);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), next.getComponent().getClassName());
        // The page address travels to EJSWebLoader inside the serializable EJSBean stored under
        // "bean".
        assertEquals("https://127.0.0.1/scanned.html", ((EJSBean) next.getSerializableExtra("bean")).pageUrl);

        Reply empty = new Reply();
        // With no pageurl at all the call answers the error text and starts nothing.
        PluginRouter.getInstance().callByPath(app, "ejs.provider.openNewPage", new HashMap<>(), empty);
        assertEquals("pageurl is empty", empty.error);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anImageOfTheServerIsSavedToTheAlbum() throws Exception {
        // the device's part: its storage has room (Robolectric's reports none free)
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000);
        Reply saved = new Reply();
        // The image is fetched from the backend's static files and saved under the given file
        // name.
        PluginRouter.getInstance().callByPath(app, "valvirio.provider.serverOperation", map("method", "saveimagetoalbum",
                "imageurl", server.BackendServer.base() + "static/icon/demoapplet.png", "filename", "demoapplet.png"), saved);
        // await waits for the reply; the assertion's message is the reply's error, so a failure
        // shows why.
        assertTrue(saved.await().error, saved.ok);
    }

    @Test
    public void aDownloadedFileOpensThroughTheAppsFileProvider() throws Exception {
        // autostart and autoopen make the page download at once and open the file when done.
        Intent intent = new Intent().putExtra("url", server.BackendServer.base() + "static/icon/demoapplet.png")
                .putExtra("filename", "demoapplet.png").putExtra("autostart", true).putExtra("autoopen", true);
        DownloadActivity page = AppHost.open(DownloadActivity.class, intent);
        // Waits until the page has started an activity, since the download finishes in the
        // background.
        AppHost.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A content scheme means the file is handed over through a content URI, not a file path.
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void anEmptyFrameworkFolderIsCopiedAgainOnTheFirstStart() throws Exception {
        // The framework folder is emptied and recreated so it exists but holds nothing.
        java.io.File folder = new java.io.File(StoragePaths.INSTANCE.getPreloadDir());
        // a copy interrupted before its first file
        OfflineFileUtils.INSTANCE.deleteRecursive(folder.getPath());
        folder.mkdirs();
        assertEquals(0, folder.list().length);
        // The stored version equals the running one, so the copy this test waits for has to come
        // from the empty folder, not from a version change.
        ConfigStore.INSTANCE.putString("ejs_lastappversion", DeviceInfo.INSTANCE.getVersionName(app));
        AppHelper.checkFirstStart(app);
        // checkFirstStart copies in the background; the test waits for assets.json to appear.
        AppHost.until(() -> new java.io.File(folder, "assets.json").exists());
        assertTrue(new java.io.File(folder, "assets.json").exists());
    }

    @Test
    public void appPluginActionsOpenTheDownloadPageAndLimitRepeatedOperations() {
        Reply download = new Reply();
        // goDownloadFile opens the download page.
        PluginRouter.getInstance().callByPath(app, "valvirio.provider.openNewPage",
                map("method", "goDownloadFile", "url", "https://127.0.0.1/a.pdf", "filename", "a.pdf"), download);
        assertTrue(download.ok);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());

        Reply first = new Reply();
        Reply again = new Reply();
        PluginRouter.getInstance().callByPath(app, "valvirio.provider.serverOperation", map("method", "validateOperationRateLimit", "errorinfo", "too fast"), first);
        // Two identical calls back to back: the first passes and the second is refused, answering
        // the errorinfo text as its error.
        PluginRouter.getInstance().callByPath(app, "valvirio.provider.serverOperation", map("method", "validateOperationRateLimit", "errorinfo", "too fast"), again);
        assertTrue(first.ok);
        assertEquals("too fast", again.error);

        Reply unknown = new Reply();
        // A method name the action does not know ends in an error reply.
        PluginRouter.getInstance().callByPath(app, "valvirio.provider.openNewPage", map("method", "noSuchPage"), unknown);
        assertNotNull(unknown.error);
    }
}
