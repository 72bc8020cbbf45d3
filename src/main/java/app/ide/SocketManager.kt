package app.ide

import android.annotation.SuppressLint
import android.net.Uri
import com.quaralia.base.mvvm.event.SingleLiveData
import io.socket.client.IO
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URISyntaxException
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import log.core.LogFormatter
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

object SocketManager {

    /**
     * Exposed via getConnectionState; it receives true when connect returns without an exception
     * and false on every reset or failed connect.
     */
    private val connectionState = SingleLiveData<Boolean>()
    /**
     * Last URL built by connect; it is used in log lines and passed to the scp handler, so it must
     * be set before any scp command arrives.
     */
    private var currentUrl: String? = null

    /** Socket 连接成功回调。 */
    private fun onConnect(vararg args: Any) {
        Timber.tag("EC_Socket").i(LogFormatter.format("connected on url: $currentUrl"))
        // Announces this device to the IDE by emitting event r with the system info as soon as the
        // connection is up.
        SocketClientHolder.client?.emit("r", IdeSocketClient.getSystemInfo())
    }

    /** Socket 断开回调。 */
    private fun onDisconnect(vararg args: Any){
        Timber.tag("EC_Socket").i(LogFormatter.format("disconnected from url: $currentUrl"))
        // Disconnect arguments are logged at verbose level only, one entry per argument.
        args.forEach {
            Timber.tag("EC_Socket").v(LogFormatter.format(it))
        }
    }

    /** 收到 IDE 指令的通用入口。 */
    private fun onIdeMessage(vararg args: Any) {
        // Each argument is handled on its own: JSONObject payloads are treated as commands, and
        // any other type is logged as unknown and dropped.
        args.forEach {
            when (it) {
                is JSONObject -> dispatchCommand(it)
                else -> { Timber.tag("EC_Socket").w(LogFormatter.format("unknown socket command: $it")) }
            }
        }
    }

    /** 收到二进制文件数据时写入指定文件。 */
    private fun onIdeFile(vararg args: Any){
        // The destination comes from IdeSocketClient.uploadTarget; when it is null or empty, the
        // incoming bytes are ignored.
        val targetPath = IdeSocketClient.uploadTarget

        if (!targetPath.isNullOrEmpty()) {
            val logFile = File(targetPath)
            // Creates missing parent directories so FileOutputStream can open the target.
            if (!logFile.parentFile.exists()) {
                logFile.parentFile.mkdirs()
            }

            var fileOut: FileOutputStream? = null
            var out: BufferedOutputStream? = null
            try {
                // Opening without append mode truncates an existing file, so each upload replaces
                // the previous content. Only the first argument is written, and if it is not a
                // ByteArray the cast fails and is caught below.
                fileOut = FileOutputStream(logFile)
                out = BufferedOutputStream(fileOut)
                out.write(args[0] as ByteArray)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing the buffered stream first flushes it before the underlying file stream
                // is closed.
                out?.close()
                fileOut?.close()
            }
        }
    }



    /** 收到 ide 消息的处理逻辑 */
    private fun dispatchCommand(json: JSONObject){
        // The argvs field must be present, because JSONObject.get throws JSONException when the
        // key is missing.
        val argv = json["argvs"] as Any

        Timber.tag("EC_Socket").d(LogFormatter.format(json))

        // Only array-shaped argvs are handled; any other type falls through with nothing done.
        when(argv){
            is JSONArray ->{
                // The command name sits at index 2, so arrays with fewer than three entries are
                // rejected; for example [a, b, ls] dispatches ls.
                if (argv.length() < 3) {
                    Timber.tag("EC_Socket").w(LogFormatter.format("invalid command >> $argv"))
                } else {
                    // The flow body runs on Dispatchers.IO, which keeps handler work off the
                    // socket's event thread; the empty collect only serves to start the body.
                    GlobalScope.launch {
                        flow<Int> {
                            Timber.tag("EC_Socket").d(LogFormatter.format("on command: ${argv[2]}"))
                            // Every dispatched command overwrites this single requestId before its
                            // handler runs.
                            IdeSocketClient.requestId = json.getString("id")
                            // argv[2] is compared with string literals, so a non-string value at
                            // index 2 always falls to the unknown branch.
                            when(argv[2]){
                                "ls" -> IdeSocketClient.listDirectory()
                                "pwd" -> IdeSocketClient.sendRoot()
                                "cd" -> IdeSocketClient.handlePathCommand(argv)
                                "scp" -> IdeSocketClient.handleScpCommand(currentUrl!!,argv)
                                "dlog" -> IdeSocketClient.handleLogSwitch(argv)
                                "openmp" -> IdeSocketClient.openPage(argv)
                                else -> {
                                    Timber.tag("EC_Socket").w(LogFormatter.format("unknown command: ${argv[2]}"))
                                }
                            }
                        }.flowOn(Dispatchers.IO).collect { }
                    }
                }
            }
        }
    }


