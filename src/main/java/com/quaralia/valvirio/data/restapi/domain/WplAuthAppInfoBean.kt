/*
 * Name and logo URL of an app; both default to null, so it can be built with no arguments.
 */
package com.quaralia.valvirio.data.restapi.domain

data class WplAuthAppInfoBean(
    val appName: String? = null,
    val logoUrl: String? = null
) {

}
