/*
 * Declares the hooks a network service supplies: extra OkHttp interceptors chosen from security
 * parameters and a platform flag, custom TLS trust and hostname checks, and turning any throwable
 * into an ApiException.
 */
package com.quaralia.platform.service.providers

import com.quaralia.core.util.security.SecurityParam
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.X509TrustManager
import app.net.exception.ApiException
import service.api.Service2
import okhttp3.Interceptor

interface INetworkProvider : Service2{
    // 可自定义网络请求拦截器
    fun provideExtraInterceptors(securityParam: SecurityParam?, isPlatform: Boolean): List<Interceptor?>?

    // 自定义信任校验器
    fun provideTrustManager(): X509TrustManager?

    // 自定义主机名校验器
    fun provideHostnameVerifier(): HostnameVerifier?

    // 处理异常
    fun handleException(throwable: Throwable?): ApiException
}
