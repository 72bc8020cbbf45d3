package com.quaralia.app.bean;

import java.io.Serializable;

/**
 * One bottom tab of the main page, as system/tablist returns it. type "0" opens the native
 * route in android, "1" the h5 page of applicationguid, "2" the mini h5 page.
 */
public class TabsBean implements Serializable {

    public String tabguid;
    public String name;
    public String type;
    public String android;
    public String h5;
    public String minih5;
    public String applicationguid;
    /** 1: the tab may only be opened after login */
    public int isclickneedlogin;
    /** status bar text colour of the tab; Color.TRANSPARENT keeps the default */
    public int bartxtcolor;
    /** extra parameters handed to the tab's fragment */
    public Object obj;
}
