/*
 * Builds an RPC factory whose config sends calls to a caller-given URL and stamps AppId and
 * WorkspaceId headers on each request. It then uses reflection to swap in an H3 or plain HTTP
 * invoker, chosen by useH3. getService hands out proxies from that factory with retry turned off
 * and compression turned on. The invoker swap runs inside the constructor, so it is already in
 * place before any proxy can be requested.
 */
package app.rpc.client;

import android.content.Context;
import android.text.TextUtils;

import rpcext.H3RpcInvoker;
import rpcext.HttpRpcInvoker;

import java.lang.reflect.Field;
import java.util.Iterator;

import app.rpc.RpcConfig;
import app.rpc.RpcFactory;
import app.rpc.RpcInvokeContext;
import app.rpc.RpcInvoker;
import app.transport.Transport;
import app.transport.http.TransportException;
import app.transport.http.TransportRequest;
import platform.common.transport.factory.TransportFactory;

import org.apache.http.Header;

public final class RpcServiceFactory {
    public final RpcFactory rpcFactory;

    /**
     *
     * @param context the context
     * @param appId 应用Id
     * @param workspaceId 工作空间
     * @param rpcUrl 自定义RPC地址
     * @param useH3 是否使用 H3RpcInvoker
     */
    public RpcServiceFactory(final Context context,
                             final String appId, final String workspaceId,
                             final String rpcUrl,
                             final boolean useH3) {
        // The anonymous config captures context, appId, workspaceId and rpcUrl, and reads them
        // each time the factory asks for them.
        final RpcConfig rpcRequestConfig = new RpcConfig() {
            public String getUrl() {
                return rpcUrl;
            }

            @Override
            public void onException(String apiName, TransportException rpcException) {

            }

            @Override
            public Transport getTransport() {
                // Each call delegates to TransportFactory.create with the captured context.
                return TransportFactory.create(context);
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void prepareRequest(TransportRequest rpcRequest) {
                // Removes any WorkspaceId and AppId headers already on the request, using the
                // iterator's own remove so the loop stays valid while deleting, before the two
                // fresh values are added below.
                Iterator<Header> iterator = rpcRequest.getHeaders().iterator();
                while (iterator.hasNext()) {
                    Header header = iterator.next();
                    if (TextUtils.equals("WorkspaceId", header.getName())) {
                        iterator.remove();
                    }
                    if (TextUtils.equals("AppId", header.getName())) {
                        iterator.remove();
                    }
                }
                rpcRequest.addHeader("AppId", appId);
                rpcRequest.addHeader("WorkspaceId", workspaceId);
            }

            @Override
            public String getAppKey() {
                return null;
            }

        };
        // The factory must exist before the invoker, because both invoker types take it as their
        // constructor argument; the chosen invoker is then written back into the factory.
        rpcFactory = new RpcFactory(rpcRequestConfig);
        RpcInvoker rpcInvoker = useH3 ? new H3RpcInvoker(rpcFactory)
                : new HttpRpcInvoker(rpcFactory);
        replaceInvoker(rpcFactory, rpcInvoker);
    }

    /**
     * Writes the invoker into RpcFactory's private field named c. If that field is absent or
     * cannot be set, it throws a RuntimeException whose message asks the caller to check the
     * integrated mPaaS baseline SDK.
     */
    public static void replaceInvoker(RpcFactory factory, RpcInvoker invoker) {
        try {
            Field field = RpcFactory.class.getDeclaredField("c");
            field.setAccessible(true);
            field.set(factory, invoker);
            field.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException failure) {
            throw new RuntimeException("无法覆盖 RpcInvoker, 请检查接入的 mPaaS 基线 SDK");
        }
    }


    /**
     * Fetches the proxy's invoke context from the same factory and sets it to no retry and
     * compressed calls. The cast to T is not checked here.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getService(Class<T> service) {
        Object targetService = rpcFactory.getRpcProxy(service);
        RpcInvokeContext apiBehavior = rpcFactory.getRpcInvokeContext(targetService);
        apiBehavior.setAllowRetry(false);
        apiBehavior.setCompress(true);
        return (T) targetService;
    }

}
