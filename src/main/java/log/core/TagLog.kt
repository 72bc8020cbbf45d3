package log.core

import timber.log.Timber

/**
 * Logs under one tag, as Logger.tag, Logger2.tag and Logger2.logger hand it out.
 */
class TagLog(private val tag: String?) {

    private fun tree(): Timber.Tree = Timber.tag(tag ?: LogConstants.defaultTag)

    fun v(message: Any?) = tree().v(LogFormatter.format(message))

    fun d(message: Any?) = tree().d(LogFormatter.format(message))

    fun i(message: Any?) = tree().i(LogFormatter.format(message))

    fun debug(message: Any?) = d(message)

    fun info(message: Any?) = i(message)

    fun message(message: Any?) = d(message)

    fun log(message: Any?) = i(message)

    fun error(message: Any?) = tree().e(LogFormatter.format(message))
}
