package app.engine.model.response;

/**
 * What an image engine operation gave: a code (0 is success), the encoded image and a trace id.
 */
public class ImageResponse {
    private final int code;
    private final byte[] data;
    private final String traceId;

    public ImageResponse(int code, byte[] data, String traceId) {
        this.code = code;
        this.data = data;
        this.traceId = traceId;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String toString() {
        return "ImageResponse{code=" + code + ", size=" + (data == null ? 0 : data.length) + ", traceId=" + traceId + "}";
    }
}
