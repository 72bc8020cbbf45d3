/*
 * Carries an optional key plus a lazily created map of named extras; fastjson skips the key both
 * ways, so only the extras map is serialized.
 */
package multimedia.cache.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public class CacheExtras {
	public Map<String, Object> extras;
	@JSONField(deserialize = false, serialize = false)
	public String key;

	public CacheExtras() {
		super();
	}
	public <T> T getExtra(String key) {
		if (extras != null) {
			// The cast is unchecked, so the caller's expected type decides T and a mismatch
			// surfaces as a ClassCastException at the call site.
			return (T)extras.get(key);
		}
		return null;
	}
	
	public void putExtra(String key, Object value) {
		if (extras == null) {
			synchronized (this) {
				// Checked again under the lock so that concurrent first writers create only one
				// map.
				if (extras == null) {
					extras = new HashMap<String, Object>();
				}
			}
		}
		synchronized (this) {
			extras.put(key, value);
		}
	}
	
	public CacheExtras(String key) {
		super();
		this.key = key;
	}
}
