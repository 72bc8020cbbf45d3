/*
 * Fallback product info with fixed placeholder strings and false flags, except isBackground, which
 * is the inverse of the cached one-second foreground check.
 */
package app.runtime.product;

import app.runtime.SystemUtil;

public class DefaultProductInfo implements ProductInfo {

    @Override
    public boolean isBackground() {
        // A failed foreground check returns false, so in that case this reports background.
        return !SystemUtil.isAtFrontDeskCached();
    }

    @Override
    public boolean isDebug() {
        return false;
    }


    @Override
    public String getChannelId() {
        return "";
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    @Override
    public String getTrackerId() {
        return "UnknowTrackerID";
    }

    @Override
    public String getBuildTag() {
        return "";
    }

    @Override
    public String getProductId() {
        return "UnknowProductId";
    }

    @Override
    public String getProductVersion() {
        return "UnknownProductVersion";
    }

    @Override
    public String getReleaseType() {
        return "UnknowReleaseType";
    }
}
