/*
 * Copies a TunnelRequest into a TransportRequest, sends it through the transport made for the
 * request's context, and returns the TransportResponse. execute is the public entry point. It
 * turns the checked TransportException from send into an IllegalStateException, which
 * ResourceProxyClient catches as a RuntimeException.
 */
package app.network.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.network.transport.TransportResponse;
import app.transport.http.TransportException;
import app.transport.http.TransportRequest;
import platform.common.transport.factory.TransportFactory;

/**
 * Sends tunnel requests over the HTTP transport. The dtn switch and extra parameters travel as the
 * x-dtn and x-ext-params headers; a canceled request is not sent. Failures are thrown unchecked
 * (a TransportException as the cause).
 */
public final class TunnelClient {
    private static final TunnelClient INSTANCE = new TunnelClient();

    private TunnelClient() {
    }

    public static TunnelClient getInstance() {
        return INSTANCE;
    }

    public Object execute(TunnelRequest request) {
        try {
            return send(request);
        } catch (TransportException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private TransportResponse send(TunnelRequest request) throws TransportException {
        // Checked before anything is built, so a request canceled in advance does no network work.
        if (request.isCanceled()) {
            throw new TransportException(0, "canceled: " + request.getUrl());
        }
        TransportRequest out = new TransportRequest(request.getUrl());
        out.setMethod(request.getRequestMethod());
        for (org.apache.http.Header h : request.getHeaders()) {
            out.addHeader(h.getName(), h.getValue());
        }
        if (request.isUseDtn()) {
            out.addHeader("x-dtn", "1");
        }
        if (request.getExtParams() != null) {
            out.addHeader("x-ext-params", request.getExtParams());
        }
        try {
            // reqData takes precedence over the stream; with neither set, the body is set to null.
            out.setBody(request.getReqData() != null ? request.getReqData() : read(request.getInputStream()));
        } catch (IOException e) {
            throw new TransportException("reading the request body failed", e);
        }
        TransportResponse response = TransportFactory.create(request.context).execute(out);
        // Checked again after the transport returns, so a request canceled while in flight fails
        // even though an answer arrived.
        if (request.isCanceled()) {
            throw new TransportException(0, "canceled: " + request.getUrl());
        }
        return response;
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Stops at -1 at the end of the stream, and also on a read that returns 0 bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
