package com.quaralia.app.project.bjm.bean;

/** One monitoring camera: id, name, play address, sub-type and whether it is live (on unless switched off). */
public class BjmMonitorBean {
    private String monitorGuid;
    private String monitorName;
    private String playUrl;
    private String subType;
    private boolean enabled = true;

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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
