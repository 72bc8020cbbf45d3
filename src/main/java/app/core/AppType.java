package app.core;

/**
 * UNKNOWN covers any app that matches none of the other types.
 */
public enum AppType {
    /**
     * 主工程
     */
    MAIN,
    /**
     * 推送
     */
    PUSH,
    /**
     * 工具包
     */
    TOOLS,
    /**
     * 扩展包
     */
    EXT,
    SSS,
    LITE,
    /**
     * 未知的App
     */
    UNKNOWN,;
}
