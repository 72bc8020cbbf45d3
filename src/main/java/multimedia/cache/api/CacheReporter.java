/*
 * Declares cache statistics reporting: hits and misses are recorded per integer cache type, then
 * reported as hit data or as cache info.
 */
package multimedia.cache.api;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface CacheReporter {
	void reportCacheInfo(boolean mReset);

	void checkBackground();

	void missedCache(int mCacheType);

	void hitCache(int mCacheType);

	void reportCacheHitData();

	boolean isUseAshmem();

	void increaseInvalidAshmemCount();
}
