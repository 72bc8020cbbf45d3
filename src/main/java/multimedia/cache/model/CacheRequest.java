package multimedia.cache.model;

/**
 * What a cache lookup or store is about: the image id or path, the wanted size and cut, and the
 * plugin, quality and business that made it.
 */
public class CacheRequest {
    public String path;
    public int width;
    public int height;
    public int cutScaleType;
    public String plugin;
    public int quality;
    public String bizType;
    /** Edge of the layer thumbnail kept with the image. */
    public int size;

    public CacheRequest(String path, int width, int height, int cutScaleType, String plugin, int quality,
                        String bizType) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.cutScaleType = cutScaleType;
        this.plugin = plugin;
        this.quality = quality;
        this.bizType = bizType;
    }
}
