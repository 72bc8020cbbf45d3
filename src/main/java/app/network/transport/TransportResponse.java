/*
 * Holds an answer built once from a status, a map of header names to value lists, and a body.
 * ResourceProxyClient copies these into an Apache BasicHttpResponse.
 */
package app.network.transport;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * An HTTP answer: status code and text, headers and body.
 */
public class TransportResponse {

    /** The answer's headers, looked up without regard to case. */
    public static class Headers {
        private final HeaderGroup group = new HeaderGroup();

        public void add(String name, String value) {
            group.addHeader(new BasicHeader(name, value));
        }

        public Header[] getAllHeaders() {
            return group.getAllHeaders();
        }

        public String getHeader(String name) {
            // Returns only the first value when a name repeats, and null when the header is
            // missing.
            Header h = group.getFirstHeader(name);
            return h == null ? null : h.getValue();
        }
    }

    private final int statusCode;
    private final String statusText;
    private final Headers headers = new Headers();
    private final byte[] body;

    public TransportResponse(int statusCode, String statusText, Map<String, List<String>> headerMap, byte[] body) {
        this.statusCode = statusCode;
        this.statusText = statusText;
        // A null body becomes an empty array, so getBody and getInputStream never see null.
        this.body = body == null ? new byte[0] : body;
        if (headerMap != null) {
            for (Map.Entry<String, List<String>> e : headerMap.entrySet()) {
                // Entries with a null key are skipped because a header needs a name; each value in
                // a list becomes its own header.
                if (e.getKey() == null) continue;
                for (String v : e.getValue()) {
                    headers.add(e.getKey(), v);
                }
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public Headers getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public InputStream getInputStream() {
        // Each call gives a new stream over the same array, starting at byte 0.
        return new ByteArrayInputStream(body);
    }
}
