package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class AppInfo {
    private String appName;
    private int appIsUpload;
    private int appStatus;
    private String applicationNo;
    private String businessNo;
    private String businessUserName;
    private int isPinSet;
    private String pin;
    private String pinCacheTimeST;
    private String pinLockTimeST;
    private Integer remainRetryCount;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppIsUpload() {
        return appIsUpload;
    }

    public void setAppIsUpload(int appIsUpload) {
        this.appIsUpload = appIsUpload;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public String getApplicationNo() {
        return applicationNo;
    }

    public void setApplicationNo(String applicationNo) {
        this.applicationNo = applicationNo;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getBusinessUserName() {
        return businessUserName;
    }

    public void setBusinessUserName(String businessUserName) {
        this.businessUserName = businessUserName;
    }

    public int getIsPinSet() {
        return isPinSet;
    }

    public void setIsPinSet(int isPinSet) {
        this.isPinSet = isPinSet;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinCacheTimeST() {
        return pinCacheTimeST;
    }

    public void setPinCacheTimeST(String pinCacheTimeST) {
        this.pinCacheTimeST = pinCacheTimeST;
    }

    public String getPinLockTimeST() {
        return pinLockTimeST;
    }

    public void setPinLockTimeST(String pinLockTimeST) {
        this.pinLockTimeST = pinLockTimeST;
    }

    /** The PIN tries left, as the key store's PIN record counts them. */
    public Integer getRemainRetryCount() {
        return remainRetryCount;
    }

    public void setRemainRetryCount(Integer remainRetryCount) {
        this.remainRetryCount = remainRetryCount;
    }
}
