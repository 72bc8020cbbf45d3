/*
 * Holds navigation bar styling for a mini app. from builds it from plugin.json's window block, and
 * copy duplicates it.
 */
package com.quaralia.ejs.h5applets.bean;

import com.quaralia.ejs.epth5.bean.PluginJsonBean;

import java.io.Serializable;

/**
 * 小程序导航栏样式；navigationStyle 为 "custom" 或 "-1" 时不显示导航栏
 */
public class NavStyleConfig implements Serializable {
    /**
     * Stays "1" when from gets a null window or the object is built directly.
     */
    private String navigationStyle = "1";
    public String titleText = "";
    public String backgroundColor = "";
    public String textStyle = "";

    public static NavStyleConfig from(PluginJsonBean.WindowConfig window) {
        NavStyleConfig config = new NavStyleConfig();
        if (window != null) {
            // A null navigationStyle becomes "", while the three text fields are copied as they
            // are and may be null.
            config.navigationStyle = window.navigationStyle == null ? "" : window.navigationStyle;
            config.titleText = window.navigationBarTitleText;
            config.backgroundColor = window.navigationBarBackgroundColor;
            config.textStyle = window.navigationBarTextStyle;
        }
        return config;
    }

    public String getNavigationStyle() {
        return navigationStyle;
    }

    public void setNavigationStyle(String navigationStyle) {
        this.navigationStyle = navigationStyle;
    }

    public NavStyleConfig copy() {
        // Builds a new instance with the same four values, so setNavigationStyle on the copy
        // leaves the original unchanged.
        NavStyleConfig config = new NavStyleConfig();
        config.navigationStyle = navigationStyle;
        config.titleText = titleText;
        config.backgroundColor = backgroundColor;
        config.textStyle = textStyle;
        return config;
    }
}
