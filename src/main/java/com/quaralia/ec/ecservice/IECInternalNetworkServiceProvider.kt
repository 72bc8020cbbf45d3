package com.quaralia.ec.ecservice

import app.service.provider.ServiceProvider
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor

/**
 * Contract for TLS hostname and trust checks, extra OkHttp interceptors chosen from securityParam
 * and a debug flag, and turning any throwable into an Exception.
 */
interface IECInternalNetworkServiceProvider : ServiceProvider {

    fun provideHostnameVerifier(): HostnameVerifier?

    fun provideTrustManager(): X509TrustManager?

    fun provideExtraInterceptors(
        securityParam: Pair<Int, Array<String>>, debug: Boolean
    ): List<Interceptor>?

    fun handleException(throwable: Throwable?): Exception
}
