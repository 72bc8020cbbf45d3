/*
 * Carries the data that BaseResourceHttpWorker turns into an Apache request, and the flags that
 * RequestChecker and the dtn proxy client read. url is fixed at construction; rawUrl starts as the
 * same value and only setRawUrl changes it.
 */
package app.network.resource;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A resource download or upload: url (and the url as the caller gave it), method, headers, body,
 * tags, the operation it belongs to, the dtn switch and cancellation.
 */
public class ResourceTask implements HeaderRequest {
    private final String url;
    private String rawUrl;
    /**
     * Defaults to GET; RequestChecker treats GET and HEAD as retryable even without a body.
     */
    private String method = "GET";
    private final ArrayList<Header> headers = new ArrayList<>();
    /**
     * ConcurrentHashMap rejects null keys and values, which is why getTag and addTag check for
     * null.
     */
    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private byte[] body;
    private String operationType;
    private boolean useDtn;
    private volatile boolean canceled;

    public ResourceTask(String url) {
        this.url = url;
        this.rawUrl = url;
    }

    public String getUrl() {
        return url;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    @Override
    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getTag(String key) {
        return key == null ? null : tags.get(key);
    }

    public void addTag(String key, String value) {
        // A null key or value is dropped without error, and a null value leaves any earlier value
        // for that key in place.
        if (key != null && value != null) {
            tags.put(key, value);
        }
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public boolean isUseDtn() {
        return useDtn;
    }

    public void setUseDtn(boolean useDtn) {
        this.useDtn = useDtn;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        // Only sets the volatile flag; code that sends the task has to check isCanceled itself.
        canceled = true;
    }
}
