/*
 * Turns a ResourceTask into an Apache HttpClient request and sends it with the client from
 * WorkerParams. The outcome goes into one shared TaskMonitor: RESULT is T on success and F on
 * final failure, and ERROR holds the failure text. executeRequest builds the request from the
 * task's method, url, headers and body. executeWithDowngrade sends it and wraps any IOException
 * unchecked, and call unwraps it again. Here applyTappid and canRetry both return false and
 * prepareRequestInfo does nothing, so a plain instance makes exactly one attempt.
 */
package app.network.resource;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Runs one resource task over HTTP: call() starts the task, executes it, and on failure asks
 * canRetry whether to try again; a task that finally fails records its error state and reports
 * the failure before the error is thrown. Subclasses shape each step.
 */
public class BaseResourceHttpWorker implements Callable<HttpResponse> {
    public final WorkerParams params;
    public final ResourceTask message;
    public final ResourceTask request;
    public final Context context;
    public final TaskMonitor monitor = new TaskMonitor();
    public HttpResponse response;
    public Throwable error;
    public int retryCount;
    private long startTime;

    public BaseResourceHttpWorker(WorkerParams params, ResourceTask message) {
        this.params = params;
        this.message = message;
        this.request = message;
        this.context = params.context;
        this.monitor.timeout = 30000;
    }

    public ResourceTask getOriginalRequest() {
        return request;
    }

    public TaskMonitor getTaskMonitor() {
        return monitor;
    }

    public String getOperationName() {
        return request.getOperationType();
    }

    public long getStartTime() {
        return startTime;
    }

    public HttpHost getTargetHost() {
        // Scheme, host and port come from the url; a malformed url throws while the request is
        // built, inside call's try block, so the task fails through the usual error path.
        return URIUtils.extractHost(URI.create(request.getUrl()));
    }

    public void onStartTask() {
        startTime = System.currentTimeMillis();
        monitor.taskStartTime = startTime;
    }

    /** Whether the task's app id is recorded (TAPPID) with the monitor items. */
    public boolean applyTappid() {
        return false;
    }

    public boolean canRetry(Throwable ex) {
        return false;
    }

    public void prepareRequestInfo() {
    }

    /** Records the error in the statistics and returns the text recorded. */
    public String handleErrorState() {
        // ConcurrentHashMap rejects null values, so a null error is stored as empty text instead
        // of failing the put.
        String text = error == null ? "" : error.toString();
        monitor.getStats().put("ERROR", text);
        return text;
    }

    public void onFailure() {
        monitor.getStats().put("RESULT", "F");
    }

    public HttpResponse executeRequest() {
        RequestBuilder builder = RequestBuilder.create(request.getMethod()).setUri(request.getUrl());
        for (Header h : request.getHeaders()) {
            builder.addHeader(h);
        }
        if (request.getBody() != null) {
            builder.setEntity(new ByteArrayEntity(request.getBody()));
        }
        HttpRequest httpRequest = builder.build();
        HttpContext httpContext = new BasicHttpContext();
        // Puts the task in the execution context under originRequest, where code that the client
        // runs with this context can look it up.
        httpContext.setAttribute("originRequest", request);
        return executeWithDowngrade(getTargetHost(), httpRequest, httpContext);
    }

    /** Sends the request with the plain HTTP client. */
    public HttpResponse executeWithDowngrade(HttpHost target, HttpRequest httpRequest, HttpContext httpContext) {
        try {
            return params.clientManager.getHttpClient().execute(target, httpRequest, httpContext);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public HttpResponse call() throws Exception {
        onStartTask();
        // The app id is copied only when a subclass opts in through applyTappid and the task
        // carries the tag.
        if (applyTappid() && request.getTag("TAPPID") != null) {
            monitor.extMap.put("TAPPID", request.getTag("TAPPID"));
        }
        // Each pass builds and sends a fresh request; retryCount counts the passes after the
        // first, so one failure followed by a success leaves it at 1.
        while (true) {
            try {
                response = executeRequest();
                // Runs only once a response exists and before RESULT T is set; if it throws, the
                // catch below handles it like a failed send.
                prepareRequestInfo();
                monitor.getStats().put("RESULT", "T");
                return response;
            } catch (Throwable t) {
                // Unwrapping the UncheckedIOException from executeWithDowngrade lets canRetry and
                // the caller see the original IOException.
                error = t instanceof UncheckedIOException ? t.getCause() : t;
                if (canRetry(error)) {
                    retryCount++;
                    continue;
                }
                // Both steps run before the throw, so when the caller catches the exception the
                // stats already hold ERROR and RESULT F.
                handleErrorState();
                onFailure();
                if (error instanceof Exception) {
                    throw (Exception) error;
                }
                // call may throw only Exception, so an Error or other non-Exception Throwable is
                // wrapped in IllegalStateException.
                throw new IllegalStateException(error);
            }
        }
    }
}
