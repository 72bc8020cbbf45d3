package lib.shared.common.helper.util

/**
 * Conversions that fall back to a default instead of failing.
 */
object ConvertUtil {

    @JvmStatic
    fun parseInt(text: String?, defaultValue: Int): Int = text?.trim()?.toIntOrNull() ?: defaultValue
}
