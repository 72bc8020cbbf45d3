/*
 * Holds a mini app's detail. String fields start as "", updatenow as "0" and params as null, and
 * each getter returns its field as it is; getDownloadUrl reads the lower-case downloadurl field.
 */
package com.quaralia.ejs.epth5.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 服务端返回的小程序详情；没有本地详情时以空对象代替
 */
public class Epth5DetailBean implements IEpth5DetailBean, Serializable {
    public String appid = "";
    public String appguid = "";
    public String appname = "";
    public String icon = "";
    public String version = "";
    public String downloadurl = "";
    /** "1" 表示立即更新 */
    public String updatenow = "0";
    public HashMap<String, String> params;

    @Override
    public String getAppid() {
        return appid;
    }

    @Override
    public String getAppguid() {
        return appguid;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getDownloadUrl() {
        return downloadurl;
    }

    @Override
    public boolean updateNow() {
        // Only the exact string "1" means true; "true", " 1" or null all give false.
        return "1".equals(updatenow);
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
