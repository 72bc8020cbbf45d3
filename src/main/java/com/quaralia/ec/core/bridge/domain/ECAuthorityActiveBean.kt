/*
 * Holds one bridge API call with its prompt title and text, its JSON params, and callbacks for
 * grant and refusal.
 */
package com.quaralia.ec.core.bridge.domain

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * The refusal callback gets the denied permissions as a nullable string.
 */
@Keep
data class ECAuthorityActiveBean(
    val apiName: String,
    val methodName: String,
    val title: String,
    val content: String,
    val params: JsonObject?,
    val onGrantedCallback: () -> Unit,
    val onRefusedCallback: (deniedPermissions: String?) -> Unit
)
