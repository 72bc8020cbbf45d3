/*
 * Holds an API call with its params and callbacks, without prompt text. The refusal callback gets
 * an error message.
 */
package com.quaralia.ec.core.bridge.domain

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class ECVisitCheckActiveBean(
    val apiName: String,
    val methodName: String,
    val params: JsonObject?,
    val onGrantedCallback: () -> Unit,
    val onRefusedCallback: (errMsg: String?) -> Unit
)
