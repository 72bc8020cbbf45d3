/*
 * Mutable holder pairing a nullable loginid and mobile, both initially null.
 */
package com.quaralia.valvirio.features.login.bean

class MobileBean {
    var loginid: String? = null
    var mobile: String? = null
}
