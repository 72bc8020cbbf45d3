/*
 * Tests the applet network stack against the local BackendServer. The detail returned by
 * NetworkClient's API supplies the download URL and MD5 that Downloader and ZipExtractor are then
 * checked against. Kotlin suspend calls are made from Java through await. Before each test, setUp
 * calls AppHost.device and resets NetworkClient's service, so every test gets a fresh client.
 */
package app.network;


import com.google.gson.JsonObject;
import com.quaralia.app.AppHost;
import com.quaralia.ec.network.domain.ECAppletDetailEntity;
import com.quaralia.ec.network.domain.ECBaseResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.download.Downloader;
import app.download.ZipExtractor;
import app.url.UrlRequest;
import app.url.builder.UrlBuilder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Applet API client: NetworkClient.api asks stubs/server for an applet's detail;
 * downloads: Downloader fetches the package it names, ZipExtractor unpacks it;
 * URLs: UrlBuilder picks the builder by the kind of id.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        AppHost.device();
        NetworkClient.INSTANCE.resetService();
    }

    /**
     * The detail request body carries only the applet key.
     */
    private static JsonObject appkey(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("appkey", key);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(kotlin.jvm.functions.Function1<kotlin.coroutines.Continuation<? super T>, Object> call) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> call.invoke((kotlin.coroutines.Continuation<? super T>) cont));
    }

    @Test
    public void detailNamesThePackageThatDownloadsAndUnzipsWithItsMd5() throws Exception {
        ECBaseResponse<ECAppletDetailEntity> res = await(c -> NetworkClient.INSTANCE.getApi().getMpDetail(appkey("demoapplet"), c));
        // A known applet is expected to answer with status code 1 and the detail in custom.
        assertEquals(1, res.getStatus().getCode());
        ECAppletDetailEntity detail = res.getCustom();

        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        // The progress lambda records each reported value. It returns Unit because it implements a
        // Kotlin function type.
        List<Float> progress = new ArrayList<>();
        String path = await(c -> Downloader.INSTANCE.downloadToCustomPath(detail.getDownloadurl(), dir.getPath() + File.separator,
                "demoapplet.zip", p -> { progress.add(p.getProgress()); return kotlin.Unit.INSTANCE; }, c));
        byte[] zip = Files.readAllBytes(new File(path).toPath());
        // The MD5 of the downloaded bytes is printed with %032x, which gives 32 lowercase hex
        // digits with leading zeros kept. It must equal the md5 in the detail, and the last
        // progress value must be exactly 100.
        assertEquals(detail.getMd5(), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip))));
        assertEquals(100f, progress.get(progress.size() - 1), 0f);

        // unzip returns the directory it unpacked into. The package's plugin.json there must name
        // the same appId.
        String unpacked = ZipExtractor.INSTANCE.unzip(path, "demoapplet", null);
        String plugin = new String(Files.readAllBytes(new File(unpacked, "plugin.json").toPath()), "UTF-8");
        assertTrue(plugin.contains("\"appId\":\"demoapplet\""));
    }

    @Test
    public void aZipWithGbkNamesUnpacksAndIsClosedAfterwards() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gbk.zip");
        // The entry name is written in GBK, not UTF-8. The test expects the extractor to recover
        // it, so the file appears under the same Chinese name.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(
                new java.io.FileOutputStream(zip), java.nio.charset.Charset.forName("GBK"))) {
            out.putNextEntry(new java.util.zip.ZipEntry("中文.txt"));
            out.write("hello".getBytes("UTF-8"));
        }
        String unpacked = ZipExtractor.INSTANCE.unzip(zip.getPath(), "gbk", null);
        assertEquals("hello", new String(Files.readAllBytes(new File(unpacked, "中文.txt").toPath()), "UTF-8"));
        // The /proc/self/fd links point at resolved paths, so the archive path is resolved too. If
        // any open descriptor still points at the archive, unzip left it open.
        java.nio.file.Path archive = zip.toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // A descriptor can close between the listing and the link read. That throws
            // IOException, and such descriptors are skipped.
            try {
                assertTrue("the archive is still open", !archive.equals(Files.readSymbolicLink(fd.toPath())));
            } catch (java.io.IOException closedMeanwhile) {
            }
        }
    }

    @Test
    public void aFileSentWithoutItsLengthDownloadsWhole() throws Exception {
        // A separate JDK HttpServer on an ephemeral port serves this file, so the test controls
        // the response framing directly.
        com.sun.net.httpserver.HttpServer files = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/a.txt", ex -> {
            ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
            try (java.io.OutputStream out = ex.getResponseBody()) {
                out.write("hello".getBytes("UTF-8"));
            }
        });
        files.start();
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
            // Even with no progress callback and no length sent, the whole body must be written.
            String path = await(c -> Downloader.INSTANCE.downloadToCustomPath("http://127.0.0.1:" + files.getAddress().getPort() + "/a.txt",
                    dir.getPath() + File.separator, "a.txt", null, c));
            assertEquals("hello", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        } finally {
            // stop(0) shuts the server down at once, and the finally block runs it even when the
            // assertion fails.
            files.stop(0);
        }
    }

    @Test
    public void unknownAppletIsRefusedAndANonZipIsNotUnpacked() throws Exception {
        // An unknown key is answered with the status text asserted below, not with an exception.
        ECBaseResponse<ECAppletDetailEntity> res = await(c -> NetworkClient.INSTANCE.getApi().getMpDetail(appkey("noSuchApp"), c));
        assertEquals("小程序不存在或已下架", res.getStatus().getText());
        try {
            // A path that is not a .zip is expected to throw IllegalArgumentException whose
            // message is "illegal file: " plus the path.
            ZipExtractor.INSTANCE.unzip("/tmp/readme.txt", "x", null);
            fail("only a .zip is unpacked");
        } catch (IllegalArgumentException expected) {
            assertEquals("illegal file: /tmp/readme.txt", expected.getMessage());
        }
    }

    @Test
    public void urlBuilderKeepsHttpBuildsAftsAndRefusesLocalPaths() {
        UrlRequest image = new UrlRequest(1);
        image.setZoom("100x100");
        // An http URL comes back unchanged even with a zoom set.
        assertEquals("http://127.0.0.1/a.png", UrlBuilder.getInstance().buildUrl("http://127.0.0.1/a.png", image));
        // An id of the A* form is built into an afts URL that holds the id, plain or
        // percent-encoded, and the zoom.
        String afts = UrlBuilder.getInstance().buildUrl("A*abcdef123", image);
        assertTrue(afts, afts.contains("A*abcdef123") || afts.contains("A%2Aabcdef123"));
        assertTrue(afts, afts.contains("100x100"));
        try {
            // A local path matches neither id kind, so buildUrl throws with a message starting
            // "unknown uri type".
            UrlBuilder.getInstance().buildUrl("/sdcard/a.png", image);
            fail("a local path is neither an afts nor a django id");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("unknown uri type"));
        }
    }
}
