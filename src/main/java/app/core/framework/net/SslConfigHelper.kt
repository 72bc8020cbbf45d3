/*
 * Builds, once and on first use, a trust manager from the platform's default trusted certificates
 * and a TLS socket factory that uses it. The getters return these same instances to every caller.
 * Host names are checked by the platform's default verifier.
 */
package app.core.framework.net

import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS settings for the app's HTTP clients: the platform's trusted certificates and its standard
 * host name check.
 */
object SslConfigHelper {

    private val platformTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trusted certificates.
        factory.init(null as KeyStore?)
        // first() throws if the factory returns no X509TrustManager.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    private val socketFactory: SSLSocketFactory by lazy {
        // Null key managers mean no client certificate is offered. A null SecureRandom uses the
        // default one.
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(platformTrustManager), null) }.socketFactory
    }

    @JvmStatic
    fun getTrustManager(): X509TrustManager = platformTrustManager

    @JvmStatic
    fun getSslSocketFactory(): SSLSocketFactory = socketFactory

    @JvmStatic
    fun getHostnameVerifier(): HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
}
