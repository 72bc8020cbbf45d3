package app.network.tunnel;

import java.io.InputStream;

import app.network.resource.HttpUrlRequest;

/**
 * A request for the tunnel client: the url request plus its body (bytes or a stream), the dtn
 * switch and extra parameters.
 */
public class TunnelRequest extends HttpUrlRequest {
    private byte[] reqData;
    private InputStream inputStream;
    private boolean useDtn;
    private String extParams;

    public TunnelRequest(String url) {
        super(url);
    }

    public byte[] getReqData() {
        return reqData;
    }

    public void setReqData(byte[] reqData) {
        this.reqData = reqData;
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
