/*
 * Holds the line separator and a default log tag that can be changed at runtime.
 */
package log.core

object LogConstants {

    @JvmStatic
    val lineSeparator: String? = System.getProperty("line.separator")
    @JvmStatic
    var defaultTag = "Ept"

    @JvmStatic
    fun tag(): String = defaultTag
}
