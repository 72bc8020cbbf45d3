/*
 * Holds one request's settings for the tunnel and transport code, with tags stored as strings and
 * read back through typed helpers. cancel sets a volatile flag and then calls the canceler, if one
 * is set.
 */
package app.network.resource;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to a url: method, headers, body, tags (named values that travel with it), timeout, and
 * cancellation through its canceler. RPC settings travel as tags: operationType, bgRpc, mock,
 * enableEncrypt, disableEncrypt, useSign, signKeyVersion, signAppKey, signEnv ("true" for flags).
 */
public class HttpUrlRequest {
    private final String url;
    /**
     * Defaults to POST until setRequestMethod is called.
     */
    private String requestMethod = "POST";
    private final ArrayList<Header> headers = new ArrayList<>();
    private final Map<String, String> tags = new HashMap<>();
    private long timeout;
    private RequestCanceler canceler;
    private byte[] reqData;
    private HttpRequest httpRequest;
    /**
     * volatile because cancel may run on a different thread from the one sending the request.
     */
    private volatile boolean canceled;
    public Context context;

    public HttpUrlRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        // Appends, so adding the same name twice keeps both headers.
        headers.add(new BasicHeader(name, value));
    }

    public String getTag(String key) {
        return tags.get(key);
    }

    public void addTags(String key, String value) {
        // Replaces any earlier value for the same key.
        tags.put(key, value);
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public RequestCanceler getCanceler() {
        return canceler;
    }

    public void setCanceler(RequestCanceler canceler) {
        this.canceler = canceler;
    }

    /** Marks the request canceled and stops it through its canceler. */
    public void cancel() {
        canceled = true;
        // Reads the canceler once into a local, so a setCanceler(null) on another thread between
        // the null check and the call cannot cause a NullPointerException.
        RequestCanceler c = canceler;
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public byte[] getReqData() {
        return reqData;
    }

    public void setReqData(byte[] reqData) {
        this.reqData = reqData;
    }

    /** The HTTP request a worker built for this request, once it has. */
    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    private boolean flag(String name) {
        // Only the exact lowercase text "true" counts; "TRUE", "1" or a missing tag all read as
        // false.
        return "true".equals(getTag(name));
    }

    public boolean isBgRpc() {
        return flag("bgRpc");
    }

    public boolean isMockEnabled() {
        return flag("mock");
    }

    public boolean isEnableEncrypt() {
        return flag("enableEncrypt");
    }

    public boolean isDisableEncrypt() {
        return flag("disableEncrypt");
    }

    public boolean isUseSign() {
        return flag("useSign");
    }

    public int getSignKeyVersion() {
        try {
            // A missing tag makes parseInt(null) throw NumberFormatException as well, so an absent
            // tag and text like "v2" both give 0, while "2" gives 2.
            return Integer.parseInt(getTag("signKeyVersion"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSignAppKey() {
        return getTag("signAppKey");
    }

    public String getSignEnv() {
        return getTag("signEnv");
    }
}
