package logging.tree

import android.util.Log

/**
 * 按标签输出日志：TagLogger.tag("EC").info(...)
 */
class TagLogger private constructor(private val tag: String) {
    fun debug(message: String?) = Log.d(tag, message.orEmpty())

    fun info(message: String?) = Log.i(tag, message.orEmpty())

    fun error(message: String?) = Log.e(tag, message.orEmpty())

    companion object {
        @JvmStatic
        fun tag(tag: String) = TagLogger(tag)
    }
}
