/*
 * Wraps a Context and its TelephonyManager to report the OS version, device maker and model, the
 * device ID, and the app's data and package paths.
 */
package app.netutil;

import log.core.Logger2;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 操作系统的帮助类
 * 主要获取操作系统的版本信息
 * 获取手机制造厂商,型号和IMEI
 * 获取app的目录信息
 * */

public class SystemInfoUtil {
	public Context context;
	/**
	 * Looked up once in the constructor. getImei checks it for null before use.
	 */
	public TelephonyManager telephonyManager = null;
	public String fileName = "SystemInfoUtil.java";
	public String tag = "SystemInfoUtil";




	public SystemInfoUtil(Context context) {
		super();
		Logger2.log("SystemInfoUtil","TAG init");



		// 在构造函数中初始化telephonyManager
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		this.context = context;
	}

// get system information
	/** 获取操作系统版本号*/
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 获取手机的制造厂商*/
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** 获取手机型号*/
	public String getModel() {
		return Build.MODEL;
	}

	//获取手机imei号
	public String getImei() {
		Logger2.log(fileName, telephonyManager == null ? "true" : "false");
		String imei = null;
		try {
			if(telephonyManager!=null){
				// On Android, getDeviceId can throw without phone-state permission. The catch
				// turns that into a null result.
				imei = telephonyManager.getDeviceId();
				Logger2.log(fileName, "getIMEI tm:" + imei);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * 获取android目录地址
	 */
	public String getDataDir() {
		// Built from the package name rather than asked of the system.
		return "data/data/" + context.getPackageName();
	}

	/** 获取apk路径*/
	public String getApkPath() {
		return context.getPackageResourcePath();
	}

}
