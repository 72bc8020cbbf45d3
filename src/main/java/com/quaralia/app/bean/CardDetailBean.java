/*
 * Describes one portal card and turns its raw string settings into values a view can use: card
 * type checks, pixel sizes, a parsed background colour and an Entrance for the right-corner
 * button. The numeric settings stay strings and are parsed on each call, with 0 handed to
 * MessageTipUtil.parseInt as the fallback. equals and hashCode let a refreshed list recognise an
 * unchanged card. getRightCornerEntrance builds one RightCornerEntrance per card, which reads the
 * card's fields live.
 */
package com.quaralia.app.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import app.common.device.DensityUtil;
import app.common.util.MessageTipUtil;

/**
 * One card of a portal, as system/getcardbyprotalguid returns it. cardtype: "0" applications,
 * "1" web, "2" custom web, "3" banner, "4" foldable web, "5" mini h5.
 */
public class CardDetailBean implements Serializable {

    private String cardguid;
    private String cardname;
    private String cardtype;
    private String defaultheight;
    private String maxheight;
    private String istransparent;
    private String backgroundcolor;
    private String radius;
    private String marginleft;
    private String marginright;
    private String lefticon;
    private String lefttitle;
    private String lefttitlesize;
    private String lefttitlecolor;
    private String righteventtype;
    private String righttitle;
    private String righttitlecolor;
    private String righttitlesize;
    private String righticon;
    private String android;
    private String h5;
    private String minih5;
    private String contenturl;
    private String bannerduring;
    private String latestCreateTime;
    private String rowguid;
    /**
     * This is an int, unlike the string flags around it, so it is 0 when nothing sets it and
     * equals compares it by value.
     */
    private int isclickneedlogin;
    private List<ApplicationBean> applicationlist;
    private List<BannerBean> bannerlist;

    /**
     * Being transient, this cache is not written out with the card; after deserialization it is
     * null, and getRightCornerEntrance builds a new one on first use.
     */
    private transient RightCornerEntrance rightCornerEntrance;

    public String getCardguid() {
        return cardguid;
    }

    public String getCardname() {
        return cardname;
    }

    public String getRowguid() {
        return rowguid;
    }

    public String getMinih5() {
        return minih5;
    }

    public String getContenturl() {
        return contenturl;
    }

    public String getLatestCreateTime() {
        return latestCreateTime;
    }

    public int getIsclickneedlogin() {
        return isclickneedlogin;
    }

    public List<ApplicationBean> getApplicationlist() {
        return applicationlist;
    }

    public void setApplicationlist(List<ApplicationBean> applicationlist) {
        this.applicationlist = applicationlist;
    }

    public List<BannerBean> getBannerlist() {
        return bannerlist;
    }

    public String getLefticon() {
        return lefticon;
    }

    public String getLefttitle() {
        return lefttitle;
    }

    public String getLefttitlesize() {
        return lefttitlesize;
    }

    public String getLefttitlecolor() {
        return lefttitlecolor;
    }

    public String getRighticon() {
        return righticon;
    }

    public String getRighttitle() {
        return righttitle;
    }

    public String getRighttitlesize() {
        return righttitlesize;
    }

    public String getRighttitlecolor() {
        return righttitlecolor;
    }

    /** seconds a banner picture stays; 0 when unset */
    public int getBannerduring() {
        return MessageTipUtil.parseInt(bannerduring, 0);
    }

    public boolean isApplicationCard() {
        // TextUtils.equals is null-safe, so a card with no cardtype fails all six type checks
        // instead of throwing.
        return TextUtils.equals(cardtype, "0");
    }

    public boolean isNormalWebCard() {
        return TextUtils.equals(cardtype, "1");
    }

    public boolean isCustomWebCard() {
        return TextUtils.equals(cardtype, "2");
    }

    public boolean isBannerCard() {
        return TextUtils.equals(cardtype, "3");
    }

    public boolean isFoldableWebCard() {
        return TextUtils.equals(cardtype, "4");
    }

    public boolean isMiniH5Card() {
        return TextUtils.equals(cardtype, "5");
    }

    public int getMarginLeft() {
        // All five size getters follow this path: parse the string with 0 as the fallback, then
        // pass the number through DensityUtil.dp2px. For example, marginleft "12" becomes
        // dp2px(12).
        return DensityUtil.dp2px(MessageTipUtil.parseInt(marginleft, 0));
    }

