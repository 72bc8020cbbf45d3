/*
 * Runs synchronous OkHttp calls for the bridge and wraps each outcome in a Gson JsonObject. A
 * shared client is built once, using any trust manager and hostname verifier from the network
 * provider loaded through ServiceLocator. executeRequest turns the params into headers, adding a
 * Bearer token unless isAutoProxy opts out. It then calls through a per-call copy of the client
 * that adds logging, and returns data, statusCode and header fields.
 */
package app.auth.check

import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.ecservice.IECInternalNetworkServiceProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.network.LoggingInterceptor
import app.service.ServiceLocator
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

/**
 * HTTP 请求执行器 - 封装 OkHttp 请求
 */
object HttpRequester {

    val networkProvider: IECInternalNetworkServiceProvider? =
        ServiceLocator.loadService(IECInternalNetworkServiceProvider::class.java)

    val commonInfoProvider: IECInternalCommonInfoProvider? =
        ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)

    /**
     * These timeouts and the pool settings (up to 5 idle connections, each kept 1 second) carry
     * over to every per-call client derived from this one.
     */
    private val client: OkHttpClient = run {
        val builder = OkHttpClient().newBuilder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))

        // 应用 HTTPS 配置
        networkProvider?.provideTrustManager()?.let { trustManager ->
            try {
                // If TLS setup throws, the trace is printed and the builder keeps OkHttp's default
                // socket factory.
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, arrayOf(trustManager), SecureRandom())
                builder.sslSocketFactory(sslContext.socketFactory)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        networkProvider?.provideHostnameVerifier()?.let { hostnameVerifier ->
            builder.hostnameVerifier(hostnameVerifier)
        }
        builder.build()
    }

    /**
     * 从参数的 Content-Type 解析媒体类型，解析失败时返回默认类型
     */
    @JvmStatic
    fun resolveMediaType(jsonObject: JsonObject?, defaultMediaType: MediaType): MediaType {
        // A missing Content-Type becomes an empty string, for which MediaType.parse returns null,
        // so the default is used; an unparsable value falls back the same way.
        val contentType = jsonObject?.get("Content-Type")?.asString ?: ""
        return MediaType.parse(contentType) ?: defaultMediaType
    }

    /**
     * 构建授权头
     */
    private fun buildAuthorizationHeader(): String {
        val token = commonInfoProvider?.token
        // With no provider, no token or no access_token key, the value is empty and the header
        // becomes just "Bearer ".
        val accessToken = token?.optString("access_token") ?: ""
        return "Bearer $accessToken"
    }

    /**
     * 执行网络请求
     */
    fun executeRequest(
        params: JsonObject?,
        requestBuilder: Request.Builder,
        type: String? = "text",
        flag: Boolean = false
    ): JsonObject {
        // 构建请求头：未指定 isAutoProxy、其值为 null 或 "1" 时附加 Authorization 头
        val headers = Headers.Builder()
        // Authorization is added when params lack isAutoProxy, or when it is JSON null or "1"; any
        // other value, such as "0", sends no token. The key is removed on every path so that it
        // never becomes a header below.
        val authorizationHeader = params?.get("isAutoProxy")
        if (params != null) {
            if (!params.has("isAutoProxy")) {
                headers["Authorization"] = buildAuthorizationHeader()
                params.remove("isAutoProxy")
            } else if (authorizationHeader != null && (authorizationHeader.isJsonNull || authorizationHeader.asString == "1")) {
                headers["Authorization"] = buildAuthorizationHeader()
                params.remove("isAutoProxy")
            }
            params.remove("isAutoProxy")
        }

        // Each remaining param with a non-empty string value becomes a header, replacing an
        // Authorization value set above if params carry that key.
        params?.keySet()?.forEach { key ->
            val value = params.get(key)?.asString
            if (!value.isNullOrEmpty()) {
                headers[key] = value
            }
        }
        requestBuilder.headers(headers.build())
        val request = requestBuilder.build()
        val okHttpClient = client.newBuilder().apply {
            addInterceptor(LoggingInterceptor())
        }.build()
        // execute() blocks the calling thread, so callers must stay off the Android main thread;
        // network failures surface as exceptions.
        val response = okHttpClient.newCall(request).execute()

        // 构建返回结果
        val jsonObject = JsonObject()
        val responseBodyStr = response.body()?.string().orEmpty()

        // 处理响应体
        if (type.isNullOrEmpty() || type.equals("text", ignoreCase = true)) {
            jsonObject.addProperty("data", responseBodyStr)
        } else {
            try {
                jsonObject.add("data", JsonParser.parseString(responseBodyStr).asJsonObject)
            } catch (e: Exception) {
                if (type.equals("auto", ignoreCase = true)) {
                    jsonObject.addProperty("data", responseBodyStr)
                } else {
                    throw Exception("响应数据不是json数据，请修改`type`值为`text`之后，重新访问")
                }
            }
        }

        jsonObject.addProperty("statusCode", response.code())
        jsonObject.addProperty("header", response.headers().toString())
        return jsonObject
    }
}
