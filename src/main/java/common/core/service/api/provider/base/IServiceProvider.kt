package common.core.service.api.provider.base

/**
 * The base of the service providers is the locator's service marker: one thing under two names.
 */
typealias IServiceProvider = service.api.Service2
