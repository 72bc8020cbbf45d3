/*
 * Groups Bitmap caches under one contract, reachable by name or by role (disk, memory, bitmap),
 * with group-wide enabling, key removal and release.
 */
package multimedia.cache.api;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface CacheGroup {

	BitmapCache getCacheByName(String name);

	BitmapCache getDiskCache();

	BitmapCache getMemoryCache();

	BitmapCache getBitmapCache();

	void setEnabled(boolean enabled);

	void removeKey(String key);

	void releaseAll();

}
