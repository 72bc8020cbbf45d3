/*
 * Builds JDK dynamic proxies for RPC service interfaces and remembers, for each proxy, the
 * RpcInvokeContext its handler uses. getRpcProxy ties a fresh context to one proxy. Calls declared
 * by Object are answered locally; other calls are refused while the config is disabled and
 * otherwise go to the invoker with that context. getRpcInvokeContext lets callers reach and tune
 * that same context later.
 */
package app.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

import rpcext.HttpRpcInvoker;

/**
 * Makes proxies of RPC interfaces; each call on a proxy goes through the invoker (field c, which
 * RpcServiceFactory may swap).
 */
public class RpcFactory {
    private final RpcConfig config;
    private RpcInvoker c;
    /**
     * Weak keys let a dropped proxy and its context be collected. Lookups work because proxies
     * answer equals and hashCode by identity.
     */
    private final Map<Object, RpcInvokeContext> contexts = new WeakHashMap<>();

    public RpcFactory(RpcConfig config) {
        this.config = config;
        this.c = new HttpRpcInvoker(this);
    }

    public RpcConfig getConfig() {
        return config;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> service) {
        RpcInvokeContext context = new RpcInvokeContext();
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args);
            }
            // Checked on every call, so disabling the config also stops proxies already handed
            // out.
            if (!config.isEnabled()) {
                throw new IllegalStateException("rpc disabled");
            }
            return c.invoke(proxy, method, args, context);
        };
        T proxy = (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
        synchronized (contexts) {
            contexts.put(proxy, context);
        }
        return proxy;
    }

    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        synchronized (contexts) {
            return contexts.get(proxy);
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "RpcProxy@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }
}
