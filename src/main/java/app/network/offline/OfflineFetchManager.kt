/*
 * Keeps a small persisted queue of requests that failed with code 4001 and replays them one at a
 * time over its own OkHttp client. retryWithAuth adds the current token and queues a request, and
 * schedule runs flushPending through a TaskRunner. flushPending reloads the queue from
 * ConfigStore, then sends the head entry and waits for its callback before sending the next. A
 * response or any failure other than 4001 drops the entry, while a 4001 keeps it for a later
 * retry. The queue is written to one ConfigStore key after every add and remove.
 */
package app.network.offline

import timber.log.Timber
import android.text.TextUtils
import app.common.ConfigStore
import app.common.task.TaskRunner
import app.common.util.MessageTipUtil
import app.core.callback.ResponseCallback
import app.core.net.RetrofitFactory
import com.quaralia.platform.service.providers.INetworkProvider
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import log.core.LogConstants
import log.core.LogFormatter
import org.json.JSONException
import org.json.JSONObject
import service.locator.ServiceLocator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.HashMap
import java.util.Queue
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

object OfflineFetchManager {

    val networkProvider = ServiceLocator.findService(INetworkProvider::class.java)
    private val dispatcher = TaskRunner()
    /**
     * True while runSyncTask is flushing; retryWithAuth reads it to decide whether to schedule
     * another flush.
     */
    @Volatile private var syncing = false
    /**
     * Gates the replay loop and is true while a replayed request awaits its callback. The initial
     * true is reset by flushPending before the loop starts.
     */
    @Volatile private var inFlight = true
    @Volatile var intervalSeconds = 300
    /**
     * Starts as a five-slot ArrayBlockingQueue; flushPending later replaces it with whatever queue
     * Gson builds from the persisted JSON.
     */
    @Volatile var pendingRequests: Queue<JSONObject>? = ArrayBlockingQueue(5)
    // A JSONObject is kept as its own JSON text, so nested objects such as "headers" come back as
    // JSONObjects; an entry kept in the reflective form ({"nameValuePairs": {...}}) is unwrapped.
    private var gson = GsonBuilder()
        .registerTypeAdapter(JSONObject::class.java, JsonSerializer<JSONObject> { src, _, _ -> JsonParser.parseString(src.toString()) })
        .registerTypeAdapter(JSONObject::class.java, JsonDeserializer { json, _, _ -> JSONObject(unwrap(json).toString()) })
        .create()

