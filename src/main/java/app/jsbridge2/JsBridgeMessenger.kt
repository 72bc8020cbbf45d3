/*
 * Converts between the URL-shaped requests that web pages send to native code and the payloads
 * sent back. parseRequest lets an optional injected convert provider claim the command first, then
 * reassembles cached long requests, then pulls namespace, port, method id and a JSON parameter
 * object out with regexes. The build methods wrap port, data and cameraId in an ECJsResponse and
 * emit a javascript: call, bare JSON or a map. Long-request chunks come from the shared ParamCache
 * map, which must be filled before the command arrives.
 */
package app.jsbridge2

import timber.log.Timber
import android.net.Uri
import app.service.ServiceLocator
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.core.bridge.domain.ECJsResponse
import com.quaralia.ec.serviceprovider.IECJsConvertServiceProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import log.core.LogFormatter

/**
 * JSBridge 消息/回调的组装与 URL 解析
 */
object JsBridgeMessenger {

    /**
     * The four request patterns are applied independently to the same command; the substring calls
     * after each match trim it down to the wanted part.
     */
    private val NAME_PATTERN = "://(\\w*?):".toRegex()
    private val PORT_PATTERN = "://(\\w*):(\\d.*)/".toRegex()
    private val URL_PATTERN = "://(\\w*):(\\d.*)/(.*)?".toRegex()
    private val PARAMS_PATTERN = "\\{(.*)".toRegex()
    /**
     * Accepts a JS access path: an identifier followed by dotted members, numeric indexes or
     * quoted keys, e.g. parent.frames[0] or top['app']; calls, spaces or operators make it fail.
     */
    private val CALLBACK_PATH_PATTERN =
        "^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*|\\[\\d+]|\\['[\\w$-]*']|\\[\"[\\w$-]*\"])*$".toRegex()

    /** EC(二次开发 SDK) 注入的扩展能力，未注入时不影响主流程 */
    private val convertServiceProvider: IECJsConvertServiceProvider? =
        ServiceLocator.loadService(IECJsConvertServiceProvider::class.java)

    /**
     * 构建参数回调脚本
     *
     * @param port     请求的 id
     * @param data     原生返回给 JS 的 json 数据
     */
    fun buildParamCallbackScript(port: String, data: JsonObject?, cameraId: String?): String {
        // When a provider is injected and claims this port and data, its script is returned as is
        // and the default envelope is skipped; buildCallbackScript and buildWeexResponse open with
        // the same check.
        val convertProvider = convertServiceProvider
        if (convertProvider != null && convertProvider.needInterceptResponseConcat(port, data)) {
            val script = convertProvider.concatResponse(port, data)
            Timber.tag("EC_CustomJsCallback_Params").d(LogFormatter.format(script))
            return script
        }
        // Null data becomes an empty object, so the response is never built with null data.
        val response = ECJsResponse(port, data ?: JsonObject(), cameraId)
        val json = Gson().toJson(response)
        val script = "javascript:_handleParamCallbackMessageFromNative($json)"
        Timber.tag("EC_JsCallback_Params").d(LogFormatter.format(response))
        return script
    }

    /**
     * 构建回调脚本
     *
     * @param port       请求的 id
     * @param data       原生返回给 JS 的 json 数据
     * @param jsonObject 请求方关联的 json 对象
     */
    fun buildCallbackScript(
        port: String,
        data: JsonObject?,
        cameraId: String?,
        jsonObject: JsonObject?
    ): String {
        val convertProvider = convertServiceProvider
        if (convertProvider != null && convertProvider.needInterceptResponseConcat(port, data)) {
            val script = convertProvider.concatResponse(port, data)
            Timber.tag("EC_CustomJsCallback").d(LogFormatter.format(script))
            return script
        }
        val responseObj = ECJsResponse(port, data ?: JsonObject(), cameraId)
        val responseJson = Gson().toJson(responseObj)
        Timber.tag("EC_JsCallback").d(LogFormatter.format(responseObj))

        // A non-empty cameraId always routes to the post-message handler and ignores callbackFunc.
        val target = when {
            !cameraId.isNullOrEmpty() -> "JSBridge._handlePostMessage"
            else -> {
                val callbackFunc = jsonObject?.getAsJsonPrimitive("callbackFunc")?.asString
                // callbackFunc is spliced into executable script, so it is used only if it matches
                // the path pattern; e.g. parent.frames[0] gives
                // parent.frames[0].JSBridge._handleMessageFromNative, while a();b falls back to
                // the plain handler.
                if (callbackFunc.isNullOrEmpty() || !CALLBACK_PATH_PATTERN.matches(callbackFunc)) {
                    "JSBridge._handleMessageFromNative"
                } else {
                    "$callbackFunc.JSBridge._handleMessageFromNative"
                }
            }
        }
        return "javascript:$target($responseJson)"
    }

