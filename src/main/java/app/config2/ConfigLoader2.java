/*
 * Copies every key of the "config" resource bundle, looked up for Locale.ENGLISH, into a static
 * Hashtable, which the singleton from getInstance serves through getProperty.
 */
package app.config2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/** 资源文件加载 */
public class ConfigLoader2 {
	/** 单例对象 */
	public static ConfigLoader2 instance;
	/** 资源文件数据 */	
	public static Hashtable<String,String> properties;

	public static synchronized ConfigLoader2 getInstance(){
		// The method is synchronized, so only one thread creates the instance. The constructor is
		// public, though, and each new instance reloads and replaces the shared table.
		if (instance == null){
			instance = new ConfigLoader2();
		}
		return instance;
	}

	public ConfigLoader2(){
		loadBundle();
	}

	public String getProperty(String key){
		if (properties == null){
			loadBundle();
		}
		// Returns null for a key that is not in the bundle; Hashtable rejects a null key with
		// NullPointerException.
		return properties.get(key);
	}

	/** 加载文件 */
	public final void loadBundle() {
		// getBundle sits outside the try, so a missing bundle throws MissingResourceException to
		// the caller.
		ResourceBundle bundle = ResourceBundle.getBundle("config", Locale.ENGLISH);
		properties = new Hashtable<String, String>();
		try{
			Enumeration<String> keys = bundle.getKeys();//getKeys：返回当前键及其父键中包含的所有键的枚举
			while (keys.hasMoreElements()) 
			{
				String key = keys.nextElement();
				properties.put(key, bundle.getString(key));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
