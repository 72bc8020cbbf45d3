/*
 * Declares cache upkeep hooks for entering and exiting, plus a flush and a reset of cleaning.
 */
package multimedia.cache.api;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface CacheMaintenance {
	public void onExit();
	public void flush();

	void onEnter();

	void resetClean();

}
