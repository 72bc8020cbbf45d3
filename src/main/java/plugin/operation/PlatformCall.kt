/*
 * post checks the method and the base url at once on the caller's thread and reports a missing one
 * through onFailure there. Otherwise it runs the HTTP call on a cached thread pool and hands the
 * outcome to the main thread through a handler. All calls share one OkHttp client and one pool.
 */
package plugin.operation

import android.os.Handler
import android.os.Looper
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quaralia.platform.service.providers.ICommonInfoProvider
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import service.locator.ServiceLocator
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The server side of the plugins' operations: "plugin.method" goes as a POST to
 * {platform url}{plugin}/{method} with the other parameters as the JSON form field "params" and the
 * user's token, and the answer's envelope {"status": {"code", "text"}, "custom"} decides the result.
 * The callback runs on the main thread.
 */
object PlatformCall {
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(plugin: String, params: Map<String, String?>, callback: ResponseCallback<in JsonObject>?) {
        // method chooses the path and is kept out of the params JSON; a null value under any other
        // key goes into the JSON as null.
        val method = params["method"]
        if (method.isNullOrEmpty()) {
            callback?.onFailure(-1, "method is empty", null)
            return
        }
        val info = ServiceLocator.findService(ICommonInfoProvider::class.java)
        val base = info?.platformRestUrl.orEmpty()
        if (base.isEmpty()) {
            callback?.onFailure(-1, "platform url is empty", null)
            return
        }
        val body = JsonObject()
        for ((key, value) in params) {
            if (key != "method") body.addProperty(key, value)
        }
        // A slash is added only when the base lacks one: base a/rest, plugin p and method m give
        // a/rest/p/m.
        val url = (if (base.endsWith("/")) base else "$base/") + plugin + "/" + method
        val builder = Request.Builder().url(url).post(FormBody.Builder().add("params", body.toString()).build())
        // The token comes from the user's stored token object; without an access_token, no
        // Authorization header is sent.
        val token = info?.token?.optString("access_token").orEmpty()
        if (token.isNotEmpty()) {
            builder.header("Authorization", "Bearer $token")
        }
        executor.execute {
            // code stays -1 when the call throws or the answer has no status code; text then holds
            // the exception message.
            var code = -1
            var text: String? = null
            var custom: JsonObject? = null
            var answer: JsonObject? = null
            try {
                client.newCall(builder.build()).execute().use { response ->
                    val raw = response.body()?.string().orEmpty()
                    // A non-2xx HTTP answer reports its HTTP code and reason, and answer stays
                    // null.
                    if (!response.isSuccessful) {
                        code = response.code()
                        text = response.message()
                    } else {
                        // A body that is not a JSON object throws here and ends as a -1 failure
                        // carrying the parse message.
                        answer = JsonParser.parseString(raw).asJsonObject
                        val status = answer?.getAsJsonObject("status")
                        code = status?.get("code")?.asInt ?: -1
                        text = status?.get("text")?.takeIf { !it.isJsonNull }?.asString
                        custom = answer?.get("custom")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                    }
                }
            } catch (e: Exception) {
                text = e.message
            }
            mainHandler.post {
                // Codes 1 and 200 both count as success, and onResponse gets custom or an empty
                // object. Any other code goes to onFailure with the parsed answer, if there is
                // one.
                if (code == 1 || code == 200) {
                    callback?.onResponse(custom ?: JsonObject())
                } else {
                    callback?.onFailure(code, text, answer)
                }
            }
        }
    }
}
