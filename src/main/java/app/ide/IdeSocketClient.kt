/*
 * Carries out commands from an IDE and replies through SocketClientHolder.client on "app_2_ide";
 * makeResponse wraps every reply with the device id, role, ideId and, when set, requestId. The
 * object keeps a current directory, confined under basePath, which handlePathCommand moves,
 * listDirectory lists and handleScpCommand resolves relative paths against. Uploads post a file as
 * multipart through OkHttp, using an SSL context from SslContextProvider. Log forwarding attaches
 * an observer to LogBus.liveLogs on the main thread and re-emits each entry as "app_2_ide_log".
 * Other commands open an H5 page in a web activity and build a device-info reply.
 */
package app.ide

import timber.log.Timber
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Observer
import app.applet.WebAppManager
import app.common.AppContext
import app.common.device.KeyboardUtil
import app.log.LogBus
import app.log.LogEntry
import com.quaralia.ec.view.ECWebActivity
import log.core.LogFormatter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object IdeSocketClient {
    /**
     * ideId and requestId are echoed into every outgoing message; requestId is added as "id" only
     * when non-empty.
     */
    var ideId: String = ""
    var requestId: String? = ""

    /**
     * Drops the last path segment of the files directory; for example "/data/user/0/pkg/files"
     * becomes "/data/user/0/pkg".
     */
    private val basePath = AppContext.application.filesDir.path.substringBeforeLast("/")
    /**
     * Shared working directory for path, list and scp commands; it starts at basePath.
     */
    private var currentPath = basePath

    // Forwards app log entries to the IDE while log forwarding is enabled
    private val logObserver = Observer<LogEntry> { entry ->
        sendLogToIde(entry)
    }

    private fun sendLogToIde(entry: LogEntry) {
        // Skips the EC_Socket logs that makeResponse and LogCallback write, so this object's own
        // traffic is not forwarded back to the IDE.
        if (entry.tag == "EC_Socket") {
            return
        }
        // A WARN entry "disk full" is sent as "W:disk full"; priorities not listed here, such as
        // ASSERT, get no prefix.
        val prefix = when (entry.priority) {
            Log.DEBUG -> "D:"
            Log.INFO -> "I:"
            Log.WARN -> "W:"
            Log.ERROR -> "E:"
            Log.VERBOSE -> "V:"
            else -> ""
        }
        if (entry.message.isNotEmpty()) {
            SocketClientHolder.client?.emit(
                "app_2_ide_log",
                JSONObject().apply {
                    put("deviceid", KeyboardUtil.getDeviceId(AppContext.application))
                    put("role", "app")
                    put("ideid", ideId)
                    put("data", JSONObject().apply {
                        put("content", prefix + entry.message)
                    })
                }
            )
        }
    }

    private fun registerLogObserver(enable: Boolean) {
        // The observer is removed first so that enabling twice does not register it twice;
        // disabling only removes it.
        LogBus.liveLogs.removeObserver(logObserver)
        if (enable) {
            LogBus.liveLogs.observeForever(logObserver)
        }
    }

    fun handleScpCommand(serverUrl: String, commandParams: JSONArray) {
        if (commandParams.length() == 0) {
            sendError("empty command: $commandParams")
            return
        }
        // "-r" only records the target; otherwise the file at "-p" is uploaded
        var isUpload = true
        // A "-r" anywhere in the arguments switches to record mode; non-string elements are
        // skipped.
        for (i in 0 until commandParams.length()) {
            val arg = commandParams.get(i) as? String ?: continue
            if (arg == "-r") {
                isUpload = false
            }
        }
        if (isUpload) {
            var path = ""
            var target = ""
            // The last "-p" or "-t" wins, and a flag in final position with no value is ignored.
            for (i in 0 until commandParams.length()) {
                val arg = commandParams.get(i) as? String ?: continue
                if (arg == "-p") {
                    if (commandParams.length() > i + 1) {
                        val p = commandParams.get(i + 1)
                        if (p is String) {
                            path = p
                        }
                    }
                } else if (arg == "-t") {
                    if (commandParams.length() > i + 1) {
                        val p = commandParams.get(i + 1)
                        if (p is String) {
                            target = p
                        }
                    }
                }
            }
            // A relative path is joined to currentPath; with currentPath ".../pkg/cache",
            // "log.txt" becomes ".../pkg/cache/log.txt".
            if (!path.startsWith("/")) {
                path = "${currentPath}/$path"
            }
            val file = File(path)
            // canonicalPath resolves ".." and symlinks, and the trailing "/" requires the file to
            // lie strictly inside basePath, so basePath itself and a sibling such as ".../pkg2"
            // are rejected.
            if (!file.canonicalPath.startsWith(File(basePath).canonicalPath + "/")) {
                sendError("illegal path: $path")
                return
            }
            if (!file.exists()) {
                sendError("未检测到本地路径")
                return
            }
            // The result is sent before the upload starts, so the IDE receives path, size and its
            // local target even if the transfer later fails.
            sendResult(JSONObject().apply {
                put("path", path)
                put("size", file.length())
                put("local", target)
                put("cmd", "scp")
            })
            uploadFile("${serverUrl}/apptoidefile?ideid=${ideId}", file)
        } else {
            for (i in 0 until commandParams.length()) {
                val arg = commandParams.get(i) as? String ?: continue
                if (arg == "-t") {
                    if (commandParams.length() > i + 1) {
                        val p = commandParams.get(i + 1)
                        if (p is String) {
                            // Record mode only stores the target; no reply is sent and no transfer
                            // happens.
                            uploadTarget = p
                        }
                    }
                }
            }
        }
    }

    /**
     * Readable from outside this object but written only by the record branch of handleScpCommand.
     */
    var uploadTarget: String? = ""
        private set

    fun uploadFile(uploadUrl: String, file: File) {
        val rb = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, rb)
            .build()
        // The "boundary" header carries the file length, and "identity" asks the server not to
        // compress.
        val request = Request.Builder().url(uploadUrl).post(body).header("boundary", file.length().toString())
            .header("Accept-Encoding", "identity").build()
        val pair = SslContextProvider.getSslPair()
        val sslContext = pair.first
        val trustManagerFactory = pair.second
        // If either SSL part is missing, an error is sent and no request is made.
        if (sslContext == null || trustManagerFactory == null) {
            sendError("ssl untrusted")
            return
        }
        // A new client is built for each upload, using the first trust manager as the X509
        // manager; enqueue is asynchronous, so this method returns before the transfer ends.
        OkHttpClient.Builder()
            .hostnameVerifier { hostname, session -> allowAllHostnames(hostname, session) }
            .sslSocketFactory(sslContext.socketFactory, trustManagerFactory.trustManagers[0] as X509TrustManager)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
            .newCall(request)
            .enqueue(LogCallback())
    }

    private fun allowAllHostnames(hostname: String?, session: SSLSession?): Boolean {
        return true
    }

    /**
     * The upload outcome is only logged and is never reported to the IDE; closing the response
     * releases its connection.
     */
    internal class LogCallback() : Callback {
        override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
        }

        override fun onResponse(call: Call, response: Response) {
            Timber.tag("EC_Socket").i(LogFormatter.format(response.toString()))
            response.close()
        }
    }

    fun handleLogSwitch(commandParams: JSONArray) {
        if (commandParams.length() == 0) {
            sendError("empty command: $commandParams")
            return
        }
        // Any "-disable" turns forwarding off; any other non-empty argument list, such as ["x"],
        // turns it on.
        var enableLog = true
        for (i in 0 until commandParams.length()) {
            val arg = commandParams.get(i) as? String ?: continue
            if (arg == "-disable") {
                enableLog = false
                break
            }
        }
        registerLogAsync(enableLog)
    }

    /**
     * Errors carry code 0, and results default to code 1.
     */
    private fun sendError(err: String?) {
        SocketClientHolder.client?.emit(
            "app_2_ide",
            makeResponse(0, err)
        )
    }

    private fun sendResult(data: Any?) {
        SocketClientHolder.client?.emit(
            "app_2_ide",
            makeResponse(result = data)
        )
    }

    fun registerLogAsync(enable: Boolean) {
        // LiveData observers must be added and removed on the main thread, so the change is posted
        // there; this lets socket threads call it.
        Handler(Looper.getMainLooper()).post { registerLogObserver(enable) }
    }

    private fun makeResponse(
        code: Int? = 1,
        err: String? = null,
        result: Any? = null
    ): JSONObject {
        val response = JSONObject()
        response.put("deviceid", KeyboardUtil.getDeviceId(AppContext.application))
        response.put("role", "app")
        response.put("ideid", ideId)
        response.put("data", JSONObject().apply {
            // Null fields are replaced: code becomes 0, and err and result become "".
            put("code", code ?: 0)
            put("err", err ?: "")
            put("result", result ?: "")
        })
        if (!requestId.isNullOrEmpty()) {
            response.put("id", requestId)
        }
        Timber.tag("EC_Socket").d(LogFormatter.format(response))
        return response
    }

    fun handlePathCommand(commandParams: JSONArray) {
        if (commandParams.length() == 0) {
            sendError("empty command: $commandParams")
            return
        }
        var path = ""
        for (i in 0 until commandParams.length()) {
            val arg = commandParams.get(i) as? String ?: continue
            if (arg == "-p") {
                if (commandParams.length() > i + 1) {
                    val p = commandParams.get(i + 1)
                    if (p is String) {
                        path = p
                    }
                }
            }
        }
        if (path.isEmpty()) {
            sendError("invalid command: $commandParams")
            return
        }
        // The walk works on a local copy of currentPath; a leading "/" yields an empty first
        // segment, so absolute paths still resolve from the current directory. For example,
        // "../cache" from ".../pkg/files" goes to ".../pkg", then to ".../pkg/cache".
        val dirs = path.split("/")
        var current: File? = null
        var currentPath = this.currentPath
        dirs.forEach {
            run {
                when (it) {
                    "", "." -> currentPath
                    ".." -> currentPath = currentPath.substringBeforeLast("/")
                    else -> currentPath += "/${it}"
                }
                val tmp = File(currentPath)
                // Every step must be an existing directory, so a missing segment stops the walk
                // even if later ".." segments would lead back.
                if (tmp.exists() && tmp.isDirectory) {
                    // never leave the app's own data directory
                    if (!tmp.path.startsWith(basePath)) {
                        sendError("illegal path: ${tmp.path}")
                        // This return exits handlePathCommand itself through the inline lambdas,
                        // leaving currentPath unchanged.
                        return
                    } else {
                        current = tmp
                    }
                } else {
                    sendError("invalid path: ${tmp.path}")
                    return
                }
            }
        }
        // The new directory is committed only after every segment passed.
        current?.let {
            this.currentPath = currentPath
            sendResult(JSONObject().apply {
                put("root", this@IdeSocketClient.currentPath)
            })
        }
    }

    fun listDirectory() {
        val file = File(currentPath)
        if (!file.isDirectory) {
            sendError("not a directory : $currentPath")
            return
        }
        // Only the names of direct children are sent, with no recursion.
        val files = file.listFiles()
        val fileNames = JSONArray()
        for (f in files) {
            fileNames.put(f.name)
        }
        sendResult(
            JSONObject().apply {
                put("items", fileNames)
                put("root", this@IdeSocketClient.currentPath)
            }
        )
    }

    fun openPage(commandParams: JSONArray) {
        var page = ""
        for (i in 0 until commandParams.length()) {
            val arg = commandParams.get(i) as? String ?: continue
            if (arg == "-p") {
                if (commandParams.length() > i + 1) {
                    val p = commandParams.get(i + 1)
                    if (p is String) {
                        page = p
                    }
                }
            }
        }
        if (page.isNotEmpty()) {
            // Only URLs accepted by isH5Url are opened; any other value, or a missing "-p", does
            // nothing and sends no reply.
            if (WebAppManager.isH5Url(page)) {
                val intent = Intent(AppContext.application, ECWebActivity::class.java)
                intent.putExtra("pageUrl", page)
                // A new-task flag is needed because the activity is started from the application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContext.application.startActivity(intent)
            }
        }
    }

    fun sendRoot() {
        // The bare path string is sent as the result, not a JSON object.
        sendResult(currentPath)
    }

    fun getSystemInfo(): JSONObject {
        // The message is returned rather than emitted, so the caller sends it.
        return makeResponse(result = JSONObject().apply {
            put("platform", "Android")
            put("systemVersion", Build.VERSION.SDK_INT)
            put("ecodeVersion", "2.1.0-sp6")
            put("appName", getAppName())
            put("deviceName", "${Build.BRAND}_${Build.DEVICE}")
            put("deviceModel", Build.MODEL)
        })
    }

    private fun getAppName(): String {
        return try {
            val packageManager = AppContext.application.packageManager
            val packageInfo = packageManager.getPackageInfo(
                AppContext.application.packageName,
                0
            )
            // If the label cannot be resolved, for example because labelRes is 0 and the resource
            // lookup throws, the package name is returned instead.
            AppContext.application.resources.getString(packageInfo.applicationInfo!!.labelRes)
        } catch (e: Exception) {
            AppContext.application.packageName
        }
    }
}
