/*
 * Forwards the network hooks the EC layer needs to the platform's INetworkProvider, which is
 * looked up once at construction. handleException always returns an Exception. When no provider
 * exists, it produces an ApiException with code -1. The trust manager and hostname verifier pass
 * through as nullable values. The interceptor list is built from a SecurityParam made from the
 * caller's pair.
 */
package com.quaralia.ec.business.service.ecimpl

import com.quaralia.core.util.security.SecurityParam
import com.quaralia.ec.ecservice.IECInternalNetworkServiceProvider
import com.quaralia.platform.service.providers.INetworkProvider
import app.net.exception.ApiException
import service.locator.ServiceLocator
import okhttp3.Interceptor
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.X509TrustManager

class ECInternalNetworkImpl : IECInternalNetworkServiceProvider {

    private val networkServiceProvider: INetworkProvider? =
        ServiceLocator.findService(INetworkProvider::class.java)

    override fun handleException(throwable: Throwable?): Exception {
        // Without a provider, every throwable, null included, maps to ApiException(-1), and the
        // original cause is not passed on.
        return networkServiceProvider?.handleException(throwable) ?: ApiException(-1)
    }

    override fun provideTrustManager(): X509TrustManager? {
        return networkServiceProvider?.provideTrustManager()
    }

    override fun provideHostnameVerifier(): HostnameVerifier? {
        return networkServiceProvider?.provideHostnameVerifier()
    }

    override fun provideExtraInterceptors(
        securityParam: Pair<Int, Array<String>>,
        isCloudEnergy: Boolean
    ): List<Interceptor>? {
        // The pair's first value becomes the security type and its second the params. Null entries
        // are removed from the list. The whole result is null when there is no provider or the
        // provider returns null.
        return networkServiceProvider?.provideExtraInterceptors(
            SecurityParam(securityParam.first, securityParam.second), isCloudEnergy
        )?.filterNotNull()
    }
}
