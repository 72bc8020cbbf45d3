package app.config2;

/**
 * pin模块配置类
 */
public class PinConstants {
	/** pin码label名称 */
	public static String labelText = "用户PIN";

}
