/*
 * Holds the data of one banner picture and exposes it through Entrance, so a banner picture can be
 * opened through the same calls as any other entrance. getEntranceType and getClicktype both
 * return the same clicktype field.
 */
package com.quaralia.app.bean;

import java.io.Serializable;

/**
 * One picture of a banner card. clicktype "-1" opens nothing; needlogin "1" asks for login first,
 * "2" takes the card's own setting.
 */
public class BannerBean implements Entrance, Serializable {

    private String rowguid;
    private String imgurl;
    private String clicktype;
    private String needlogin;
    private String h5;
    private String android;
    private String minih5;

    public String getImgurl() {
        return imgurl;
    }

    public String getClicktype() {
        return clicktype;
    }

    public String getNeedlogin() {
        return needlogin;
    }

    /**
     * This is the only setter, so needlogin is the one field that can be changed after the object
     * is built.
     */
    public void setNeedlogin(String needlogin) {
        this.needlogin = needlogin;
    }

    @Override
    public String getGuid() {
        return rowguid;
    }

    @Override
    public String getAndroidEntrance() {
        return android;
    }

    @Override
    public String getH5Entrance() {
        return h5;
    }

    @Override
    public String getEPH5Entrance() {
        return minih5;
    }

    @Override
    public String getEntranceType() {
        return clicktype;
    }

    @Override
    public boolean hasAndroidEntrance() {
        // Null and "" both count as absent, which matches the default checks of the Entrance
        // interface.
        return android != null && !android.isEmpty();
    }

    @Override
    public boolean hasH5Entrance() {
        return h5 != null && !h5.isEmpty();
    }

    @Override
    public boolean hasEPH5Entrance() {
        return minih5 != null && !minih5.isEmpty();
    }
}
