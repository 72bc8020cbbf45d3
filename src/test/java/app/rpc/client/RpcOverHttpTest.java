/*
 * A JDK HttpServer on a free loopback port is started once for the class and acts as the gateway;
 * each test builds an RpcServiceFactory proxy aimed at one of its paths. The /rpc handler stores
 * the request headers in lastHeaders, which the test reads after the call returns. A third test
 * needs no server: it checks how DtnClient turns a TransportResponse into an Apache HttpResponse.
 */
package app.rpc.client;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.transport.http.TransportException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * RPC: a call on a RpcServiceFactory proxy travels over HTTP. stubs/server has no RPC
 * route, so a JDK HttpServer started here plays the gateway: it checks the headers and adds the
 * two numbers it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RpcOverHttpTest {

    /**
     * The proxy implements this interface. Its class name plus ".add" is the Operation-Type the
     * gateway expects.
     */
    public interface CalcService {
        int add(int a, int b);
    }

    private static HttpServer server;
    /**
     * The handler runs on a server thread while the test reads on its own, so the headers are
     * passed through an AtomicReference.
     */
    private static final AtomicReference<Map<String, List<String>>> lastHeaders = new AtomicReference<>();

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rpc", exchange -> {
            lastHeaders.set(exchange.getRequestHeaders());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads the whole request body before it is parsed.
            in.transferTo(buf);
            String body = buf.toString(StandardCharsets.UTF_8.name());
            String op = exchange.getRequestHeaders().getFirst("Operation-Type");
            int code;
            String answer;
            // The check uses endsWith, so the operation matches whatever package the interface is
            // in.
            if (op != null && op.endsWith("CalcService.add")) {
                // Strips brackets and whitespace, then splits on commas; for example, "[2, 3]"
                // becomes "2,3" and then 2 and 3. A body with fewer than two numbers throws inside
                // the handler.
                String[] nums = body.replaceAll("[\\[\\]\\s]", "").split(",");
                code = 200;
                answer = String.valueOf(Integer.parseInt(nums[0]) + Integer.parseInt(nums[1]));
            } else {
                code = 404;
                answer = "no such operation";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact byte length becomes Content-Length. This must be sent before the body is
            // written.
            exchange.sendResponseHeaders(code, bytes.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopGateway() {
        // Stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void callTravelsOverHttpWithOneAppIdAndWorkspaceHeader() {
        // The factory is given the app id, the workspace id and the gateway URL.
        RpcServiceFactory factory = new RpcServiceFactory(RuntimeEnvironment.getApplication(),
                "app-1", "ws-1", url("/rpc"), false);
        CalcService calc = factory.getService(CalcService.class);

        assertEquals(5, calc.add(2, 3));
        Map<String, List<String>> headers = lastHeaders.get();
        // The JDK's Headers class stores each key with its first letter upper case and the rest
        // lower case, hence "Appid", "Workspaceid" and "Operation-type". A single value for each
        // header is expected.
        assertEquals(List.of("app-1"), headers.get("Appid"));
        assertEquals(List.of("ws-1"), headers.get("Workspaceid"));
        assertEquals(CalcService.class.getName() + ".add", headers.get("Operation-type").get(0));
    }

    @Test
    public void anErrorAnswerIsThrownAsTransportException() {
        RpcServiceFactory factory = new RpcServiceFactory(RuntimeEnvironment.getApplication(),
                "app-1", "ws-1", url("/missing"), false);
        CalcService calc = factory.getService(CalcService.class);
        try {
            calc.add(1, 1);
            fail("a 404 answer must not give a result");
        } catch (java.lang.reflect.UndeclaredThrowableException e) {
            assertEquals(404, ((TransportException) e.getCause()).getCode());
        }
    }

    @Test
    public void dtnResponseTakesItsLengthFromTheHeaderAndA304HasNoBody() throws Exception {
        app.rpc.http.DtnClient dtn = app.rpc.http.DtnClient.getInstance();
        // A numeric Content-Length of 5 becomes the entity length, and Content-Type is carried
        // onto the entity.
        org.apache.http.HttpResponse ok = dtn.toHttpResponse(new app.network.transport.TransportResponse(200, "OK",
                Map.of("Content-Length", List.of("5"), "Content-Type", List.of("text/plain")), "hello".getBytes(StandardCharsets.UTF_8)));
        assertEquals(5, ok.getEntity().getContentLength());
        assertEquals("text/plain", ok.getEntity().getContentType().getValue());

        // A Content-Length that is not a number gives -1, meaning the length is unknown.
        org.apache.http.HttpResponse noLength = dtn.toHttpResponse(new app.network.transport.TransportResponse(200, "OK",
                Map.of("Content-Length", List.of("many")), new byte[3]));
        assertEquals(-1, noLength.getEntity().getContentLength());

        // A 304 answer gives no entity, but its headers are still copied.
        org.apache.http.HttpResponse notModified = dtn.toHttpResponse(new app.network.transport.TransportResponse(304, "Not Modified",
                Map.of("ETag", List.of("x1")), new byte[0]));
        assertEquals(null, notModified.getEntity());
        assertEquals("x1", notModified.getFirstHeader("ETag").getValue());
    }
}
