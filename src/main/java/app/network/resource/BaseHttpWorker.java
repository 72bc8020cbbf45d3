/*
 * Turns an HttpUrlRequest into an Apache HTTP request, lets the subclass hooks adjust it, runs it
 * through the HttpClientManager's client and returns the response. call() sets the order: build
 * and attach the request, run the trace, spdy and header hooks, optionally encrypt the body, chain
 * cancellation, execute, time it, decrypt a marked answer, then processResponse and the monitor
 * report. The NetContext, with a fresh trace id, goes to the client in the HTTP context and
 * gathers monitor data throughout. Most hooks do nothing here, so a plain worker just sends the
 * request.
 */
package app.network.resource;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.network.context.NetContext;
import app.network.resource.crypto.SelfEncryptor;
import app.network.util.MonitorLogHelper;

/**
 * Sends one HttpUrlRequest through the HttpClientManager's client. call() builds the HTTP request
 * and runs the steps that subclasses shape: trace info, link choice, protocol headers, body
 * encryption, execute, answer processing and the monitor report. The request's operationType tag
 * makes it an RPC.
 */
public class BaseHttpWorker implements Callable<HttpResponse> {
    public final HttpClientManager resource;
    public final HttpUrlRequest originRequest;
    public final Context context;
    public final NetContext transportContext = new NetContext();
    public HttpResponse httpResponse;
    public SelfEncryptor selfEncryptor;
    private HttpRequestBase targetHttpRequest;

    public BaseHttpWorker(HttpClientManager resource, HttpUrlRequest request) {
        this.resource = resource;
        this.originRequest = request;
        this.context = request.context;
        // A random UUID without dashes gives each worker a 32-hex-character trace id.
        this.transportContext.traceId = UUID.randomUUID().toString().replace("-", "");
    }

    public HttpUrlRequest getOriginRequest() {
        return originRequest;
    }

    public String getOperationType() {
        return originRequest.getTag("operationType");
    }

    public boolean isRpc() {
        return !TextUtils.isEmpty(getOperationType());
    }

    public HttpRequest getTargetHttpRequest() {
        return targetHttpRequest;
    }

    public Header getRequestContentType() {
        return targetHttpRequest == null ? null : targetHttpRequest.getFirstHeader("Content-Type");
    }

    /** Keeps the trace info with the monitor data and sends it as the x-trace-info header. */
    public void putTraceInfo(String traceInfo) {
        MonitorLogHelper.putValue(transportContext.getDataContainer(), "TRACE_INFO", traceInfo);
        // Before call() builds the request only the monitor value is kept, and empty trace info
        // sets no header.
        if (targetHttpRequest != null && !TextUtils.isEmpty(traceInfo)) {
            targetHttpRequest.setHeader("x-trace-info", traceInfo);
        }
    }

    public void applyTraceInfo() {
    }

    public void applySpecialSpdy() {
    }

    public void addRpcProtocolHeaders() {
    }

    public boolean isUseSelfEncrypt() {
        return false;
    }

    /** Whether the answer comes from this worker's own client (and so is decrypted here). */
    public boolean isNormalFlow() {
        return true;
    }

    public void processResponse(HttpUrlRequest request, HttpResponse response) {
    }

    public void reportSubCommonMonitor() {
    }

    public HttpResponse execute(HttpHost host, HttpRequest request, HttpContext httpContext) {
        // call() unwraps this UncheckedIOException and rethrows the IOException inside.
        try {
            return resource.getHttpClient().execute(host, request, httpContext);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public HttpResponse call() throws Exception {
        RequestBuilder builder = RequestBuilder.create(originRequest.getRequestMethod())
                .setUri(originRequest.getUrl());
        for (Header h : originRequest.getHeaders()) {
            builder.addHeader(h);
        }
        byte[] body = originRequest.getReqData();
        if (body != null) {
            builder.setEntity(new ByteArrayEntity(body));
        }
        targetHttpRequest = (HttpRequestBase) builder.build();
        // The original request gets the built request before any hook runs.
        originRequest.setHttpRequest(targetHttpRequest);

        applyTraceInfo();
        applySpecialSpdy();
        addRpcProtocolHeaders();
        // The same flag later decides decryption, so an answer is decrypted only when the request
        // could be encrypted.
        boolean encrypt = isUseSelfEncrypt() && selfEncryptor != null;
        // The encrypted bytes replace the entity only when there was a body and the request can
        // carry one.
        if (encrypt && body != null && targetHttpRequest instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) targetHttpRequest).setEntity(
                    new ByteArrayEntity(selfEncryptor.encrypt(body)));
        }

        HttpContext httpContext = new BasicHttpContext();
        // The NetContext and the original request travel with the execution under these attribute
        // names.
        httpContext.setAttribute("NET_CONTEXT", transportContext);
        httpContext.setAttribute("originRequest", originRequest);
        RequestCanceler parent = originRequest.getCanceler();
        // The new canceler first calls any earlier one and then aborts the built request, so a
        // cancel during execute stops the transfer.
        originRequest.setCanceler(() -> {
            if (parent != null) {
                parent.cancel();
            }
            targetHttpRequest.abort();
        });
        // A request already canceled fails with an IOException before anything is sent.
        if (originRequest.isCanceled()) {
            throw new IOException("canceled: " + originRequest.getUrl());
        }

        HttpHost host = URIUtils.extractHost(URI.create(originRequest.getUrl()));
        long start = System.currentTimeMillis();
        try {
            httpResponse = execute(host, targetHttpRequest, httpContext);
        } catch (RuntimeException e) {
            MonitorLogHelper.putValue(transportContext.getDataContainer(), "ERROR", String.valueOf(e));
            reportSubCommonMonitor();
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : e;
        }
        // Milliseconds spent in execute: a start of 1000 and an end of 1350 give "350".
        MonitorLogHelper.putValue(transportContext.getDataContainer(), "ALL_TIME",
                String.valueOf(System.currentTimeMillis() - start));

        Header encoding = httpResponse.getFirstHeader("X-Content-Encoding");
        // Needs the normal flow, an encrypted request and an X-Content-Encoding of exactly "mgss";
        // the whole entity is read into memory and replaced by the decrypted bytes.
        if (isNormalFlow() && encrypt && encoding != null && "mgss".equals(encoding.getValue())) {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                httpResponse.setEntity(new ByteArrayEntity(selfEncryptor.decrypt(EntityUtils.toByteArray(entity))));
            }
        }
        // processResponse sees the answer after any decryption, and the monitor report comes after
        // it.
        processResponse(originRequest, httpResponse);
        reportSubCommonMonitor();
        return httpResponse;
    }
}
