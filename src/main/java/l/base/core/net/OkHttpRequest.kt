package l.base.core.net

import com.liulishuo.okdownload.core.connection.DownloadConnection
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream

/**
 * A download connection made with OkHttp, so downloads share the app's client settings (timeouts,
 * TLS). One instance serves one request.
 */
class OkHttpRequest(private val client: OkHttpClient, url: String) : DownloadConnection,
    DownloadConnection.Connected {

    private val requestBuilder: Request.Builder = Request.Builder().url(url)
    private var request: Request? = null
    private var response: Response? = null

    override fun addHeader(name: String, value: String) {
        requestBuilder.addHeader(name, value)
    }

    override fun setRequestMethod(method: String): Boolean {
        requestBuilder.method(method, null)
        return true
    }

    @Throws(IOException::class)
    override fun execute(): DownloadConnection.Connected {
        val built = requestBuilder.build()
        request = built
        response = client.newCall(built).execute()
        return this
    }

    override fun release() {
        response?.close()
        response = null
        request = null
    }

    override fun getRequestProperties(): Map<String, List<String>> =
        (request ?: requestBuilder.build()).headers().toMultimap()

    override fun getRequestProperty(key: String): String? = (request ?: requestBuilder.build()).header(key)

    @Throws(IOException::class)
    override fun getResponseCode(): Int = response?.code() ?: throw IOException("Please invoke execute first!")

    @Throws(IOException::class)
    override fun getInputStream(): InputStream =
        response?.body()?.byteStream() ?: throw IOException("no response body")

    override fun getResponseHeaderFields(): Map<String, List<String>>? = response?.headers()?.toMultimap()

    override fun getResponseHeaderField(name: String): String? = response?.header(name)

    /** The last request's url differs from the first one when OkHttp followed a redirect. */
    override fun getRedirectLocation(): String? {
        val prior = response?.priorResponse() ?: return null
        return if (prior.isRedirect) response?.request()?.url()?.toString() else null
    }
}