    public int getMarginRight() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(marginright, 0));
    }

    /** the corner radius in px */
    public int getRadius_2() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(radius, 0));
    }

    public int getDefaultHeightPxValue() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(defaultheight, 0));
    }

    public int getMaxHeightPxValue() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(maxheight, 0));
    }

    /**
     * The background colour, fully transparent when istransparent is "1"; white when unset or
     * unreadable.
     */
    public int getBackgroundColor() {
        if (!TextUtils.isEmpty(backgroundcolor)) {
            try {
                // The leading # is dropped so that the two-digit alpha can go in front; "3366CC"
                // and "#3366CC" give the same colour.
                String color = backgroundcolor.startsWith("#") ? backgroundcolor.substring(1) : backgroundcolor;
                // Example: backgroundcolor "#3366CC" with istransparent "1" builds "#003366CC",
                // with alpha 0; any other istransparent builds "#FF3366CC", which is fully opaque.
                String alpha = TextUtils.equals("1", istransparent) ? "00" : "FF";
                // Color.parseColor throws IllegalArgumentException for a string it cannot read.
                // Examples are an eight-digit value that already carries its own alpha ("#FF" plus
                // eight digits) or a colour name such as "red" behind the prefix. The catch then
                // falls through to white.
                return Color.parseColor("#" + alpha + color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Color.WHITE;
    }

    public RightCornerEntrance getRightCornerEntrance() {
        // Built on the first call and reused afterwards, so repeated calls return the same object
        // for this card.
        if (rightCornerEntrance == null) {
            rightCornerEntrance = new RightCornerEntrance(this);
        }
        return rightCornerEntrance;
    }

    /**
     * The same card again (same settings) is equal, so a refreshed list keeps its views.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CardDetailBean)) return false;
        CardDetailBean that = (CardDetailBean) o;
        // Compares the login flag, both guids, name, type, both heights, colour, transparency,
        // content url, the three entrance addresses and both titles. The two lists, margins,
        // radius, icons, title sizes and colours, bannerduring and latestCreateTime are not
        // compared, so cards that differ only there are equal.
        return isclickneedlogin == that.isclickneedlogin
                && Objects.equals(cardguid, that.cardguid)
                && Objects.equals(rowguid, that.rowguid)
                && Objects.equals(cardname, that.cardname)
                && Objects.equals(cardtype, that.cardtype)
                && Objects.equals(defaultheight, that.defaultheight)
                && Objects.equals(maxheight, that.maxheight)
                && Objects.equals(backgroundcolor, that.backgroundcolor)
                && Objects.equals(istransparent, that.istransparent)
                && Objects.equals(contenturl, that.contenturl)
                && Objects.equals(minih5, that.minih5)
                && Objects.equals(h5, that.h5)
                && Objects.equals(android, that.android)
                && Objects.equals(lefttitle, that.lefttitle)
                && Objects.equals(righttitle, that.righttitle);
    }

    @Override
    public int hashCode() {
        // Hashes five of the fields that equals compares, so equal cards always hash alike.
        return Objects.hash(cardguid, rowguid, cardname, cardtype, contenturl);
    }

    /**
     * The card's right-corner button as an entrance; it reads the card on every call.
     */
    public static class RightCornerEntrance implements Entrance, Serializable {
        /**
         * Held as a reference to the card, so every getter below sees later changes to the card's
         * fields.
         */
        private final CardDetailBean card;

        public RightCornerEntrance(CardDetailBean card) {
            this.card = card;
        }

        @Override
        public String getGuid() {
            // Always empty: the corner button has no guid of its own.
            return "";
        }

        @Override
        public String getAndroidEntrance() {
            // Null becomes "", so callers always get a non-null string and the has* checks below
            // only need isEmpty.
            return card.android == null ? "" : card.android;
        }

        @Override
        public String getH5Entrance() {
            return card.h5 == null ? "" : card.h5;
        }

        @Override
        public String getEPH5Entrance() {
            return card.minih5 == null ? "" : card.minih5;
        }

        @Override
        public String getEntranceType() {
            // The type comes from righteventtype, not from cardtype.
            return card.righteventtype == null ? "" : card.righteventtype;
        }

        @Override
        public boolean hasAndroidEntrance() {
            return !getAndroidEntrance().isEmpty();
        }

        @Override
        public boolean hasH5Entrance() {
            return !getH5Entrance().isEmpty();
        }

        @Override
        public boolean hasEPH5Entrance() {
            return !getEPH5Entrance().isEmpty();
        }
    }
}
