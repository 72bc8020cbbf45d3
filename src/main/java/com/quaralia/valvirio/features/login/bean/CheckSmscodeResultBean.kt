/*
 * Mutable holder for a single nullable code string, null until assigned.
 */
package com.quaralia.valvirio.features.login.bean

class CheckSmscodeResultBean {
    var code: String? = null
}
