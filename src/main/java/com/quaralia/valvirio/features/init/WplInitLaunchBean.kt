/*
 * Immutable launch-settings holder: all eight fields are nullable, and only url defaults to null.
 */
package com.quaralia.valvirio.features.init

data class WplInitLaunchBean(
    val phone: String? = "",
    val pad_vertical: String? = "",
    val pad_horizontal: String? = "",
    val during: String? = "0",
    val url: String? = null,
    val isfull: Int? = 1,
    val enddate: Long? = 0,
    val startdate: Long? = 0
)
