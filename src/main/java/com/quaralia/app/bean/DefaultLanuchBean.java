package com.quaralia.app.bean;

/**
 * The launch picture shown while the app starts: one url for phones and two for pads.
 */
public class DefaultLanuchBean {
    public String phone;
    public String pad_vertical;
    public String pad_horizontal;
    /** 1: the picture fills the whole screen */
    public int isfull;
    /** seconds the picture stays, may be fractional */
    public String during;
}
