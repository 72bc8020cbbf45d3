package multimedia.cache.api;

/**
 * The disk cache policy that CacheManager hands out.
 */
public interface CachePolicy {
}
