/*
 * Turns the app's Transport interface into OkHttp calls. create returns a lambda that copies a
 * request's url, headers, method and body into an OkHttp request and runs it synchronously on the
 * calling thread. It packs the code, message, headers and body into a TransportResponse. Every
 * transport shares one lazily built client with a 15 s connect timeout and a 30 s read timeout.
 */
package platform.common.transport.factory;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.concurrent.TimeUnit;

import app.network.transport.TransportResponse;
import app.transport.Transport;
import app.transport.http.TransportException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HTTP transport: OkHttp, one client for the process.
 */
public final class TransportFactory {

    private static OkHttpClient client;

    private TransportFactory() {
    }

    /**
     * Synchronized, so threads racing on the first call still build a single client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Reads the gzip stream to its end in 8 KB steps; the loop stops when read returns -1 at the
     * end of the stream.
     */
    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static Transport create(Context context) {
        return request -> {
            Request.Builder builder = new Request.Builder().url(request.getUrl());
            for (org.apache.http.Header h : request.getHeaders()) {
                builder.addHeader(h.getName(), h.getValue());
            }
            String type = request.getHeader("Content-Type");
            // The Content-Type header, when present, becomes the body's media type; without it the
            // body goes with no type.
            RequestBody body = request.getBody() == null ? null
                    : RequestBody.create(type == null ? null : MediaType.parse(type), request.getBody());
            // OkHttp rejects a POST without a request body, so a POST with no body gets an empty
            // one.
            if (body == null && "POST".equalsIgnoreCase(request.getMethod())) {
                body = RequestBody.create(null, new byte[0]);
            }
            builder.method(request.getMethod(), body);
            // try-with-resources closes the response and frees its connection after the whole body
            // has been read into memory.
            try (Response response = client().newCall(builder.build()).execute()) {
                ResponseBody rb = response.body();
                byte[] bytes = rb == null ? null : rb.bytes();
                // a gzip answer to an explicit Accept-Encoding is not unpacked by OkHttp
                if (bytes != null && "gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                    bytes = gunzip(bytes);
                }
                return new TransportResponse(response.code(), response.message(),
                        response.headers().toMultimap(), bytes);
            } catch (IOException e) {
                // Only I/O failures become a TransportException carrying the url; a non-2xx code
                // comes back as a normal response for the caller to judge.
                throw new TransportException(request.getUrl(), e);
            }
        };
    }
}
