package l.base.core.net.param

/**
 * The request-parameter processor that the application installs into HttpParamCreator.
 */
class HttpParamProcessor
