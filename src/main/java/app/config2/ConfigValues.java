/*
 * Reads configuration strings into public static fields when the class is first initialized,
 * running the static blocks and field initializers in source order. Each read goes through the
 * ConfigLoader2 singleton, so a missing key leaves its field null and a missing bundle makes class
 * initialization fail.
 */
package app.config2;

/**
 * 配置信息, 与资源文件映射
 */

public class ConfigValues {

	/** 接口地址配置 */
	public static String interfaceUrl;
	/** 接口请求超时时间配置 */
	public static String netTimeout;

	static {
		// The first getInstance call here creates the loader and reads the whole bundle; each
		// later read only queries the loaded table.
		interfaceUrl = ConfigLoader2.getInstance().getProperty("interface_url");
		netTimeout = ConfigLoader2.getInstance().getProperty("net_overtime");
		// PIN锁定时长配置，读取结果未保存
		ConfigLoader2.getInstance().getProperty("pin_lock_length");
	}

	/** pin重试次数 */
	public static String pinRetryTimes = ConfigLoader2.getInstance().getProperty("pin_retry_times");

	static {
		// PIN缓存时长配置，读取结果未保存
		ConfigLoader2.getInstance().getProperty("pin_cache_length");
	}

	/** 界面收集设置 */
	public static String viewSwitch = ConfigLoader2.getInstance().getProperty("view_switch");

	/** 联网开关 */
	public static String netSwitch = ConfigLoader2.getInstance().getProperty("net_switch");

	/** 安全开关*/
	public static String secureSwitch = ConfigLoader2.getInstance().getProperty("secure_switch");
	
	/** 版本号 */
	public static String sdkVersion = ConfigLoader2.getInstance().getProperty("sdk_version");

}
