package app.ide;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.applet.WebAppManager;
import app.card.launcher.AppletLaunchTest;
import timber.log.Timber;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * IDE debugging: SocketManager.connectFromUrl joins the IDE's socket.io server named by an
 * ecli:// link, says hello with the device's info and answers the IDE's commands. The IDE here is a
 * minimal Engine.IO 4 polling server over TLS on localhost; its key pair is ide.p12 beside this test,
 * whose certificate the app's assets/ecli.bks trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeDebugSocketTest {

    private static HttpsServer ide;
    private static final BlockingQueue<String> toApp = new LinkedBlockingQueue<>();
    private static final BlockingQueue<String> fromApp = new LinkedBlockingQueue<>();

    private static void startIde() throws Exception {
        // Robolectric puts Conscrypt first, whose EC parameters the JDK's TLS (used on both ends
        // here) cannot read: it goes last, still there for what only it has (the "X509" key managers)
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        java.security.Security.removeProvider("Conscrypt");
        java.security.Security.addProvider(conscrypt);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = IdeDebugSocketTest.class.getResourceAsStream("ide.p12")) {
            ks.load(in, "idepass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "idepass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        ide = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ide.setHttpsConfigurator(new HttpsConfigurator(tls));
        ide.setExecutor(Executors.newCachedThreadPool());
        ide.createContext("/socket.io/", IdeDebugSocketTest::engineIo);
        ide.start();
    }

    @AfterClass
    public static void stopIde() {
        if (ide != null) ide.stop(0);
    }

    /** Engine.IO 4 long polling: open, then packets joined by \u001e each way; "40" joins the namespace. */
    private static void engineIo(HttpExchange ex) throws java.io.IOException {
        String reply;
        try {
            String query = ex.getRequestURI().getQuery();
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String packet : body.split("\u001e")) {
                    if (packet.startsWith("40")) toApp.add("40{\"sid\":\"ns1\"}");
                    else fromApp.add(packet);
                }
                reply = "ok";
            } else if (query == null || !query.contains("sid=")) {
                reply = "0{\"sid\":\"ide1\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":20000,\"maxPayload\":1000000}";
            } else {
                String packet = toApp.poll(2, TimeUnit.SECONDS);
                reply = packet == null ? "6" : packet;
            }
        } catch (InterruptedException e) {
            reply = "6";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void theIdeIsGreetedAndItsCommandAnswered() throws Exception {
        startIde();
        Application app = AppletLaunchTest.initApp();
        // the app's start (openAppCenter) sets up the applet runtime, the IDE's trust store with it
        WebAppManager.INSTANCE.init(app, "framework");

        // a link that is not ecli://, or has no IDE id, connects nothing
        SocketManager.INSTANCE.connectFromUrl("https://127.0.0.1:" + ide.getAddress().getPort() + "?ideid=ide42");
        SocketManager.INSTANCE.connectFromUrl("ecli://127.0.0.1:" + ide.getAddress().getPort());
        assertNull(SocketClientHolder.INSTANCE.getClient());

        SocketManager.INSTANCE.connectFromUrl("ecli://127.0.0.1:" + ide.getAddress().getPort() + "?ideid=ide42");
        String hello = fromApp.poll(15, TimeUnit.SECONDS);
        assertNotNull("no hello from the app", hello);
        assertTrue(hello, hello.startsWith("42[\"r\",") && hello.contains("\"ideid\":\"ide42\"") && hello.contains("\"platform\":\"Android\""));

        toApp.add("42[\"ide_2_app\",{\"id\":\"q1\",\"argvs\":[\"ecli\",\"-\",\"pwd\"]}]");
        String answer = fromApp.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer to pwd", answer);
        assertTrue(answer, answer.startsWith("42[\"app_2_ide\",") && answer.contains("\"id\":\"q1\"") && answer.contains("\"code\":1")
                && answer.replace("\\/", "/").contains(app.getFilesDir().getParent()));

        // dlog: from then on the app's log lines go to the IDE
        toApp.add("42[\"ide_2_app\",{\"id\":\"q2\",\"argvs\":[\"ecli\",\"-\",\"dlog\"]}]");
        AtomicReference<String> log = new AtomicReference<>();
        AppletLaunchTest.await(() -> {
            if (log.get() == null) {
                Timber.tag("EC").i("page ready");
                String line = fromApp.poll();
                if (line != null && line.contains("page ready")) log.set(line);
            }
            return log.get();
        });
        assertTrue(log.get(), log.get().startsWith("42[\"app_2_ide_log\",") && log.get().contains("I:page ready"));
        SocketManager.INSTANCE.reset();
    }
}
