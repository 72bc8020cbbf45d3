package app.ide;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.card.launcher.AppletLaunchTest;
import io.socket.client.IO;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * IDE debugging (ec job 9): SocketManager.connectFromUrl joins the IDE's socket.io server named by an
 * ecli:// link, says hello with the device's info and answers the IDE's commands. The IDE here is a
 * minimal Engine.IO 4 polling server over TLS on localhost (its self-signed key made by keytool).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdeDebugSocketTest {

    private static HttpsServer ide;
    private static final BlockingQueue<String> toApp = new LinkedBlockingQueue<>();
    private static final BlockingQueue<String> fromApp = new LinkedBlockingQueue<>();

    private static void startIde() throws Exception {
        // Robolectric puts Conscrypt first, whose EC parameters the JDK's TLS (used on both ends
        // here) cannot read
        java.security.Security.removeProvider("Conscrypt");
        File store = File.createTempFile("ide", ".p12");
        store.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                store.getPath(), "-storetype", "PKCS12", "-storepass", "idepass", "-keypass", "idepass", "-alias", "ide",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2").inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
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

        // the IDE's certificate is the developer's own: the client is told to accept it
        X509TrustManager any = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[]{any}, null);
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(trusting.getSocketFactory(), any)
                .hostnameVerifier((h, s) -> true).build();
        IO.setDefaultOkHttpCallFactory(client);
        IO.setDefaultOkHttpWebSocketFactory(client);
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
        SocketManager.INSTANCE.reset();
    }
}
