/*
 * Pairs a tip type with its count; the count defaults to zero and the type to null.
 */
package com.quaralia.valvirio.data.restapi.domain

data class WplTipsBean(
    val type: String? = null,
    /** 数量 **/
    val count: Int = 0
) {
}
