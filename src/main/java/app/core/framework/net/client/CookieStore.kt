/*
 * Keeps cookies per host in NetworkManager's shared map, so every client made by the default
 * builder factory shares one cookie store, whichever service factory created it.
 */
package app.core.framework.net.client

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieStore : CookieJar {

    /**
     * Replaces rather than merges the host's list, so cookies from an earlier response that the
     * latest one omits are lost; path is not considered.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // 按 host 保存收到的所有 Cookie
        NetworkManager.getCookies()[url.host()] = cookies.toList()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // 返回该 host 下保存的 Cookie，没有则返回空列表
        val cookies = NetworkManager.getCookies()[url.host()]
        // Stored cookies are returned as they are, including any that have since expired.
        return cookies ?: ArrayList()
    }
}
