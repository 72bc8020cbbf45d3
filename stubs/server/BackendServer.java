/*
 * Stand-in for the app's backend servers: a small working replacement on localhost (the JDK's
 * com.sun.net.httpserver), answering the endpoints that the app calls from its own data.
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
    private static final Map<String, Function<Call, Object>> UNDER = new LinkedHashMap<>();

    private BackendServer() {
    }

    /** One request: its path, its query and form or JSON fields, and its headers. */
    public static final class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Multipart file parts: field name to bytes. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The request body as it came, for the servers that post Base64 text. */
        public String raw = "";
        public String method = "POST";

        Call(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            if (!body.has(name) || body.get(name).isJsonNull()) return null;
            return body.get(name).isJsonPrimitive() ? body.get(name).getAsString() : body.get(name).toString();
        }
    }

    /** An answer with its own HTTP status and content type. */
    public static final class Reply {
        final int status;
        final Object body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, Object body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Registers the answer for every path that ends with {@code suffix}. */
    public static void route(String suffix, Function<Call, Object> handler) {
        ROUTES.put(suffix, handler);
    }

    /** Registers the answer for every path that holds {@code part} (for paths ending in a name). */
    public static void routeUnder(String part, Function<Call, Object> handler) {
        UNDER.put(part, handler);
    }

    /** The base address of the server, e.g. for download links: http://127.0.0.1:PORT/ */
    public static String base() {
        return "http://127.0.0.1:" + PORT + "/";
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
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return PORT;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = new JsonObject();
        // matrix parameters (".../authorize;jsessionid=ID?...") become fields
        for (String matrix : path.split("/")) {
            String[] parts = matrix.split(";");
            for (int i = 1; i < parts.length; i++) readForm(parts[i], body);
        }
        path = path.replaceAll(";[^/]*", "");
        readForm(exchange.getRequestURI().getRawQuery(), body);
        byte[] data = read(exchange.getRequestBody());
        String text = new String(data, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Call call = new Call(path, body);
        call.raw = text;
        call.method = exchange.getRequestMethod();
        try {
            if (type != null && type.contains("multipart/")) {
                readMultipart(data, type, call);
            } else if (text.trim().startsWith("{")) {
                JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
            } else if (type != null && type.contains("form")) {
                readForm(text, body);
            }
        } catch (RuntimeException malformed) {
            System.err.println("backend: unreadable body for " + path + ": " + malformed);
        }
        // A form field "params" (or "param") that holds a JSON object: its fields are readable too.
        for (String holder : new String[]{"params", "param", "data"}) {
            // "params" of the app-parameter call comes SM2-encrypted to the platform's key
            String held = AuthRoutes.clear(call.param(holder));
            if (held != null && held.trim().startsWith("{")) {
                try {
                    JsonParser.parseString(held).getAsJsonObject().entrySet().forEach(e -> {
                        if (!body.has(e.getKey())) body.add(e.getKey(), e.getValue());
                    });
                } catch (RuntimeException notJson) {
                    // left as the plain text it is
                }
            }
        }
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        Function<Call, Object> handler = null;
        int best = -1;
        for (Map.Entry<String, Function<Call, Object>> e : ROUTES.entrySet()) {
            // The longest matching suffix wins: "mobilelogin/refreshtoken" over "refreshtoken".
            if (path.endsWith(e.getKey()) && e.getKey().length() > best) {
                handler = e.getValue();
                best = e.getKey().length();
            }
        }
        if (handler == null) {
            for (Map.Entry<String, Function<Call, Object>> e : UNDER.entrySet()) {
                if (path.contains(e.getKey())) handler = e.getValue();
            }
        }
        int status = 200;
        Object answer;
        String contentType = "application/json;charset=utf-8";
        if (handler == null) {
            status = 404;
            answer = "no such endpoint: " + path;
            System.err.println("backend: " + answer);
        } else {
            try {
                answer = handler.apply(call);
            } catch (RuntimeException failure) {
                failure.printStackTrace();
                status = 500;
                answer = "{\"status\":{\"code\":500,\"text\":\"" + failure.getClass().getSimpleName() + "\"}}";
            }
        }
        if (answer instanceof Reply) {
            Reply reply = (Reply) answer;
            status = reply.status;
            answer = reply.body;
            if (reply.type != null) contentType = reply.type;
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        } else if (answer instanceof byte[]) {
            contentType = "application/octet-stream";
        }
        byte[] bytes = (answer instanceof byte[]) ? (byte[]) answer
                : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        // a range of the answer ("bytes=from-[to]"), as downloaders ask for one: 206 with its Content-Range
        String range = exchange.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher r = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (status == 200 && r.matches() && Long.parseLong(r.group(1)) < bytes.length) {
            int from = Integer.parseInt(r.group(1));
            int to = r.group(2).isEmpty() ? bytes.length - 1 : (int) Math.min(Long.parseLong(r.group(2)), bytes.length - 1);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            bytes = java.util.Arrays.copyOfRange(bytes, from, to + 1);
            status = 206;
        }
        exchange.getResponseHeaders().add("Content-Type", contentType);
        if ("HEAD".equals(call.method)) {
            // the length of what a GET would answer, and no body
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Text parts become fields, file parts go to {@link Call#files}. */
    private static void readMultipart(byte[] data, String type, Call call) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                call.files.put(name.group(1), bytes);
            } else {
                call.body.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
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

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
