/*
 * Mutable holder for two nullable protocol strings, both null until set.
 */
package com.quaralia.valvirio.features.login.bean

class ProtocolPathBean {
    var userprotocol: String? = null
    var privacyprotocol: String? = null
}