    /**
     * Recursively rebuilds a JSON tree, replacing any object whose only member is nameValuePairs
     * with that member's unwrapped value. For example, {"headers":{"nameValuePairs":{"a":"1"}}}
     * becomes {"headers":{"a":"1"}}. Arrays and primitives are returned unchanged.
     */
    private fun unwrap(e: JsonElement): JsonElement = when {
        !e.isJsonObject -> e
        e.asJsonObject.size() == 1 && e.asJsonObject.has("nameValuePairs") -> unwrap(e.asJsonObject["nameValuePairs"])
        else -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { o.add(it.key, unwrap(it.value)) } }
    }
    private lateinit var httpClient: OkHttpClient

    init {
        val builder = OkHttpClient()
                .newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))

        // When the provider supplies a trust manager, an SSL context built on it replaces the
        // default socket factory; if that setup throws, the builder keeps its default.
        networkProvider?.provideTrustManager()?.let { trustManager ->
            try {
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, arrayOf(trustManager), SecureRandom())
                builder.sslSocketFactory(sslContext.socketFactory)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        networkProvider?.provideHostnameVerifier()?.let { hostnameVerifier -> builder.hostnameVerifier(hostnameVerifier) }
        httpClient = builder.build()
    }

    /**
     * Falls back to defaultMediaType when headers is null or MediaType.parse gives null.
     */
    @JvmStatic
    fun resolveMediaType(headers: JSONObject? ,defaultMediaType: MediaType): MediaType {
        return if (headers == null) defaultMediaType
        else MediaType.parse(headers.optString("Content-Type") ) ?: defaultMediaType
    }

    @JvmStatic
    fun schedule() {
        dispatcher.execute({ runSyncTask() }, null)
    }


    private fun runSyncTask() {
        syncing = true
        flushPending()
        syncing = false

    }

    @JvmStatic
    fun retryWithAuth(code: Int, isAuth: Boolean, params: JSONObject): Boolean {
        // Queues only a 4001 with isAuth set and no equal entry already pending. The new token is
        // written into the params "headers" object in place before the comparison, so the
        // persisted copy carries it. Without a "headers" object, no token is added.
        if (code == 4001 && isAuth) {
            try {
                val token = RetrofitFactory.getAuthorization()
                if (!TextUtils.isEmpty(token)) {
                    val headers = params.optJSONObject("headers")
                    headers?.put("Authorization", token)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The duplicate check runs after the token is written, so an entry queued earlier with
            // an older token does not match.
            if (contains(params)) return false
            enqueue(params)
            if (!syncing) schedule()
            return true
        }

        return false
    }

    @Synchronized
    fun hasPending() = pendingRequests != null && !pendingRequests!!.isEmpty()


    @JvmStatic
    fun enqueueRequest(headerParams: JSONObject?,  builder:Request.Builder, callback: ResponseCallback<Map<String, Any>>?) {

        // The current token goes in first. An Authorization key from headerParams, in any letter
        // case, is then added only when no Authorization header exists yet, so the current token
        // takes precedence over a saved one. Every other key is always added.
        val headerBuilder = Headers.Builder().apply {
            RetrofitFactory.getAuthorization().takeUnless { it.isNullOrEmpty() }?.let {
                this.add("Authorization", it)
            }

            headerParams?.keys()?.forEach { key ->
                headerParams.optString(key)?.let { v ->
                    if (!key.equals("Authorization", ignoreCase = true) || this.get(key) == null) {
                        this.add(key, v)
                    }
                }
            }
        }
        builder.headers(headerBuilder.build())

        val request: Request = builder.build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Maps the IOException to an error code through the network provider; in
                // flushPending's callback, a 4001 here keeps the entry for a retry.
                val ecError = ServiceLocator.getService(INetworkProvider::class.java).handleException(e)
                callback?.onFailure(ecError.code, e.toString(), null)
                if (!call.isCanceled)
                    call.cancel()


            }

            override fun onResponse(call: Call, response: Response) {
                val responseMap = HashMap<String, Any>()
                val responseBody = response.body()
                val result = responseBody?.string() ?: ""

                responseMap["data"] = result
                responseMap["statusCode"] = responseBody?.let { response.code() } ?: ""
                responseMap["header"] = responseBody?.let { response.headers() } ?: ""
                // Any HTTP status, including errors, arrives here rather than in onFailure, so
                // flushPending removes the entry whenever a response arrives.
                callback?.onResponse(responseMap)
            }

        })
    }

    @JvmStatic
    fun setOfflineInterval(interval: Int) {

        // The stored interval is read with 300 as the fallback given to parseInt. A new value is
        // stored and used only when it is not larger than the stored one. For example, stored 300
        // with interval 60 gives 60, while interval 600 keeps 300.
        val old = MessageTipUtil.parseInt(ConfigStore.getString("ejs_fetch_offlineInterval"), 300)
        if (old >= interval) {
            ConfigStore.putString("ejs_fetch_offlineInterval", interval.toString() + "")
            intervalSeconds = interval
        } else {
            intervalSeconds = old
        }
    }


    @Synchronized
    fun enqueue(params: JSONObject) {
        // offer returns false on a full bounded queue, so the entry is then dropped, though the
        // queue is still persisted.
        pendingRequests?.offer(params)
        ConfigStore.putString("ejs_offline_fetchs", gson.toJson(pendingRequests))

    }

    // Compared in the persisted form, which entries reloaded from ConfigStore keep.
    @Synchronized
    fun contains(params: JSONObject?) = pendingRequests?.any { gson.toJson(it) == gson.toJson(params) } ?: false

    fun flushPending() {
        inFlight = false

        synchronized(this) {
            try {

                // The persisted JSON replaces the in-memory queue. If Gson yields null, a fresh
                // empty five-slot queue takes its place below; if parsing throws, the current
                // queue stays.
                pendingRequests = gson.fromJson(ConfigStore.getString("ejs_offline_fetchs"), object : TypeToken<Queue<JSONObject>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (pendingRequests == null)
                pendingRequests = ArrayBlockingQueue(5)
        }

        // The loop ends only when the queue is empty, so a request that keeps failing with 4001 is
        // retried once every intervalSeconds.
        while (hasPending()) {
            // a request is still in flight until its callback resets the flag
            if (inFlight) continue

            inFlight = true
            // peekPending leaves the head in place and the callback removes it, so the same entry
            // is resent until it gets a response or fails with a code other than 4001.
            peekPending()!!.let { json ->

                val url = json.optString("url")
                val method = json.optString("method")
                val headers = json.optJSONObject("headers")


                val body = json.optString("body")
                val builder = Request.Builder().apply {
                    this.url(url)

                    // Only the exact "GET" takes get(). Any other method sends the URL-decoded body
                    // with the header Content-Type or the form default.
                    if (method == "GET") {
                        this.get()
                    } else {
                        this.post(RequestBody.create(resolveMediaType(headers, RetrofitFactory.CONTENT_TYPE_FORM), URLDecoder.decode(body)))
                    }
                }

                enqueueRequest(headers, builder, object : ResponseCallback<Map<String, Any>> {
                    override fun onResponse(response: Map<String, Any>?) {
                        Timber.tag(LogConstants.defaultTag).i(LogFormatter.format("count: ${pendingRequests?.size}"))
                        Timber.tag(LogConstants.defaultTag).i(LogFormatter.format(response))

                        // JSONObject does not override equals, so removal matches by identity and
                        // needs this exact instance still in the queue.
                        removePending(json)
                        setInFlight(false)
                    }

                    override fun onFailure(code: Int, error: String?,ret: JsonObject?) {

                        if (code == 4001) {
                            // 睡眠间隔时间
                            try {
                                // Sleeps on the callback's thread before inFlight is cleared, so
                                // the loop cannot resend until the interval has passed. For
                                // example, 300 seconds gives a 300000 ms wait.
                                Thread.sleep((intervalSeconds * 1000).toLong())
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }

                        } else {
                            removePending(json)
                        }
                        setInFlight(false)
                    }


                })

            }
        }
    }


    @Synchronized
    fun peekPending() = pendingRequests?.peek()

    @Synchronized
    fun removePending(params: JSONObject?) {
        pendingRequests?.remove(params)
        ConfigStore.putString("ejs_offline_fetchs", gson.toJson(pendingRequests))
    }

    fun setInFlight(inFlight: Boolean) {
        this.inFlight = inFlight
    }
}
