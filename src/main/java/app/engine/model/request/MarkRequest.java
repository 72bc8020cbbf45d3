package app.engine.model.request;

/**
 * A watermark to draw: the source image file, the biz asking, and the mark (an image file), its
 * size (or its width as a percent of the source's), corner, padding and opacity (0-100).
 */
public class MarkRequest {
    public final String path;
    public final String biz;
    public String markId;
    public int markWidth;
    public int markHeight;
    public int paddingX;
    public int paddingY;
    public int position;
    public int transparency = 100;
    public int percent;

    public MarkRequest(String path, String biz) {
        this.path = path;
        this.biz = biz;
    }
}
