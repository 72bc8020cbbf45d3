package com.quaralia.app.project.bjm.bean;

/** One monitoring camera: id, name, play address and sub-type. */
public class BjmMonitorBean {
    private String monitorGuid;
    private String monitorName;
    private String playUrl;
    private String subType;

    public String getMonitorGuid() {
        return monitorGuid;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getSubType() {
        return subType;
    }
}
