/*
 * Supplies an unbuilt OkHttpClient.Builder so callers can adjust it before build; NetworkManager
 * holds the default implementation.
 */
package app.core.framework.net.client

import com.quaralia.core.util.security.SecurityParam
import okhttp3.OkHttpClient

/**
 * 提供构建 OkHttp 客户端所用的构造器。
 *
 */
interface OkHttpBuilderFactory {
    fun newClientBuilder(securityParam: SecurityParam?, isSecure: Boolean, connectTimeout: Long, readTimeout: Long): OkHttpClient.Builder
}
