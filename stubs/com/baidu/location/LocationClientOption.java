// Stand-in for the Baidu location SDK (com.baidu.location): how a client locates; kept and read by LocationClient.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors, Fuzzy_Locating }

    public enum BDLocationPurpose { SignIn, Sport, Transport }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needPoiList;
    boolean needAltitude;
    boolean needDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess;
    boolean enableSimulateGps;
    boolean ignoreCacheException;
    int wifiCacheTimeOut;
    BDLocationPurpose purpose;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }

    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    public void setIsNeedLocationDescribe(boolean need) { needLocationDescribe = need; }

    public void setIsNeedLocationPoiList(boolean need) { needPoiList = need; }

    public void setIsNeedAltitude(boolean need) { needAltitude = need; }

    public void setNeedDeviceDirect(boolean need) { needDeviceDirect = need; }

    public void setLocationNotify(boolean notify) { locationNotify = notify; }

    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }

    public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }

    public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }

    public void setWifiCacheTimeOut(int timeOut) { wifiCacheTimeOut = timeOut; }

    public void setLocationPurpose(BDLocationPurpose purpose) { this.purpose = purpose; }
}
