/*
 * Holds a package's plugin.json settings. window starts as a fresh WindowConfig, which
 * NavStyleConfig.from turns into navigation bar styling.
 */
package com.quaralia.ejs.epth5.bean;

/**
 * 小程序包内的 plugin.json
 */
public class PluginJsonBean {
    public String version = "";
    /** 入口页面（相对包目录） */
    public String entry = "index.html";
    /** 支持的最低 EJS 版本，空为不限 */
    public String minEjsVersion = "";
    /** 加载方式：auto 有本地包先用本地包并后台更新，local 只用本地包，其它先更新再加载 */
    public String loadMode = "auto";
    /** 小程序切到后台后保活的秒数 */
    public long keepInterval = 60 * 60;
    public WindowConfig window = new WindowConfig();

    public WindowConfig getWindow() {
        return window;
    }

    /**
     * Holds the navigation bar settings; every field starts as "", not null.
     */
    public static class WindowConfig {
        /** "custom" 自定义导航栏，"default" 或空为默认 */
        public String navigationStyle = "";
        public String navigationBarTitleText = "";
        public String navigationBarBackgroundColor = "";
        public String navigationBarTextStyle = "";
        /** "auto" 时导航栏从状态栏下开始布局 */
        public String navigationBarLayoutFromStatusBar = "";

        public String getNavigationStyle() {
            return navigationStyle;
        }

        public String getNavigationBarLayoutFromStatusBar() {
            return navigationBarLayoutFromStatusBar;
        }
    }
}
