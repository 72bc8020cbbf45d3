package log.tree

import log.core.LogFormatter
import log.core.TagLog
import timber.log.Timber

/**
 * Plain static logging on top of Timber: a tag and a message, or tag(...) for a TagLog.
 */
object Logger {

    @JvmStatic
    fun tag(tag: String?): TagLog = TagLog(tag)

    @JvmStatic
    fun debug(tag: String?, message: String?) = Timber.tag(tag).d(message)

    @JvmStatic
    fun info(tag: String?, message: String?) = Timber.tag(tag).i(message)

    @JvmStatic
    fun warn(tag: String?, message: String?) = Timber.tag(tag).w(message)

    @JvmStatic
    fun error(tag: String?, message: String?) = Timber.tag(tag).e(message)

    @JvmStatic
    fun error(tag: String?, message: String?, t: Throwable?) =
        Timber.tag(tag).e(message + "\n" + LogFormatter.format(t))

    @JvmStatic
    fun e(tag: String?, message: String?) = error(tag, message)
}
