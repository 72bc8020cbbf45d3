/*
 * Formats a date with the given pattern in the device's default locale.
 */
package base.framework.common.util.tools

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 日期格式化。 */
object DateUtils {
    @JvmStatic
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
