package app.rpc;

import app.transport.Transport;
import app.transport.http.TransportException;
import app.transport.http.TransportRequest;

/**
 * Where and how an RpcFactory's calls go: the gateway url, the transport, a last look at each
 * request, and who hears of failures.
 */
public interface RpcConfig {
    String getUrl();

    Transport getTransport();

    boolean isEnabled();

    void prepareRequest(TransportRequest request);

    void onException(String apiName, TransportException exception);

    String getAppKey();
}
