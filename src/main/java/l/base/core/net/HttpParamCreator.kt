package l.base.core.net

import l.base.core.net.param.HttpParamProcessor

/**
 * Holds the processor that request parameters go through; the application sets it at start.
 */
object HttpParamCreator {
    @JvmStatic
    var paramProcessor: HttpParamProcessor? = null
}
