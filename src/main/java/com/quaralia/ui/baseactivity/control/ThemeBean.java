package com.quaralia.ui.baseactivity.control;

import ui.search.TopbarMarginBean;

/**
 * One look of the pages' top bar: colours and images as resource ids, and the bar's margins.
 */
public class ThemeBean {
    public String themeId;
    public int topbarBackground;
    public int topbarBackImage;
    public int topbarButtonTextColor;
    public int topbarTitleTextColor;
    public TopbarMarginBean nbMarginBean;
}