    /**
     * Weex 回调数据转换
     */
    fun buildWeexResponse(port: String, data: JsonObject?, cameraId: String?): String {
        val convertProvider = convertServiceProvider
        if (convertProvider != null && convertProvider.needInterceptResponseConcat(port, data)) {
            val script = convertProvider.concatResponse(port, data)
            Timber.tag("EC_CustomJsCallback").d(LogFormatter.format(script))
            return script
        }
        val responseObj = ECJsResponse(port, data ?: JsonObject(), cameraId)
        val responseJson = Gson().toJson(responseObj)
        Timber.tag("EC_WeexJsCallback").d(LogFormatter.format(responseObj))
        // Unlike the other builders, this returns bare JSON with no javascript: wrapper.
        return responseJson
    }

    /**
     * Weex 通道使用的 map 形式响应
     */
    fun buildResponseMap(
        port: String,
        data: JsonObject?,
        cameraId: String?,
    ): Map<String, Any?> {
        // Deserializing into a raw HashMap turns data into plain maps, lists, strings and Doubles;
        // this method has no provider check and no empty-object default.
        val type = HashMap<String, Any>().javaClass
        val responseMap = hashMapOf(
            "responseId" to port,
            "responseData" to Gson().fromJson(data, type),
            "iframeUuid" to cameraId,
        )
        Timber.tag("EC_WeexJsCallback").d(LogFormatter.format(responseMap))
        return responseMap
    }

    // ----- URL 解析 -----

    /**
     * 解码并解析超长请求。
     *
     * 约定参数 `storageKey` 是一个 storageKey 数组，由 [ParamCache] 缓存中按顺序拼接后
     * 再 URL-decode 得到真正的请求串；解析失败时原样返回。
     */
    private fun resolveStorageKeys(cmd: String): String {
        // Commands without this prefix are ordinary requests and pass through unchanged.
        if (!cmd.startsWith("EpointJSBridge://veryLongString?")) {
            return cmd
        }
        return try {
            val params = cmd.substringAfter("?")
            val sb = StringBuilder()
            // The query part must be a JSON object; e.g. {"storageKey":["k1","k2"]} with cached k1
            // = a%20 and k2 = b decodes to a b.
            val keyObj = Gson().fromJson(params, JsonObject::class.java)
            if (keyObj.has("storageKey")) {
                for (element in keyObj.get("storageKey").asJsonArray) {
                    // Chunks are joined in array order, so the cache entries must be written
                    // before this command is parsed.
                    sb.append(ParamCache.cache[element.asString])
                }
            }
            Uri.decode(sb.toString())
        } catch (ignored: Exception) {
            // Any parse or type error yields the original command, which the caller then parses as
            // a normal request.
            cmd
        }
    }

    /**
     * 解析 JS 请求 URL，组装成 [ECJsRequest]。
     */
    fun parseRequest(command: String?): ECJsRequest? {
        val convertProvider = convertServiceProvider
        // The provider is asked even for a null or foreign command, before the prefix check.
        if (convertProvider != null && convertProvider.needInterceptRequestConvert(command)) {
            return convertProvider.convertRequest(command)
        }
        if (command.isNullOrEmpty() || !command.startsWith("EpointJSBridge")) {
            return null
        }

        val cmd = resolveStorageKeys(command)
        // For a command ending in ://ns:12/getInfo?{"a":1}, the steps below give namespace ns,
        // port 12, id getInfo and params {"a":1}.
        var namespace: String? = null
        var port: String? = null
        var id: String? = null
        var params: String? = null
        NAME_PATTERN.find(cmd)?.value?.let {
            namespace = it.substringBeforeLast(":").substringAfterLast("://")
        }
        PORT_PATTERN.find(cmd)?.value?.let {
            // PORT_PATTERN is greedy up to the last slash, so substringBefore("/") cuts the match
            // back to the digits after the colon.
            port = it.substringAfter("://").substringAfter(":").substringBefore("/")
        }
        URL_PATTERN.find(cmd)?.value?.let {
            id = it.substringBefore("?").substringAfterLast("/")
        }
        // Params run from the first { to the end of the line; with no brace, params and the JSON
        // object stay null.
        PARAMS_PATTERN.find(cmd)?.value?.let {
            params = it
        }

        var jsonObject: JsonObject? = null
        if (!params.isNullOrEmpty()) {
            jsonObject = try {
                JsonParser.parseString(params).asJsonObject
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // 将 JSBridgeParamForCallback 对于的 value 取出单独保存。
        val paramForCallbackMap = HashMap<String, String>()
        jsonObject?.let {
            for (key in it.keySet()) {
                try {
                    val value = it[key]?.asString
                    if (value != null && value.startsWith("JSBridgeParamForCallback://")) {
                        paramForCallbackMap[key] = value.replace("JSBridgeParamForCallback://", "")
                    }
                } catch (e: Exception) {
                    // continue
                }
            }
        }
        val callbackIframeUUId = jsonObject?.get("callbackIframeUUid")?.asString
        return ECJsRequest(namespace, id, port, jsonObject, callbackIframeUUId, paramForCallbackMap)
    }
}
