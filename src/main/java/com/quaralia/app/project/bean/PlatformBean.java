package com.quaralia.app.project.bean;

/** A platform (region) the user can switch to: its code and name. */
public class PlatformBean {
    private String platformcode;
    private String platformname;

    public String getPlatformcode() {
        return platformcode;
    }

    public void setPlatformcode(String platformcode) {
        this.platformcode = platformcode;
    }

    public String getPlatformname() {
        return platformname;
    }

    public void setPlatformname(String platformname) {
        this.platformname = platformname;
    }
}
