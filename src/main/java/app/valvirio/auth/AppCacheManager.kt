/*
 * Serves offline copies of the start parameters, card list, portal list and tab list from the
 * bundled cache.json asset, but only while cacheReady is true. The asset is read and parsed once,
 * on the first check made after cacheReady is set. Each check comes before any read of the cache,
 * so a false flag stops the asset from ever loading. Each get method repeats its matching has
 * check and returns null when that check fails.
 */
package app.valvirio.auth

import app.common.AppContext
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * 离线缓存管理器
 * 控制 assets/cache.json 离线缓存的读取和命中
 */
object AppCacheManager {

    /** 是否开启离线 cache 读取 */
    var cacheReady: Boolean = false

    /** 缓存 JSON 对象（懒加载，仅在 cacheReady=true 时有意义） */
    private val cacheJson: JsonObject by lazy {
        // Runs once, on the first read of cacheJson. Lines are joined without line breaks, so a
        // JSON string that spans lines loses its newline.
        val json = StringBuilder()
        try {
            BufferedReader(
                InputStreamReader(AppContext.application.assets.open("cache.json"))
            ).use { inputReader ->
                var line: String?
                while (inputReader.readLine().also { line = it } != null) {
                    json.append(line)
                }
            }
        } catch (e: IOException) {
            // A read failure is only logged. Any text read so far, possibly none, still goes to
            // the parser below.
            e.printStackTrace()
        }
        try {
            // Empty or partial text fails to parse and falls back to an empty object. Every has
            // check then returns false and every getter returns null.
            JsonParser.parseString(json.toString()).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
    }

    /**
     * 是否命中离线cache 读取（cacheReady=true 时才尝试访问 cache.json）
     */
    fun hasAppStartParams(): Boolean =
        cacheReady && cacheJson.has("appstartparams") && !cacheJson.get("appstartparams").isJsonNull

    /**
     * Counts as a hit only when the entry is an object whose cardlist is a non-empty array.
     */
    fun hasCardList(): Boolean =
        cacheReady && cacheJson.has("getcardbyprotalguid") &&
                cacheJson.get("getcardbyprotalguid").isJsonObject &&
                cacheJson.get("getcardbyprotalguid").asJsonObject.get("cardlist").isJsonArray &&
                cacheJson.get("getcardbyprotalguid").asJsonObject.get("cardlist").asJsonArray.size() > 0

    /**
     * Uses the same test as the card list, applied to the portal array inside getportal.
     */
    fun hasPortal(): Boolean =
        cacheReady && cacheJson.has("getportal") &&
                cacheJson.get("getportal").isJsonObject &&
                cacheJson.get("getportal").asJsonObject.get("portal").isJsonArray &&
                cacheJson.get("getportal").asJsonObject.get("portal").asJsonArray.size() > 0

    /**
     * Unlike the two checks above, tablist must itself be a non-empty array at the top level.
     */
    fun hasTabList(): Boolean =
        cacheReady && cacheJson.has("tablist") &&
                !cacheJson.get("tablist").isJsonNull &&
                cacheJson.get("tablist").isJsonArray &&
                cacheJson.get("tablist").asJsonArray.size() > 0

    /**
     * The appstartparams entry is only checked to be non-null, so its use as an object is assumed
     * here.
     */
    fun getAppStartParams(): JsonObject? =
        if (hasAppStartParams()) cacheJson.get("appstartparams").asJsonObject else null

    fun getCardList(): JsonArray? =
        if (hasCardList()) cacheJson.get("getcardbyprotalguid").asJsonObject.get("cardlist").asJsonArray else null

    fun getPortal(): JsonArray? =
        if (hasPortal()) cacheJson.get("getportal").asJsonObject.get("portal").asJsonArray else null

    fun getTabList(): JsonArray? =
        if (hasTabList()) cacheJson.get("tablist").asJsonArray else null
}
