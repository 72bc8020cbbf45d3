package multimedia.cache.maintenance;

import app.cache.twoqueue.CacheManager;
import multimedia.cache.api.CacheMaintenance;

/**
 * Memory cache upkeep: entering trims the drawable and gif caches, leaving or resetting clears
 * them, flush trims expired entries.
 */
public final class DefaultCacheMaintenance implements CacheMaintenance {
    public static final DefaultCacheMaintenance INS = new DefaultCacheMaintenance();

    private DefaultCacheMaintenance() {
    }

    @Override
    public void onExit() {
        CacheManager.getDrawableCache().clear();
        CacheManager.getGifCache().clear();
    }

    @Override
    public void flush() {
        CacheManager.getDrawableCache().trim();
        CacheManager.getGifCache().trim();
    }

    @Override
    public void onEnter() {
        flush();
    }

    @Override
    public void resetClean() {
        onExit();
    }
}
