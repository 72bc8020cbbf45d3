package app.rpc;

/**
 * Per-proxy call settings: whether a failed call is tried once more, and whether compressed
 * answers are asked for.
 */
public class RpcInvokeContext {
    private boolean allowRetry = true;
    private boolean compress;

    public boolean isAllowRetry() {
        return allowRetry;
    }

    public void setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }
}
