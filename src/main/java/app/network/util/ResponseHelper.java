package app.network.util;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import app.network.context.NetContext;

/**
 * Common handling of an answer: the status and the answer size go into the call's monitor items,
 * and the answer is kept in the context under "http.response".
 */
public final class ResponseHelper {
    private ResponseHelper() {
    }

    public static void handleResponse(HttpHost host, HttpRequest request, HttpResponse response, HttpContext context) {
        if (context == null || response == null) {
            return;
        }
        context.setAttribute("http.response", response);
        Object net = context.getAttribute("NET_CONTEXT");
        if (net instanceof NetContext) {
            NetContext.DataContainer dc = ((NetContext) net).getDataContainer();
            MonitorLogHelper.putValue(dc, "HTTP_CODE", String.valueOf(response.getStatusLine().getStatusCode()));
            Header length = response.getFirstHeader("Content-Length");
            if (length != null) {
                MonitorLogHelper.putValue(dc, "RES_SIZE", length.getValue());
            }
            if (host != null) {
                MonitorLogHelper.putValue(dc, "TARGET_HOST", host.toHostString());
            }
        }
    }
}
