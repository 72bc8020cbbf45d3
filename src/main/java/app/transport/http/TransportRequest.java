/*
 * A mutable request holder that a caller fills before Transport.execute. The url is fixed at
 * construction, the method starts as POST, and the body stays null until it is set.
 */
package app.transport.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request for a Transport: url, method, headers and body.
 */
public class TransportRequest {
    private final String url;
    private String method = "POST";
    /**
     * Keeps insertion order and allows the same header name more than once.
     */
    private final List<Header> headers = new ArrayList<>();
    private byte[] body;

    public TransportRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /** The live header list: callers may remove entries through its iterator. */
    public List<Header> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public String getHeader(String name) {
        // Matches names ignoring case and returns the first match; for example, "content-type"
        // finds a header added as "Content-Type". Returns null when nothing matches.
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
