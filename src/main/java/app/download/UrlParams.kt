/*
 * Appends a JSON object's primitive values to a string as query parameters, without encoding them.
 */
package app.download

import com.google.gson.JsonObject

private fun String.appendQuery(builder: StringBuilder): String {
    return when {
        builder.isEmpty() -> this
        // For example, "/p" with {a:1,b:"x"} gives "/p?a=1&b=x", with the trailing "&" dropped.
        contains("?") -> "$this&"+builder.toString().substringBeforeLast("&")
        else -> "$this?"+builder.toString().substringBeforeLast("&")
    }
}

fun String.buildUrl(params: JsonObject?): String {
    params ?: return this
    val builder = StringBuilder()
    params.keySet()?.forEach {
        val value = params.get(it)
        if (value != null && value.isJsonPrimitive)
            builder.append("$it=${value.asString}&")
    }
    return appendQuery(builder)
}
