/*
 * Robolectric tests cover four Weex paths: a card view loading a card by its guid, a .weex page
 * URL launched into a WeexFragment, an HTML-text component given a size with a unit, and a debug
 * page that renders again after a WebSocket message. No JS runtime can render here, so each render
 * ends in an error LiveData whose message carries the bundle URL. The tests wait for that error
 * and use its text to find and check what was unpacked on disk. The launcher tests start from
 * AppletLauncher, take the intent it started for a result, build ECWebActivity from it, and read
 * the page fragment under tag "1".
 */
package com.quaralia.ec.weex;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quaralia.ec.ui.weex.ECWeexHtmlTextComponent;
import com.quaralia.ec.view.ECWebActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.applet.AppletLauncher;
import app.storage.StoragePaths;
import ec.weex.viewmodel.WeexFragment;

import com.quaralia.app.AppHost;

import static app.card.launcher.AppletLaunchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weex page and card. Weex is an engine with a stand-in that cannot run the bundle: the
 * card view fetches its card through WeexCardLauncher (mp/getcardmpdetail, download, MD5, unzip,
 * copy under its version) and hands the index.js to the engine, whose render failure it reports; a .weex page
 * opens in a WeexFragment that asks the platform for its applet; a debug page (_wx_tpl) renders again
 * when its dev server's WebSocket says "refresh" (HotReloadManager).
 */
@RunWith(RobolectricTestRunner.class)
public class WeexCardTest {

    /**
     * Set before each test from AppHost.device(); only the debug-page test uses it, to build its
     * intent.
     */
    private Application app;

    @Before
    public void init() {
        app = AppHost.device();
    }

    @Test
    public void aCardIsFetchedUnzippedAndHandedToTheEngine() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ECWeexCardView card = new ECWeexCardView(host, host);
        // The guid given here must come back as the detail LiveData's cardguid once loading ends.
        card.loadCard("demoapplet-card");
        // The error is the end state waited for, since the engine cannot run the bundle.
        Exception e = await(() -> card.getErrorLiveData().getValue());
        assertEquals("demoapplet-card", card.getAppletCardDetailLiveData().getValue().getCardguid());

