package com.quaralia.app.bean;

/**
 * A launch picture shown only between startdate and enddate (milliseconds).
 */
public class FestivalLanuchBean extends DefaultLanuchBean {
    public long startdate;
    public long enddate;
}
