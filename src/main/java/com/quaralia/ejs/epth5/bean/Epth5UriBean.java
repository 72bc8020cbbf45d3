package com.quaralia.ejs.epth5.bean;

import android.net.Uri;

import java.io.Serializable;

/**
 * 小程序地址 h5://appid[.debug]/path?query 的各部分
 */
public class Epth5UriBean implements Serializable {
    public String appid;
    public boolean debug;
    public String path;
    public String query;

    /**
     * 不是 h5:// 地址或没有 appid 时返回 null
     */
    public static Epth5UriBean parse(String url) {
        if (url == null) {
            return null;
        }
        // Every U+FEFF (byte order mark) character is removed and surrounding whitespace is
        // trimmed before the scheme check, which is case sensitive.
        String text = url.replace("\ufeff", "").trim();
        if (!text.startsWith("h5://")) {
            return null;
        }
        Uri uri = Uri.parse(text);
        String host = uri.getAuthority();
        if (host == null || host.isEmpty()) {
            return null;
        }
        Epth5UriBean bean = new Epth5UriBean();
        bean.debug = host.endsWith(".debug");
        bean.appid = bean.debug ? host.substring(0, host.length() - ".debug".length()) : host;
        bean.path = uri.getPath() == null ? "" : uri.getPath();
        bean.query = uri.getQuery() == null ? "" : uri.getQuery();
        return bean;
    }

    public String getAppid() {
        return appid;
    }

    public boolean isDebug() {
        return debug;
    }
}
