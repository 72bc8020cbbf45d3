package service.api

/**
 * The base of the business service providers is the locator's service marker: one thing under two names.
 */
typealias IBaseServiceProvider = Service2
