package com.quaralia.app.project.bean;

/** One advertisement of a position (getadinfo): name, poster image and click address. */
public class AdvertisementBean {
    private String adname;
    private String adposterurl;
    private String adclickurl;

    public String getAdname() {
        return adname;
    }

    public String getAdposterurl() {
        return adposterurl;
    }

    public String getAdclickurl() {
        return adclickurl;
    }
}
