/*
 * Mutable static keys naming managers; ProductInfoHolder passes appInfoManagerName to
 * SystemUtil.createInstance to find its product info class.
 */
package app.runtime;

public final class ManagerNames {
    public static String loggerManagerName      = "LoggerManager";
    public static String userInfoManagerName    = "UserInfoManager";
    public static String appInfoManagerName     = "AppInfoManager";
    public static String deviceInfoManagerName  = "DeviceInfoManager";
    public static String monitorInfoManagerName = "MonitorInfoManager";
    public static String securityManagerName    = "SecurityManager";
    public static String storageManagerName     = "StorageManager";
    public static String lbsInfoManagerName     = "LbsInfoManager";
    public static String processInfoManagerName = "ProcessInfoManager";
}
