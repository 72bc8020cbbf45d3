package rpcext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import app.network.transport.TransportResponse;
import app.rpc.RpcConfig;
import app.rpc.RpcFactory;
import app.rpc.RpcInvokeContext;
import app.rpc.RpcInvoker;
import app.rpc.http.RpcIdGenerator;
import app.transport.http.TransportException;
import app.transport.http.TransportRequest;

/**
 * RPC over plain HTTP: a POST to the gateway url with the operation in the Operation-Type header
 * (interface name + "." + method name) and the arguments as a JSON array; a 200 answer's JSON body
 * is the result. Failures reach the config's onException and are thrown; with retry allowed, a
 * call that got no answer is tried once more.
 */
public class HttpRpcInvoker extends RpcInvoker {
    private static final Gson GSON = new Gson();

    public HttpRpcInvoker(RpcFactory factory) {
        super(factory);
    }

    public static String operationType(Method method) {
        return method.getDeclaringClass().getName() + "." + method.getName();
    }

    /** Headers that this kind of invoker adds. */
    protected void addProtocolHeaders(TransportRequest request) {
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args, RpcInvokeContext context) throws Throwable {
        RpcConfig config = factory.getConfig();
        String operation = operationType(method);
        TransportRequest request = new TransportRequest(config.getUrl());
        request.setMethod("POST");
        request.addHeader("Operation-Type", operation);
        request.addHeader("RpcId", String.valueOf(RpcIdGenerator.nextId()));
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        if (context != null && context.isCompress()) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        addProtocolHeaders(request);
        JsonArray params = new JsonArray();
        if (args != null) {
            for (Object arg : args) {
                params.add(GSON.toJsonTree(arg));
            }
        }
        request.setBody(params.toString().getBytes(StandardCharsets.UTF_8));
        config.prepareRequest(request);

        TransportResponse response;
        try {
            response = send(config, request, context != null && context.isAllowRetry());
            if (response.getStatusCode() != 200) {
                throw new TransportException(response.getStatusCode(),
                        operation + ": " + new String(response.getBody(), StandardCharsets.UTF_8));
            }
        } catch (TransportException e) {
            config.onException(operation, e);
            throw e;
        }
        Type type = method.getGenericReturnType();
        if (type == void.class || type == Void.class) {
            return null;
        }
        return GSON.fromJson(new String(response.getBody(), StandardCharsets.UTF_8), type);
    }

    private static TransportResponse send(RpcConfig config, TransportRequest request, boolean retry)
            throws TransportException {
        try {
            return config.getTransport().execute(request);
        } catch (TransportException e) {
            if (!retry || e.getCode() != 0) {
                throw e;
            }
            return config.getTransport().execute(request);
        }
    }
}
