package app.network

import timber.log.Timber
import com.google.gson.JsonObject
import log.core.LogFormatter
import timber.log.Timber
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.net.URLDecoder

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startRequestTime = System.currentTimeMillis()

        synchronized(LoggingInterceptor::class.java) {
            Timber.tag("EC_HttpRequest").w(LogFormatter.format(request.method() + " ===> " + request.url()))
            val request_headers = JsonObject()
            for (key in request.headers().names()) {
                request_headers.addProperty(key, request.header(key))
            }
            Timber.tag("EC_HttpRequest").e(LogFormatter.format(request_headers))
            val body: RequestBody? = request.body()
            var stringBody = ""
            if (body != null) {
                try {
                    val sink: Buffer = Buffer()
                    body.writeTo(sink)
                    // 只读取一次，解码失败时仍可记录原始内容
                    val rawBody = sink.readUtf8()
                    stringBody = try {
                        URLDecoder.decode(rawBody, "utf-8")
                    } catch (e: Exception) {
                        rawBody
                    }
                    Timber.tag("EC_HttpRequest").d(LogFormatter.formatJson(stringBody))
                } catch (e: IOException) {
                    Timber.tag("EC_HttpRequest").i(LogFormatter.format(e))
                }
            }
        }

        val response: Response = chain.proceed(request)
        val endRequestTime = System.currentTimeMillis()

        val body = response.peekBody(1024*1024)

        synchronized(LoggingInterceptor::class.java) {
            Timber.tag("EC_HttpResponse").w(LogFormatter.format("${response.request().method()}\t${response.code()} <=== ${response.request().url()}\r\ntime: ${endRequestTime - startRequestTime}ms"))
            Timber.tag("EC_HttpResponse").d(LogFormatter.formatJson(body.string()))
        }
        return response
    }
}
