package com.quaralia.app.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * One application of a card or of the app center.
 */
public class ApplicationBean implements Entrance, Serializable {

    private String applicationguid;
    private String applicationname;
    private String applicationtype;
    private String imgurl;
    private String h5;
    private String android;
    private String minih5;
    private String tips;
    private String hotvalue;
    private String newvalue;
    private Map<String, String> params;

    public String getApplicationguid() {
        return applicationguid;
    }

    public void setApplicationguid(String applicationguid) {
        this.applicationguid = applicationguid;
    }

    public String getApplicationname() {
        return applicationname;
    }

    public void setApplicationname(String applicationname) {
        this.applicationname = applicationname;
    }

    public void setApplicationtype(String applicationtype) {
        this.applicationtype = applicationtype;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public void setMinih5(String minih5) {
        this.minih5 = minih5;
    }

    /** the badge count, as text */
    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /** "1" marks the application as hot */
    public String getHotvalue() {
        return hotvalue;
    }

    /** "1" marks the application as new */
    public String getNewvalue() {
        return newvalue;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getGuid() {
        return applicationguid;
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
        return applicationtype;
    }

    @Override
    public boolean hasAndroidEntrance() {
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
