package lib.mobile.framework.service.transport.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client of the transport layer: Apache's client, whose connection manager holds the
 * scheme registry that routes are planned with.
 */
@SuppressWarnings("deprecation")
public class TransportHttpClient extends DefaultHttpClient {
}
