/*
 * Read-only description of the running app: its identifiers, version, release type, build tag and
 * flags. ProductInfoHolder supplies the implementation, and ProductInfoAccessor wraps each getter.
 */
package app.runtime.product;

/**
 * 产品信息,描述当前的应用的基本信息
 */
public interface ProductInfo {
    /**
     * 渠道Id
     */
    public String getChannelId();

    /**
     * 产品Id
     */
    public String getProductId();

    /**
     * 应用版本号
     */
    public String getProductVersion();

    /**
     * 发版类型
     */
    public String getReleaseType();

    public abstract String getTrackerId();

    /**
     * 构建TAG
     */
    public String getBuildTag();

    public boolean isSilent();

    /**
     * 是否在后台
     */
    public boolean isBackground();

    /**
     * 是否为Debug模式
     */
    public boolean isDebug();
}
