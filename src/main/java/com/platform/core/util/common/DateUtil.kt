/*
 * Date formatting in the default locale; getCurrentTime gives the current moment as a 24-hour,
 * zero-padded timestamp.
 */
package com.platform.core.util.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * A new SimpleDateFormat is built per call because that class is not safe to share across
     * threads.
     */
    @JvmStatic
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    @JvmStatic
    fun getCurrentTime(): String = format(Date(), "yyyy-MM-dd HH:mm:ss")
}
