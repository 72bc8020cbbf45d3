package rpcext;

import app.rpc.RpcFactory;
import app.transport.http.TransportRequest;

/**
 * The HTTP/3 variant: the same calls, marked for the gateway's h3 link (x-mgs-link: h3). The
 * transport falls back to the connection OkHttp can make.
 */
public class H3RpcInvoker extends HttpRpcInvoker {
    public H3RpcInvoker(RpcFactory factory) {
        super(factory);
    }

    @Override
    protected void addProtocolHeaders(TransportRequest request) {
        request.addHeader("x-mgs-link", "h3");
    }
}
