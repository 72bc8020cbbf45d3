/*
 * Stand-in for the app's backend servers: a small working replacement on localhost (the JDK's
 * com.sun.net.httpserver), answering the endpoints that the app's jobs call from its own data.
 * The start command and the tests start it; the app's shipped settings point at it.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class BackendServer {

    /** The port that the shipped settings name. */
    public static final int PORT = Integer.getInteger("backend.port", 18089);

    private static HttpServer server;
    private static final Map<String, Function<Call, Object>> ROUTES = new LinkedHashMap<>();

    private BackendServer() {
    }

    /** One request: its path, its query and form or JSON fields, and its headers. */
    public static final class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Call(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        }
    }

    /** Registers the answer for every path that ends with {@code suffix}. */
    public static void route(String suffix, Function<Call, Object> handler) {
        ROUTES.put(suffix, handler);
    }

    public static synchronized int start() throws IOException {
        if (server != null) return PORT;
        Routes.register();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException alreadyRunning) {
            // Robolectric loads this class once per sandbox: the first copy serves them all.
            return PORT;
        }
        server.createContext("/", BackendServer::handle);
        server.start();
        return PORT;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = new JsonObject();
        readForm(exchange.getRequestURI().getRawQuery(), body);
        String text = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (text.trim().startsWith("{")) {
            JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
        } else if (type != null && type.contains("form")) {
            readForm(text, body);
        }
        Call call = new Call(path, body);
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        Function<Call, Object> handler = null;
        for (Map.Entry<String, Function<Call, Object>> e : ROUTES.entrySet()) {
            if (path.endsWith(e.getKey())) handler = e.getValue();
        }
        int status = 200;
        Object answer;
        if (handler == null) {
            status = 404;
            answer = "no such endpoint: " + path;
            System.err.println("backend: " + answer);
        } else {
            answer = handler.apply(call);
        }
        byte[] bytes = (answer instanceof byte[]) ? (byte[]) answer
                : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type",
                answer instanceof byte[] ? "application/octet-stream" : "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void readForm(String form, JsonObject into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.addProperty(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
