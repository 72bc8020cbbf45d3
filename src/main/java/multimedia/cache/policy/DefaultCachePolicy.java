package multimedia.cache.policy;

import multimedia.cache.api.CachePolicy;

/** The default disk cache policy: the caches' own size limits and timeouts apply. */
public final class DefaultCachePolicy implements CachePolicy {
    public static final DefaultCachePolicy INS = new DefaultCachePolicy();

    private DefaultCachePolicy() {
    }
}
