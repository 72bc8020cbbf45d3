/*
 * Splits a URL's query into a map of decoded names and values.
 */
package app.base.web.util

import java.net.URLDecoder

/**
 * Url helpers.
 */
object UrlUtil {

    /** The query parameters of [url], decoded; null when the url has no query. */
    @JvmStatic
    fun getUrlParams(url: String?): MutableMap<String?, Any?>? {
        if (url.isNullOrEmpty() || !url.contains("?")) return null
        // Takes the text after the first '?' up to '#': "a?x=1&y#f" gives x="1" and y="".
        val query = url.substring(url.indexOf('?') + 1).substringBefore('#')
        val map: MutableMap<String?, Any?> = HashMap()
        for (pair in query.split("&")) {
            if (pair.isEmpty()) continue
            val name = pair.substringBefore('=')
            val value = if (pair.contains('=')) pair.substringAfter('=') else ""
            // A repeated name keeps its last value.
            map[decode(name)] = decode(value)
        }
        return map
    }

    /**
     * '+' becomes a space; a malformed escape such as "%zz" keeps the raw text.
     */
    private fun decode(text: String): String = try {
        URLDecoder.decode(text, "UTF-8")
    } catch (e: Exception) {
        text
    }
}
