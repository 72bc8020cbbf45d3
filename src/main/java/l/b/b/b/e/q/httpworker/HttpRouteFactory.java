/*
 * Builds the Apache HttpClient route for a request. The route goes directly to the target or
 * through the default proxy read from the request parameters, with an optional local address. It
 * is marked secure when the target's scheme uses a layered socket factory.
 */
package l.b.b.b.e.q.httpworker;

import java.net.InetAddress;

import lib.mobile.framework.service.transport.http.TransportHttpClient;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.protocol.HttpContext;

public class HttpRouteFactory {
	public static HttpRoute createRoute(TransportHttpClient httpClient, HttpHost target, HttpRequest request, HttpContext context) {
	    // Both checks run before any parameter or scheme lookup, so a null argument fails with a
	    // clear message instead of a NullPointerException.
	    if (request == null) {
	        throw new IllegalStateException(
	                "Request must not be null.");
	    }
        if (target == null) {
            throw new IllegalStateException(
                    "Target host must not be null.");
        }

        // If a (default) proxy is set, create a route via that proxy,
	    // otherwise route directly to the target.
	    // Local address?
	    InetAddress local = ConnRouteParams.getLocalAddress(request.getParams());
        // Default proxy?
	    HttpHost proxy = ConnRouteParams.getDefaultProxy(request.getParams());
        
		// SchemeRegistry.getScheme throws IllegalStateException when the target's scheme name is
		// not registered with the client.
		final Scheme schm = httpClient.getConnectionManager().getSchemeRegistry().getScheme(target.getSchemeName());
        boolean secure = schm.isLayered();
	    // A direct route when no default proxy is configured; otherwise the same target, local
	    // address and security go through the proxy.
	    if (proxy == null) {
	        return new HttpRoute(target, local, secure);
	    } else {
	        return new HttpRoute(target, local, proxy, secure);
	    }
	}
}
