/*
 * Holds one child portal's fields as strings and turns its two layout spacings into pixel values
 * on request.
 */
package com.quaralia.app.bean;

import app.common.device.DensityUtil;
import app.common.util.MessageTipUtil;

public class PortalChildrenBean {

    public String portalguid;
    public String portalname;
    public String backgroundimgurl;
    public String iconimgurl;
    public String firstcardtop;
    public String cardspace;
    public String parentportalguid;

    public String getBackgroundimgurl() {
        return backgroundimgurl;
    }

    public void setBackgroundimgurl(String backgroundimgurl) {
        this.backgroundimgurl = backgroundimgurl;
    }

    public String getIconimgurl() {
        return iconimgurl;
    }

    public void setIconimgurl(String iconimgurl) {
        this.iconimgurl = iconimgurl;
    }

    public int getCardSpace() {
        // cardspace is parsed as an int, with 0 passed as the fallback, then converted from dp to
        // px; for example "8" becomes dp2px(8).
        return DensityUtil.dp2px(MessageTipUtil.parseInt(cardspace, 0));
    }

    public int getFirstCardTop() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(firstcardtop, 0));
    }


}
