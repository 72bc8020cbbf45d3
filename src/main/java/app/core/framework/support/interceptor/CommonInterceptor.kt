package app.core.framework.support.interceptor

import app.util2.LocaleManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * First interceptor of every client: tells the server the language the user chose for the app,
 * unless the request names one itself.
 */
class CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val language = LocaleManager.getCachedLanguage()
        if (request.header("Accept-Language") != null || language.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Accept-Language", language).build())
    }
}
