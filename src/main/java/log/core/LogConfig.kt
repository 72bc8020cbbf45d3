package log.core

/**
 * The tag that logs use when the caller names none.
 */
object LogConfig {
    @JvmStatic
    fun getTag(): String = LogConstants.defaultTag
}
