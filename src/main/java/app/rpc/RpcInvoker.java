package app.rpc;

import java.lang.reflect.Method;

/**
 * Turns one call on an RPC proxy into a request and its answer into the method's result.
 */
public abstract class RpcInvoker {
    protected final RpcFactory factory;

    protected RpcInvoker(RpcFactory factory) {
        this.factory = factory;
    }

    public abstract Object invoke(Object proxy, Method method, Object[] args, RpcInvokeContext context)
            throws Throwable;
}
