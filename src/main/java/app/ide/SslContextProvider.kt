/*
 * Loads a BKS keystore from the app assets and builds a TLS SSLContext and a TrustManagerFactory
 * from it, caching both for later calls. The same keystore supplies both the client keys and the
 * trusted certificates. A failed load leaves nulls in the returned pair, so callers must check for
 * them.
 */
package app.ide

import app.common.AppContext
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object SslContextProvider {
    private var sslContext: SSLContext? = null
    private var trustManagerFactory: TrustManagerFactory? = null

    /** 懒加载并返回 SSLContext 与 TrustManagerFactory，避免重复创建。 */
    fun getSslPair(): Pair<SSLContext?, TrustManagerFactory?> {
        // Rebuilds if either object is missing. Because trustManagerFactory is assigned before the
        // keystore loads, a failure partway can leave it set while sslContext stays null, and the
        // next call then retries.
        if (sslContext == null || trustManagerFactory == null) {
            try {
                val keyManagerFactory = KeyManagerFactory.getInstance("X509")
                trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())

                val keyStore = KeyStore.getInstance("BKS")
                val inputStream = AppContext.application.assets.open("ecli.bks")
                val password = "KEYSTORE_PASSWORD".toCharArray()
                keyStore.load(inputStream, password)
                inputStream.close()

                // The keystore password also serves as the key password, so every private key in
                // the store must share it.
                keyManagerFactory.init(keyStore, password)
                trustManagerFactory?.init(keyStore)

                sslContext = SSLContext.getInstance("TLS")
                sslContext?.init(keyManagerFactory.keyManagers, trustManagerFactory?.trustManagers, null)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        return Pair(sslContext, trustManagerFactory)
    }
}
