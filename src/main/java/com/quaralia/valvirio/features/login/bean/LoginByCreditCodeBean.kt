/*
 * Mutable holder for one nullable login value, null until assigned.
 */
package com.quaralia.valvirio.features.login.bean

class LoginByCreditCodeBean {
    var memEnterprisecodeLogin: String? = null
}
