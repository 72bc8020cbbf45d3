package app.bridge.api

/**
 * 桥接总接口
 */
interface BridgeApi
