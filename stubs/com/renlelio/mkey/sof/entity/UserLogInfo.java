package com.renlelio.mkey.sof.entity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// One user log entry: which operation ran for which app and container, and when.
public class UserLogInfo {
    private String operation;
    private String businessUserName;
    private String appName;
    private String containerName;
    private String detail;
    private long time;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setBusinessUserName(String businessUserName) {
        this.businessUserName = businessUserName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "{operation=" + operation + ", businessUserName=" + businessUserName + ", appName=" + appName
                + ", containerName=" + containerName + ", detail=" + detail + ", time=" + time + "}";
    }
}
