/*
 * Holds one ResourceProxyClient, created when the class loads; get returns that same instance on
 * every call.
 */
package app.network.resource.proxy;

/** The process's dtn proxy client. */
public final class ResourceProxyClientHolder {
    private static final ResourceProxyClient CLIENT = new ResourceProxyClient();

    private ResourceProxyClientHolder() {
    }

    public static ResourceProxyClient get() {
        return CLIENT;
    }
}
