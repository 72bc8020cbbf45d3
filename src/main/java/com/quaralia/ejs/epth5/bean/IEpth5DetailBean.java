/*
 * Gives read-only access to a mini app's detail; Epth5DetailBean implements it, and Epth5Bean
 * holds one as epth5Detail.
 */
package com.quaralia.ejs.epth5.bean;

import java.util.HashMap;

/**
 * 小程序详情
 */
public interface IEpth5DetailBean {
    String getAppid();

    String getAppguid();

    String getVersion();

    String getDownloadUrl();

    /**
     * 是否要求立即更新（不先用本地旧包）
     */
    boolean updateNow();

    /**
     * 平台为小程序配置的参数
     */
    HashMap<String, String> getParams();
}
