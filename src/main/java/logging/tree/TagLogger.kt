package logging.tree

import timber.log.Timber

/**
 * 按标签输出日志：TagLogger.tag("EC").info(...)
 */
class TagLogger private constructor(private val tag: String) {
    fun debug(message: String?) = Timber.tag(tag).d(message)

    fun info(message: String?) = Timber.tag(tag).i(message)

    fun error(message: String?) = Timber.tag(tag).e(message)

    companion object {
        @JvmStatic
        fun tag(tag: String) = TagLogger(tag)
    }
}
