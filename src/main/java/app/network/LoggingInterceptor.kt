package app.network

import com.google.gson.JsonObject
import log.core.LogFormatter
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
            w.a.a.c("EC_HttpRequest").f(LogFormatter.format(request.method + " ===> " + request.url))
            val request_headers = JsonObject()
            for (key in request.headers.names()) {
                request_headers.addProperty(key, request.header(key))
            }
            w.a.a.c("EC_HttpRequest").k(LogFormatter.format(request_headers))
            val body: RequestBody? = request.body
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
                    w.a.a.c("EC_HttpRequest").a(LogFormatter.formatJson(stringBody))
                } catch (e: IOException) {
                    w.a.a.c("EC_HttpRequest").b(LogFormatter.format(e))
                }
            }
        }

        val response: Response = chain.proceed(request)
        val endRequestTime = System.currentTimeMillis()

        val body = response.peekBody(1024*1024)

        synchronized(LoggingInterceptor::class.java) {
            w.a.a.c("EC_HttpResponse").f(LogFormatter.format("${response.request.method}\t${response.code} <=== ${response.request.url}\r\ntime: ${endRequestTime - startRequestTime}ms"))
            w.a.a.c("EC_HttpResponse").a(LogFormatter.formatJson(body.string()))
        }
        return response
    }
}
