package log.config

/**
 * 日志标签工具类
 */
class LogTag {

    /**
     * Starts null and is never assigned inside this class.
     */
    var tag: String? = null
        private set

    companion object {
        /** The tag that logs use by default. */
        @JvmStatic
        fun get(): String = log.core.LogConstants.defaultTag
    }
}
