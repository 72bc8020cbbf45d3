package log.core

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Turns whatever is logged into text: throwables become their stack trace, JSON text is
 * pretty-printed, other objects are written as JSON. decorate frames a message as
 * Logger2.strategy asks.
 */
object LogFormatter {

    private val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    private const val TOP = "┌────────────────────────────────────────────────────────"
    private const val MIDDLE = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄"
    private const val BOTTOM = "└────────────────────────────────────────────────────────"

    @JvmStatic
    fun format(obj: Any?): String = when (obj) {
        null -> "null"
        is Throwable -> StringWriter().also { obj.printStackTrace(PrintWriter(it)) }.toString()
        is CharSequence -> obj.toString()
        is Number, is Boolean, is Char -> obj.toString()
        else -> toJson(obj)
    }

    @JvmStatic
    fun formatJson(json: String?): String {
        if (json.isNullOrBlank()) return json ?: "null"
        return try {
            gson.toJson(JsonParser.parseString(json))
        } catch (e: Exception) {
            json
        }
    }

    @JvmStatic
    fun toJson(obj: Any?): String = try {
        gson.toJson(obj)
    } catch (e: Exception) {
        obj.toString()
    }

    /** Frames the message with borders, the thread and the calling line, as the strategy allows. */
    @JvmStatic
    fun decorate(message: String): String {
        val strategy = Logger2.strategy
        if (!strategy.enableFormat) return message
        val sep = LogConstants.lineSeparator ?: "\n"
        val lines = ArrayList<String>()
        if (strategy.enableOuterBorder) lines.add(TOP)
        if (strategy.enableThreadMessage) {
            lines.add("│ Thread: " + Thread.currentThread().name)
        }
        if (strategy.enableStackMessage) {
            callerFrame()?.let { lines.add("│ at $it") }
        }
        if (strategy.enableMiddleBorder && lines.size > (if (strategy.enableOuterBorder) 1 else 0)) {
            lines.add(MIDDLE)
        }
        message.split(sep, "\n").forEach { lines.add(if (strategy.enableOuterBorder) "│ $it" else it) }
        if (strategy.enableOuterBorder) lines.add(BOTTOM)
        return lines.joinToString(sep)
    }

    /** The first frame outside logging code. */
    private fun callerFrame(): StackTraceElement? = Throwable().stackTrace.firstOrNull {
        !it.className.startsWith("log.") && !it.className.startsWith("timber.")
    }
}
