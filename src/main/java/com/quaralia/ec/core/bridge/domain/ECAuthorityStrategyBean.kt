/*
 * Holds an API and method name with prompt text, without params or callbacks.
 */
package com.quaralia.ec.core.bridge.domain

import androidx.annotation.Keep

@Keep
data class ECAuthorityStrategyBean(
    val apiName: String,
    val methodName: String,
    val title: String,
    val content: String
)
