/*
 * Keep-annotated data for one settings row, keyed by its view id.
 */
package com.quaralia.app.bean

import androidx.annotation.Keep

@Keep
data class SettingItemBean(
    val viewId: Int,
    var icon: Int,
    var text: String,
    var showLine: Boolean = false,
    var rightIcon: Int = -1
)
