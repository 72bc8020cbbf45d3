package app.common.util

/**
 * Lenient conversions of loosely typed values (config strings, JSON fields, view tags) to numbers
 * and short texts.
 */
object MessageTipUtil {

    /** The value as an int: numbers are truncated, texts parsed (a decimal text too); else [default]. */
    @JvmStatic
    @JvmOverloads
    fun parseInt(value: Any?, default: Int = 0): Int {
        return when (value) {
            null -> default
            is Number -> value.toInt()
            else -> {
                val text = value.toString().trim()
                text.toIntOrNull() ?: text.toDoubleOrNull()?.toInt() ?: default
            }
        }
    }

    /** Two digits with a leading zero: 5 -> "05". */
    @JvmStatic
    fun formatTwoDigits(value: Long): String = String.format("%02d", value)

    @JvmStatic
    fun isNumber(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it.isDigit() }

    @JvmStatic
    fun trimPrefix(text: String?, prefix: String): String? = text?.removePrefix(prefix)

    /** The url trimmed, with its spaces percent-encoded, so that a WebView loads it as given. */
    @JvmStatic
    fun formatUrl(url: String?): String = url?.trim()?.replace(" ", "%20") ?: ""
}
