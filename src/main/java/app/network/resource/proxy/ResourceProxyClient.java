package app.network.resource.proxy;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import app.network.resource.DtnException;
import app.network.resource.ResourceTask;
import app.network.resource.TaskMonitor;
import app.network.transport.TransportResponse;
import app.network.tunnel.TunnelClient;
import app.network.tunnel.TunnelRequest;

/**
 * Sends a resource task through the dtn tunnel and hands back the answer as an HTTP response.
 * A failed attempt is a DtnException (code 1, may be retried) with the reason as DTN_DOWN_REASON;
 * a canceled task fails with code 2 and is not retried.
 */
public class ResourceProxyClient {

    public HttpResponse execute(ResourceTask task, TaskMonitor monitor) throws DtnException {
        TunnelRequest tunnel = new TunnelRequest(task.getUrl());
        tunnel.setUseDtn(true);
        tunnel.setRequestMethod(task.getMethod());
        for (Header h : task.getHeaders()) {
            tunnel.addHeader(h.getName(), h.getValue());
        }
        tunnel.setReqData(task.getBody());
        if (task.isCanceled()) {
            throw new DtnException(2, "canceled", false);
        }
        TransportResponse answer;
        try {
            answer = (TransportResponse) TunnelClient.getInstance().execute(tunnel);
        } catch (RuntimeException e) {
            DtnException ex = new DtnException(1, String.valueOf(e.getMessage()), true);
            ex.getExtMap().put("DTN_DOWN_REASON", e.getClass().getSimpleName());
            throw ex;
        }
        monitor.getStats().put("NETTUNNEL", "dtn");
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, answer.getStatusCode(),
                answer.getStatusText());
        for (Header h : answer.getHeaders().getAllHeaders()) {
            response.addHeader(h);
        }
        response.setEntity(new ByteArrayEntity(answer.getBody()));
        return response;
    }
}