        String prefix = "no Weex JS runtime to render ";
        assertTrue(e.getMessage(), e.getMessage().startsWith(prefix + "file://" + StoragePaths.INSTANCE.getAppsDir()));
        File bundle = new File(e.getMessage().substring((prefix + "file://").length()).replaceAll("\\?.*$", ""));
        assertTrue(bundle.getName().equals("index.js"));
        // Reading the unpacked file shows that the download and unzip produced real content naming
        // the card guid.
        assertTrue(new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8).contains("demoapplet-card"));
    }

    @Test
    public void aWeexPageOpensInAWeexFragmentThatReportsAnUnknownApplet() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An applet id that does not exist, with the .weex suffix; the launcher must still route
        // it to a Weex page.
        new AppletLauncher(owner).setPageUrl("h5://nosuchapp.weex").launch();
        // The launcher starts its page for a result, so the intent is taken from the owner's
        // shadow and used to build ECWebActivity.
        Intent intent = shadowOf(owner).getNextStartedActivityForResult().intent;
        ECWebActivity activity = Robolectric.buildActivity(ECWebActivity.class, intent).setup().get();
        // String.valueOf(top) puts the fragment's actual type into the failure message.
        Fragment top = activity.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(String.valueOf(top), top instanceof WeexFragment);
        // Here the error is read from the fragment's view model, while the next test reads it from
        // the card view in the fragment's binding.
        Exception e = await(() -> ((WeexFragment) top).getViewModel().getErrorLiveData().getValue());
        assertEquals("小程序不存在或已下架", e.getMessage());
    }

    @Test
    public void aWeexAppletIsFetchedAndItsIndexJsHandedToTheEngine() throws Exception {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppletLauncher(owner).setPageUrl("h5://demoapplet.weex").launch();
        Intent intent = shadowOf(owner).getNextStartedActivityForResult().intent;
        ECWebActivity activity = Robolectric.buildActivity(ECWebActivity.class, intent).setup().get();
        WeexFragment top = (WeexFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
        // For a known applet, the failure appears on the card view inside the fragment's binding
        // after the fetch and unpack.
        Exception e = await(() -> top.getBinding().wxCardView.getErrorLiveData().getValue());
        // Expected path: apps dir, then applet id, then version directory "1.0.0", then index.js.
        String index = StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.js";
        assertEquals("no Weex JS runtime to render file://" + index, e.getMessage());
        assertTrue(new String(Files.readAllBytes(new File(index).toPath()), StandardCharsets.UTF_8).contains("name: 'demoapplet'"));
    }

    @Test
    public void anHtmlTextWhoseSizeCarriesAUnitIsBuilt() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("text", "<b>通知</b>");
        attrs.put("size", "28px");
        // Built directly with a null parent and ref "1"; the test fails if building or updateExtra
        // throws on the "28px" size.
        ECWeexHtmlTextComponent text = new ECWeexHtmlTextComponent(new WXSDKInstance(host), null,
                new BasicComponentData<>("1", "ecwx-html-text", attrs));
        text.updateExtra(null);
        // getText().toString() drops the bold styling, so only the tag-free text remains.
        assertEquals("通知", text.getHostView().getText().toString());
    }

    @Test
    public void aDebugPageRendersAgainWhenTheDevServerSaysRefresh() throws Exception {
        // Port 0 lets the OS pick a free port; the socket binds to loopback with a backlog of 1
        // for the page's single WebSocket.
        try (java.net.ServerSocket dev = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // accept gives up after 15 seconds, so the test does not hang if no WebSocket
            // connects.
            dev.setSoTimeout(15000);
            AppHost.launch(); // the launch binds the engines' delegators (the dev server's WebSocket among them)
            // Only the text of this URL is checked, in the expected error message.
            String tpl = "http://127.0.0.1:18089/h5/page.js";
            Intent intent = new Intent(app, ECWebActivity.class).putExtra("pageUrl",
                    "http://127.0.0.1:18089/h5/?_wx_tpl=" + tpl + "&wsport=" + dev.getLocalPort());
            ECWebActivity activity = Robolectric.buildActivity(ECWebActivity.class, intent).setup().get();
            Fragment top = activity.getSupportFragmentManager().findFragmentByTag("1");
            assertTrue(String.valueOf(top), top instanceof ECWeexDebugFragment);
            ECWeexCardView view = ((ECWeexDebugFragment) top).getBinding().wxCardView;
            AtomicInteger renders = new AtomicInteger();
            AtomicReference<String> last = new AtomicReference<>();
            // observeForever counts every error posted, so each render attempt, including a
            // re-render, raises the count.
            view.getErrorLiveData().observeForever(e -> { last.set(e.getMessage()); renders.incrementAndGet(); });
            // The first render's error must arrive before the refresh is sent, so "before" already
            // includes it.
            await(() -> renders.get() >= 1 ? true : null);
            assertEquals("no Weex JS runtime to render " + tpl, last.get());
            int before = renders.get();

            // the dev server's WebSocket handshake, then its "refresh" text frame
            java.net.Socket ws = dev.accept();
            // ISO-8859-1 maps each byte to one char, so the handshake headers pass through
            // unchanged.
            BufferedReader in = new BufferedReader(new InputStreamReader(ws.getInputStream(), StandardCharsets.ISO_8859_1));
            String key = null;
            // Reads headers up to the blank line that ends them; substring(18) drops the 18 chars
            // of "sec-websocket-key:".
            for (String line; !(line = in.readLine()).isEmpty(); ) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            // The accept value is the Base64 SHA-1 of the key joined with the fixed GUID that the
            // WebSocket handshake defines.
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            OutputStream out = ws.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // 0x81 marks a final text frame; 7 is the unmasked payload length, matching "refresh".
            out.write(new byte[]{(byte) 0x81, 7});
            out.write("refresh".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // A count above "before" means the refresh caused another render.
            await(() -> renders.get() > before ? true : null);
            // The same message as before shows the re-render used the same template URL.
            assertEquals("no Weex JS runtime to render " + tpl, last.get());
            ws.close();
        }
    }
}
