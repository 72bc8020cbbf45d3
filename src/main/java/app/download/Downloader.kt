/*
 * Downloads a URL into a file in a given directory and returns the file's path, reporting byte
 * progress along the way. A one-off OkHttp client is built for each call. Interceptors and a trust
 * manager come from the network service provider, and a hostname verifier comes from
 * NetworkClient's provider. The client is wrapped in Retrofit, and ApiService.downloadRawUrl
 * fetches the body. The file name comes from the argument or else from the Content-disposition
 * header, and the body is copied into the file while one DownloadProgress object is updated and
 * handed to onProgress.
 */
package app.download

import android.net.Uri
import app.common.AppContext
import app.download.progress.DownloadProgress
import app.network.ApiService
import app.network.NetworkClient
import app.service.ServiceLocator
import com.quaralia.ec.R
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.ecservice.IECInternalNetworkServiceProvider
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object Downloader {
    private val fileNameRegex = "file[Nn]ame=(.*)".toRegex()
    suspend fun downloadToCustomPath(
        url: String?,
        dir: String,
        fileName: String?,
        onProgress: ((DownloadProgress) -> Unit)?
    ): String {
        // Null and empty URLs fail before any provider lookup or client setup.
        if (url.isNullOrEmpty()) throw Exception("empty url")
        val networkProvider =
            ServiceLocator.loadService(IECInternalNetworkServiceProvider::class.java)
        val infoProvider = ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)

        // 创建Retrofit构建器
        val retrofitBuilder = Retrofit.Builder()
        val okHttpBuilder = OkHttpClient().newBuilder()

        if (networkProvider != null) {
            // Without an info provider, the security parameter defaults to 0 with an empty array.
            val extraInterceptors = networkProvider.provideExtraInterceptors(
                infoProvider?.securityParam ?: Pair(0, arrayOf<String>()),
                true
            )
            extraInterceptors?.forEach {
                okHttpBuilder.addInterceptor(it)
            }
        }

        val trustManager = networkProvider?.provideTrustManager()
        if (trustManager != null) {
            try {
                // Any failure building the SSL context is printed and ignored, so the builder
                // keeps its default socket factory.
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, arrayOf<X509TrustManager>(trustManager), SecureRandom())
                okHttpBuilder.sslSocketFactory(sslContext.socketFactory)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val hostnameVerifier = NetworkClient.networkProvider?.provideHostnameVerifier()
        if (hostnameVerifier != null) {
            okHttpBuilder.hostnameVerifier(hostnameVerifier)
        }

        // Retrofit needs a base URL to build, even though the download URL is passed to
        // downloadRawUrl separately.
        retrofitBuilder.client(okHttpBuilder.build())
            .baseUrl("http://files.example")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        val retrofit = retrofitBuilder.build()
        val apiService = retrofit.create<ApiService>(ApiService::class.java)
        val responseBody = apiService.downloadRawUrl(url)
        val body = responseBody.body() ?: throw Throwable("empty response body")

        val headers = responseBody.headers()
        // OkHttp matches header names case-insensitively, so Content-Disposition is found here
        // too.
        val contentDisposition = headers.get("Content-disposition")

        // 构造下载进度对象
        val downloadProgress = DownloadProgress()
        // 获取文件名
        var _fileName = fileName
        // Example: filename="report.pdf" gives "report.pdf" after the =, then "report.pdf without
        // the closing quote, then report.pdf after the opening quote.
        if (_fileName.isNullOrEmpty()) {
            val fileName1 =
                fileNameRegex.find(contentDisposition ?: "")?.value?.substringAfter("=")
            _fileName = if (fileName1?.endsWith("\"") == true) {
                fileName1.substringBeforeLast("\"")
            } else {
                fileName1
            }
            _fileName = if (_fileName?.contains("\"") == true) {
                _fileName.substringAfter("\"")
            } else {
                _fileName
            }
            // Keeps only the text after the last / or \, so a/b.txt becomes b.txt; . and .. are
            // cleared so the empty-name check below rejects them.
            _fileName = _fileName?.substringAfterLast('/')?.substringAfterLast('\\')
            if (_fileName == "." || _fileName == "..") {
                _fileName = null
            }
        }
        // The body is closed here because the try/finally that closes its stream has not started
        // yet.
        if (_fileName.isNullOrEmpty()) {
            body.close()
            throw Exception("empty file name")
        }
        // This is the returned path, with dir and the name joined as text and no separator
        // inserted, e.g. /data/dl/ plus a.pdf.
        downloadProgress.filePath = dir + _fileName
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = body.byteStream()
            val fileCustomDir = File(dir)
            if (!fileCustomDir.exists()) {
                fileCustomDir.mkdirs()
            }

            // 检查目标文件是否存在
            val destinationFile = File(dir, _fileName)
            // An existing file with the same name is deleted before the new download is written.
            if (destinationFile.exists()) {
                destinationFile.delete()
            }

            // 打开目标文件的输出流
            outputStream =
                AppContext.application.contentResolver.openOutputStream(Uri.fromFile(File(dir, _fileName)))

            // contentLength is -1 when the server sends no length, which turns off the size check
            // after the copy.
            downloadProgress.total = body.contentLength()
            val buffer = ByteArray(1024) // 缓冲区大小
            var bytesRead: Int
            var totalBytesRead = 0L
            // Each read returns up to 1024 bytes, so a 2500-byte body may arrive as 1024, 1024 and
            // 452. onProgress gets the same mutable object every time, so a listener that keeps it
            // will see later values.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream?.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                downloadProgress.current = totalBytesRead
                onProgress?.invoke(downloadProgress)
            }
            outputStream?.flush()
        } finally {
            // Both streams close even when copying throws, and closing the body's stream releases
            // the response.
            inputStream?.close()
            outputStream?.close()
        }
        // This runs after both streams close. When total is known, a byte count different from
        // it throws here.
        if (downloadProgress.total >= 0 && downloadProgress.current != downloadProgress.total) {
            throw Exception(AppContext.application.getString(R.string.ec_error_download_unfinished))
        }
        return downloadProgress.filePath
    }
}
