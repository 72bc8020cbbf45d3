/*
 * Static entry points to product info. getProductInfo returns the holder's preferred bean or its
 * fallback, and each Safe getter turns any throwable into an empty string or false. While no
 * preferred bean exists, every call retries the reflective lookup.
 */
package app.runtime.product;

/**
 * 产品信息,描述当前的应用的基本信息
 */
public final class ProductInfoAccessor {
    /**
     * A null or throwing preferred bean yields DefaultProductInfo from the holder's fallback
     * instead.
     */
    public static final ProductInfo getProductInfo() {
        return ProductInfoHolder.getInstance().getDefaultBean();
    }

    /**
     * Example: if the resolved product info throws from getChannelId, the caller gets an empty
     * string instead of the exception.
     */
    public static final String getChannelIdSafe() {
        try {
            return getProductInfo().getChannelId();
        } catch (final Throwable throwable) {
            return "";
        }
    }

    public static final String getBuildTagSafe() {
        try {
            return getProductInfo().getBuildTag();
        } catch (final Throwable throwable) {
            return "";
        }
    }

    public static final String getProductIdSafe() {
        try {
            return getProductInfo().getProductId();
        } catch (final Throwable throwable) {
            return "";
        }
    }

    public static final String getProductVersionSafe() {
        try {
            return getProductInfo().getProductVersion();
        } catch (final Throwable throwable) {
            return "";
        }
    }

    public static final String getReleaseTypeSafe() {
        try {
            return getProductInfo().getReleaseType();
        } catch (final Throwable throwable) {
            return "";
        }
    }

    public static final String getTrackerIdSafe() {
        try {
            return getProductInfo().getTrackerId();
        } catch (final Throwable throwable) {
            return "";
        }
    }

    public static final boolean isSilentSafe() {
        try {
            return getProductInfo().isSilent();
        } catch (final Throwable throwable) {
            return false;
        }
    }

    /**
     * A failure here reports foreground (false), whereas DefaultProductInfo treats a failed
     * foreground check as background.
     */
    public static boolean isBackgroundSafe() {
        try {
            return getProductInfo().isBackground();
        } catch (Throwable t) {
            return false;
        }
    }

    public static final boolean isDebugSafe() {
        try {
            return getProductInfo().isDebug();
        } catch (Throwable t) {
            return false;
        }
    }
}
