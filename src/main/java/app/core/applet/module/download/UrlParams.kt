package app.core.applet.module.download

import com.google.gson.JsonObject
import java.net.URLEncoder

/**
 * Appends every entry of [params] to [url] as a query parameter (after "?" or "&"); a text value
 * goes in as its text, any other value as its JSON, both URL-encoded.
 */
fun buildUrl(url: String, params: JsonObject): String {
    val sb = StringBuilder(url)
    for ((key, value) in params.entrySet()) {
        val text = if (value.isJsonPrimitive) value.asString else value.toString()
        sb.append(if (sb.contains('?')) '&' else '?')
            .append(key).append('=').append(URLEncoder.encode(text, "UTF-8"))
    }
    return sb.toString()
}
