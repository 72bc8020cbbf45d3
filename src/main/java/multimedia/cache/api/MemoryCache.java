/*
 * Generic string-keyed cache contract for values of type T, with insertion, lookup, clearing, and
 * timeout, maximum-size and trim controls.
 */
package multimedia.cache.api;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface MemoryCache<T> {

	boolean putIfAbsent(String key, T e);

	T put(String key, T value);

	T get(String key);

	public void clear();

	void setTimeout(long timeout);

	void setMaxSize(int size);

	void trim();

}
