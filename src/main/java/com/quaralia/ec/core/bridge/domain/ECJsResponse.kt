/*
 * Reply sent back to JavaScript: the responseId, an optional JSON payload and an optional iframe
 * target.
 */
package com.quaralia.ec.core.bridge.domain

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class ECJsResponse(
    val responseId: String,
    val responseData: JsonObject?,
    val iframeUuid: String? = null //若为iframe中通讯，传入iframe的uuid(跨端需保证唯一性)
)