    /** Socket 错误回调，重置连接。 */
    private fun onSocketError(vararg args: Any) {
        Timber.tag("EC_Socket").w(LogFormatter.format("on receive error"))
        args.forEach {
            Timber.tag("EC_Socket").v(LogFormatter.format(it))
        }
        // Any socket error tears the connection down on an IO coroutine instead of retrying, so a
        // new connect call is needed to resume.
        GlobalScope.launch {
            flow<Int> {
                SocketManager.reset()
            }.flowOn(Dispatchers.IO).collect { }
        }
    }

    /** 重置 Socket 客户端，并关闭日志同步。 */
    fun reset() {
        // Disconnects and then removes all listeners so the old client delivers no further events.
        // With no client yet, both calls are skipped, but the state and log sync are still reset.
        SocketClientHolder.client?.disconnect()
        SocketClientHolder.client?.off()
        connectionState.postValue(false)
        // Turns off log syncing to the IDE whenever the connection is dropped.
        IdeSocketClient.registerLogAsync(false)
    }

    /** 连接指定地址与端口的 Socket，并注册系统/IDE 相关事件。 */
    @Throws(URISyntaxException::class)
    fun connect(host: String,port: Int) {
        currentUrl = if (port <= 0) {
            "https://$host"
        } else {
            "https://$host:$port"
        }
        Timber.tag("EC_Socket").i(LogFormatter.format("connecting to url: $currentUrl"))
        // Resetting first disconnects the previous client and strips its listeners before the
        // holder is overwritten.
        reset()
        // IO.socket can throw URISyntaxException for a malformed URL, and that exception
        // propagates to the caller as declared.
        SocketClientHolder.client = IO.socket(currentUrl)
        SocketClientHolder.client?.connect()
        SocketClientHolder.client?.open()
        // Each lambda spreads the listener's argument array back into the vararg handler.
        SocketClientHolder.client?.on("connect") { args -> onConnect(*args) }
        SocketClientHolder.client?.on("disconnect") { args -> onDisconnect(*args) }
        SocketClientHolder.client?.on("ide_2_app") { args -> onIdeMessage(*args) }
        SocketClientHolder.client?.on("ide_2_app_file") { args -> onIdeFile(*args) }
        SocketClientHolder.client?.on("error") { args -> onSocketError(*args) }
    }

    /** 配置自定义 SSL 证书并应用到 Socket/OkHttp。 */
    @SuppressLint("CustomX509TrustManager")
    fun initSsl() {
        try {
            // getSslPair returns nulls if loading the keystore failed, which leads to the warning
            // branch.
            val (sslContext, trustManagerFactory) = SslContextProvider.getSslPair()
            if (sslContext != null && trustManagerFactory != null) {
                val okHttpClient = OkHttpClient.Builder()
                    .hostnameVerifier { _: String?, _: SSLSession? -> true }
                    .sslSocketFactory(
                        sslContext.socketFactory,
                        trustManagerFactory.trustManagers[0] as X509TrustManager
                    )
                    .build()
                // The websocket and polling transports both use this client through IO's default
                // factories.
                IO.setDefaultOkHttpWebSocketFactory(okHttpClient)
                IO.setDefaultOkHttpCallFactory(okHttpClient)
            } else {
                Timber.tag("EC_Socket").w(LogFormatter.format("ssl init failed"))
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Returns the state object itself, so observers see every later post.
     */
    fun getConnectionState() = connectionState

    fun connectFromUrl(url: String?) {
        Timber.tag("EC_Socket").d(LogFormatter.format("try connect to $url"))
        if (url.isNullOrEmpty() || !url.startsWith("ecli://")) {
            Timber.tag("EC_Socket").d(LogFormatter.format("illegal url for socket connecting"))
            return
        }
        val uri = Uri.parse(url)
        val host = uri.host
        // Uri.getPort gives -1 when the link has no port, and connect turns that into a URL
        // without a port.
        val port = uri.port
        // ideid defaults to empty when absent, and an empty ideid blocks the connection below.
        IdeSocketClient.ideId = uri.getQueryParameter("ideid") ?: ""
        Timber.tag("EC_Socket").d(LogFormatter.format("host: $host , port: $port , ideid: ${IdeSocketClient.ideId}"))
        if (!host.isNullOrEmpty() && IdeSocketClient.ideId.isNotEmpty()) {
            try {
                // 尝试连接socket
                connect(host,port)
                // True only means connect returned without throwing; the handshake result arrives
                // later through the connect or error events.
                connectionState.postValue(true)
            } catch (e: Exception) {
                e.printStackTrace()
                // 如果连接失败，更新连接状态
                connectionState.postValue(false)
            }
        }
    }
}
