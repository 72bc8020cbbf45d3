/*
 * Converts a Gson JSON object into an Android Bundle entry by entry, picking the Bundle type from
 * the kind of each JSON value.
 */
package app.platform.applet.util

import android.os.Bundle
import com.google.gson.JsonObject

/**
 * 页面参数转 Bundle：字符串、数字、布尔按原类型放入，对象与数组放其 JSON 文本；null 得到空 Bundle
 */
object BundleParser {
    @JvmStatic
    fun toBundle(json: JsonObject?): Bundle {
        val bundle = Bundle()
        json?.entrySet()?.forEach { (key, value) ->
            when {
                // A JSON null still creates the key, holding a null string.
                value == null || value.isJsonNull -> bundle.putString(key, null)
                value.isJsonPrimitive -> {
                    val primitive = value.asJsonPrimitive
                    when {
                        primitive.isBoolean -> bundle.putBoolean(key, primitive.asBoolean)
                        primitive.isNumber -> {
                            val number = primitive.asNumber
                            // Whole numbers go in as int when they fit and as long otherwise: 7 or
                            // 7.0 give int 7, 3000000000 gives a long, and 2.5 gives a double.
                            if (number.toDouble() == number.toLong().toDouble()) {
                                val long = number.toLong()
                                // The range check keeps values such as 2147483648 from wrapping
                                // when they are narrowed to int.
                                if (long in Int.MIN_VALUE..Int.MAX_VALUE) bundle.putInt(key, long.toInt())
                                else bundle.putLong(key, long)
                            } else {
                                bundle.putDouble(key, number.toDouble())
                            }
                        }
                        else -> bundle.putString(key, primitive.asString)
                    }
                }
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }
}
