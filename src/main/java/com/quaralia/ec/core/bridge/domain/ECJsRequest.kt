/*
 * Describes a call from JavaScript: target API and method, reply port and JSON params. The first
 * four fields are nullable, so readers must check them.
 */
package com.quaralia.ec.core.bridge.domain

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class ECJsRequest(
    val apiName: String?,
    val methodName: String?,
    val port: String?,
    val params: JsonObject?,
    val iframePort: String? = null, //若为iframe中通讯，传入iframe的uuid(跨端需保证唯一性)
    val extraCallbackPorts: HashMap<String, String>? = null //部分时候一个异步函数有多个callback，在此传入其他callback的port
)
