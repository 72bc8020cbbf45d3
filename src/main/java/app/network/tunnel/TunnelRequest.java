package app.network.tunnel;

import java.io.InputStream;

import app.network.resource.HttpUrlRequest;

/**
 * A request for the tunnel client: the url request, whose body may also come as a stream, plus
 * the dtn switch and extra parameters.
 */
public class TunnelRequest extends HttpUrlRequest {
    private InputStream inputStream;
    private boolean useDtn;
    private String extParams;

    public TunnelRequest(String url) {
        super(url);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public boolean isUseDtn() {
        return useDtn;
    }

    public void setUseDtn(boolean useDtn) {
        this.useDtn = useDtn;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }
}
