/*
 * Holds a mini app's parsed address, detail and navigation style; isDebug and getAppid read
 * through epth5UriBean and give false and "" while it is null.
 */
package com.quaralia.ejs.epth5.bean;

import com.quaralia.ejs.h5applets.bean.NavStyleConfig;

import java.io.Serializable;

/**
 * 一个打开中的小程序：地址、详情与导航栏样式
 */
public class Epth5Bean implements Serializable {
    public Epth5UriBean epth5UriBean;
    public IEpth5DetailBean epth5Detail;
    public NavStyleConfig navStyleConfig;

    public boolean isDebug() {
        return epth5UriBean != null && epth5UriBean.isDebug();
    }

    public String getAppid() {
        return epth5UriBean == null ? "" : epth5UriBean.getAppid();
    }
}
