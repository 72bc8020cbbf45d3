package com.quaralia.ejs.bean;

import java.io.Serializable;

/**
 * 一个 EJS 页面的打开参数
 */
public class EJSBean implements Serializable {
    /**
     * 页面地址
     */
    public String pageUrl = "";
    /**
     * 导航栏样式，-1 为不显示导航栏
     */
    public int pageStyle = 1;
    /**
     * 追加到 WebView UserAgent 的标识
     */
    public String customUserAgent = "";

    public EJSBean() {
    }

    public EJSBean(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
