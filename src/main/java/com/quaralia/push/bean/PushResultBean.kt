/*
 * Registration outcome: result 1 with tokens on success, 0 with an error otherwise.
 */
package com.quaralia.push.bean

data class PushResultBean(val result: Int, val token: String?, val otherToken: String?, val error: String?)
