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

}
