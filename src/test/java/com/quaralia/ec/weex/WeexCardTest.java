package com.quaralia.ec.weex;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quaralia.ec.view.ECWebActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.applet.AppletLauncher;
import app.common.AppContext;
import app.storage.StoragePaths;
import ec.weex.viewmodel.WeexFragment;
import server.BackendServer;

import static app.card.launcher.AppletLaunchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weex page and card (ec job 4). Weex is an engine with a stand-in that cannot run the bundle: the
 * card view fetches its card through WeexCardLauncher (mp/getcardmpdetail, download, MD5, unzip,
 * copy under its version) and hands the index.js to the engine, whose render failure it reports; a .weex page
 * opens in a WeexFragment that asks the platform for its applet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeexCardTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        AppContext.INSTANCE.init(app, false);
        MMKV.initialize(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ec0test0device");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ec0test0device");
    }

    @Test
    public void aCardIsFetchedUnzippedAndHandedToTheEngine() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ECWeexCardView card = new ECWeexCardView(host, host);
        card.loadCard("demoapplet-card");
        Exception e = await(() -> card.getErrorLiveData().getValue());
        assertEquals("demoapplet-card", card.getAppletCardDetailLiveData().getValue().getCardguid());

        String prefix = "no Weex JS runtime to render ";
        assertTrue(e.getMessage(), e.getMessage().startsWith(prefix + "file://" + StoragePaths.INSTANCE.getAppsDir()));
        File bundle = new File(e.getMessage().substring((prefix + "file://").length()).replaceAll("\\?.*$", ""));
        assertTrue(bundle.getName().equals("index.js"));
        assertTrue(new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8).contains("demoapplet-card"));
    }

    @Test
    public void aWeexPageOpensInAWeexFragmentThatReportsAnUnknownApplet() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppletLauncher(owner).setPageUrl("h5://nosuchapp.weex").launch();
        Intent intent = shadowOf(owner).getNextStartedActivityForResult().intent;
        ECWebActivity activity = Robolectric.buildActivity(ECWebActivity.class, intent).setup().get();
        Fragment top = activity.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(String.valueOf(top), top instanceof WeexFragment);
        Exception e = await(() -> ((WeexFragment) top).getViewModel().getErrorLiveData().getValue());
        assertEquals("小程序不存在或已下架", e.getMessage());
    }
}
