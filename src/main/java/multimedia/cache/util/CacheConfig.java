package multimedia.cache.util;

/** Sizes of the image caches. */
public final class CacheConfig {

    private CacheConfig() {
    }

    /** An eighth of the heap for decoded images, in bytes. */
    public static int getDefaultMaxSize() {
        return (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
    }
}
