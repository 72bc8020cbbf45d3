package app.transport;

import app.network.transport.TransportResponse;
import app.transport.http.TransportException;
import app.transport.http.TransportRequest;

/** Carries a request to its server and returns the answer. */
public interface Transport {
    TransportResponse execute(TransportRequest request) throws TransportException;
}
