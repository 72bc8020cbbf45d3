package app.service.provider

/**
 * 服务提供接口
 */
interface ServiceProvider
