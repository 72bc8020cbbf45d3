/*
 * A plain mutable holder with no logic; the static nested point class can be created without a
 * LocationBean instance.
 */
package com.quaralia.ejs.bean;

import java.util.ArrayList;

/**
 * 一个页面开启的连续定位：是否开启，以及尚未取走的定位点（先到先取）
 */
public class LocationBean {
    public boolean isOpen = false;
    public ArrayList<LocationsInfoBean> locationsInfoBeanArrayList = new ArrayList<>();

    public static class LocationsInfoBean {
        public double longitude;
        public double latitude;
    }
}
